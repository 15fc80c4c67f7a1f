/*
 * Feeds the list tab two of the activity's lists joined into one.
 */
package app.sponsorship;

import com.fendabex.drariria.core.model.adv.OfferwallItem;
import com.fendabex.drariria.core.offerwall.adv.act.AdvancedOfferwallActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the simple campaigns: CPI, then CPE.
 */
public class CpiTabFragment extends CampaignListTab {

    public static CpiTabFragment newInstance() {
        return new CpiTabFragment();
    }

    @Override
    List<? extends OfferwallItem> readItems(AdvancedOfferwallActivity host) {
        // A fresh list is built, so appending the CPE items leaves the activity's CPI list
        // unchanged. The CPI entries come first.
        List<OfferwallItem> items = new ArrayList<>(host.getCpiItems());
        items.addAll(host.getCpeItems());
        return items;
    }
}
