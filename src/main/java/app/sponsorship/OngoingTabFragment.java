/*
 * Shows the activity's attended campaigns and replaces the base tap with opening the inquiry form
 * for that entry. The cast to CampaignDone matches how CampaignListTab iterates
 * getAttendedCampaigns.
 */
package app.sponsorship;

import com.fendabex.drariria.core.model.adv.CampaignDone;
import com.fendabex.drariria.core.model.adv.OfferwallItem;
import com.fendabex.drariria.core.offerwall.adv.act.AdvancedOfferwallActivity;

import java.util.List;

/**
 * Lists the campaigns the user joined. Tapping one opens the inquiry form for it.
 */
public class OngoingTabFragment extends CampaignListTab {

    public static OngoingTabFragment newInstance() {
        return new OngoingTabFragment();
    }

    @Override
    List<? extends OfferwallItem> readItems(AdvancedOfferwallActivity host) {
        return host.getAttendedCampaigns();
    }

    @Override
    void onItemClicked(OfferwallItem item, int index) {
        HelpTabFragment.openInquiry(getActivity(), (CampaignDone) item);
    }
}
