/*
 * startJoin claims the single join slot and returns false while it is held. endJoin frees the
 * slot, and it must follow every successful start or all later joins are refused.
 */
package ui;

import com.fendabex.drariria.core.model.adv.OfferwallItem;

/**
 * State shared between the offerwall tabs: the campaign whose join is in flight, so a second tap
 * does not send another join.
 */
public class OfferwallSharedState {
    private OfferwallItem joiningItem;

    public OfferwallSharedState() {
    }

    public synchronized boolean startJoin(OfferwallItem item) {
        if (joiningItem != null) {
            return false;
        }
        joiningItem = item;
        return true;
    }

    public synchronized void endJoin() {
        joiningItem = null;
    }
}
