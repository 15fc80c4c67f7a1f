/*
 * Builds the recommend tab's rows from the sponsorship items. Each item that is kept is wrapped in
 * a new OfferwallItem, so the base tab treats it as a sponsorship.
 */
package app.sponsorship;

import com.fendabex.drariria.core.model.adv.OfferwallItem;
import com.fendabex.drariria.core.model.adv.SponsorshipItem;
import com.fendabex.drariria.core.offerwall.adv.act.AdvancedOfferwallActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sponsorship items, less those hidden from the banner area and, when CPS is excluded,
 * the SP_CPS ones (the same items findSponsorshipById treats as visible).
 */
public class RecommendTabFragment extends CampaignListTab {

    public static RecommendTabFragment newInstance() {
        return new RecommendTabFragment();
    }

    @Override
    List<? extends OfferwallItem> readItems(AdvancedOfferwallActivity host) {
        // An item is kept unless it hides the big banner, or it is SP_CPS while CPS is excluded.
        // For example, with CPS excluded an SP_CPS item is dropped, while an item of any other ad
        // type stays.
        boolean isCpsExcept = host.getExcludeAdTypes().contains("CPS");
        List<OfferwallItem> items = new ArrayList<>();
        for (SponsorshipItem item : host.getSponsorshipItems()) {
            if (!item.isHideBigBanner() && (!item.getAdType().equals("SP_CPS") || !isCpsExcept)) {
                items.add(new OfferwallItem(item));
            }
        }
        return items;
    }
}
