/*
 * Subclasses put their handling in onSingleClick. onClick is final, so the throttle cannot be
 * bypassed. Each instance keeps its own time, so one listener shared by several views throttles
 * clicks across all of them.
 */
package ui;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a second click within 600 ms of the last one it passed on.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 600L;
    private long lastClickTime = -1L;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // For example, with clicks at 1000 and 1400 ms the second is dropped. A click at 1700
        // passes, because the gap is measured from the last click passed on, at 1000.
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }
}
