// Stand-in for Chartboost (com.chartboost.sdk): plain, for running the SDK's adapters without the real SDK.
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

/**
 * A rewarded ad for one location. cache answers on the main looper: a location containing
 * "nofill" fails with NO_AD_FOUND, any other caches the ad. show on a cached ad uncaches it and
 * reports requested-to-show, shown, impression, the reward (1), then dismiss on the main looper;
 * show on an ad that is not cached reports shown with a NO_CACHED_AD error.
 */
public class Rewarded {
    private final String location;
    private final RewardedCallback callback;
    private volatile boolean cached;

    public Rewarded(String location, RewardedCallback callback) {
        this.location = location;
        this.callback = callback;
    }

    public void cache() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (location != null && location.contains("nofill")) {
                callback.onAdLoaded(new CacheEvent(), new CacheError(CacheError.Code.NO_AD_FOUND));
            } else {
                cached = true;
                callback.onAdLoaded(new CacheEvent(), null);
            }
        });
    }

    public boolean isCached() {
        return cached;
    }

    /**
     * A click is never reported, since nothing is drawn.
     */
    public void show() {
        Handler main = new Handler(Looper.getMainLooper());
        final ShowEvent event = new ShowEvent();
        if (!cached) {
            main.post(() -> callback.onAdShown(event, new ShowError(ShowError.Code.NO_CACHED_AD)));
            return;
        }
        cached = false;
        main.post(() -> callback.onAdRequestedToShow(event));
        main.post(() -> callback.onAdShown(event, null));
        main.post(() -> callback.onImpressionRecorded(new ImpressionEvent()));
        // The reward is always 1 here, while the real SDK reports the amount set up for the
        // location.
        main.post(() -> callback.onRewardEarned(new RewardEvent(1)));
        main.post(() -> callback.onAdDismiss(new DismissEvent()));
    }
}
