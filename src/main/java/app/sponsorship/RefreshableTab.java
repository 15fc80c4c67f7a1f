package app.sponsorship;

import com.fendabex.drariria.core.model.adv.OfferwallItem;

/**
 * A tab of the offerwall screen that lists what the activity prepared.
 */
public interface RefreshableTab {

    /**
     * Reads the activity's list again.
     */
    void refresh();

    /**
     * Drops the item from the tab: a sponsorship by its item id, a campaign by its group id.
     */
    void applyRemoval(OfferwallItem item);
}
