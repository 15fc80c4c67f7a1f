/*
 * Feeds the shared list tab the activity's CPA items unchanged. Taps keep the base behaviour: a
 * sponsorship opens its detail and a campaign is joined.
 */
package app.sponsorship;

import com.fendabex.drariria.core.model.adv.OfferwallItem;
import com.fendabex.drariria.core.offerwall.adv.act.AdvancedOfferwallActivity;

import java.util.List;

/**
 * Lists the action (CPA) campaigns and sponsorships.
 */
public class CpaTabFragment extends CampaignListTab {

    public static CpaTabFragment newInstance() {
        return new CpaTabFragment();
    }

    @Override
    List<? extends OfferwallItem> readItems(AdvancedOfferwallActivity host) {
        return host.getCpaItems();
    }
}
