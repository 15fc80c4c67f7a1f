/*
 * Shows the activity's done campaigns. A tap opens the inquiry form instead of joining; the cast
 * assumes every listed entry is a CampaignDone.
 */
package app.sponsorship;

import com.fendabex.drariria.core.model.adv.CampaignDone;
import com.fendabex.drariria.core.model.adv.OfferwallItem;
import com.fendabex.drariria.core.offerwall.adv.act.AdvancedOfferwallActivity;

import java.util.List;

/**
 * Lists the campaigns the user completed. Tapping one opens the inquiry form for it.
 */
public class CompleteTabFragment extends CampaignListTab {

    public static CompleteTabFragment newInstance() {
        return new CompleteTabFragment();
    }

    @Override
    List<? extends OfferwallItem> readItems(AdvancedOfferwallActivity host) {
        return host.getDoneCampaigns();
    }

    @Override
    void onItemClicked(OfferwallItem item, int index) {
        HelpTabFragment.openInquiry(getActivity(), (CampaignDone) item);
    }
}
