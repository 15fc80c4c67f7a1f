/*
 * Feeds the shared list tab the activity's CPS items as they are. Taps keep the base behaviour: a
 * sponsorship opens its detail and a campaign is joined.
 */
package app.sponsorship;

import com.fendabex.drariria.core.model.adv.OfferwallItem;
import com.fendabex.drariria.core.offerwall.adv.act.AdvancedOfferwallActivity;

import java.util.List;

/**
 * Lists the purchase (CPS) campaigns and sponsorships.
 */
public class EventTabFragment extends CampaignListTab {

    public static EventTabFragment newInstance() {
        return new EventTabFragment();
    }

    @Override
    List<? extends OfferwallItem> readItems(AdvancedOfferwallActivity host) {
        return host.getCpsItems();
    }
}
