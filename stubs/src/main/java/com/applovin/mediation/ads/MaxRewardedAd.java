// Stand-in for AppLovin MAX (com.applovin): plain, for running the SDK's adapters without the real SDK.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One rewarded ad per ad unit id. loadAd answers on the main looper: an ad unit id containing
 * "nofill" fails with code 204, any other loads and makes the ad ready. showAd on a ready ad
 * makes it not ready and reports displayed, the reward (amount 1, label "reward"), then hidden on
 * the main looper; showAd on an ad that is not ready reports a display failure.
 */
public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private boolean ready;
    private int loads;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        synchronized (INSTANCES) {
            MaxRewardedAd ad = INSTANCES.get(adUnitId);
            if (ad == null) {
                ad = new MaxRewardedAd(adUnitId);
                INSTANCES.put(adUnitId, ad);
            }
            return ad;
        }
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The result here rests on the ad unit id alone, with no network request, unlike the real SDK,
     * which fetches an ad from its servers.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId != null && adUnitId.contains("nofill")) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, new Error(204, "No Fill"));
            } else {
                ready = true;
                loads++;
                if (listener != null) listener.onAdLoaded(new Ad(adUnitId, "creative-" + loads));
            }
        });
    }

    public void showAd() {
        Handler main = new Handler(Looper.getMainLooper());
        final MaxAd ad = new Ad(adUnitId, "creative-" + loads);
        if (!ready) {
            main.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(ad, new Error(-24, "Ad not ready"));
            });
            return;
        }
        ready = false;
        main.post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
        });
        main.post(() -> {
            if (listener != null) {
                // The amount and label are fixed here, while the real reward comes from the ad
                // unit's server settings.
                listener.onUserRewarded(ad, new MaxReward() {
                    @Override
                    public int getAmount() {
                        return 1;
                    }

                    @Override
                    public String getLabel() {
                        return "reward";
                    }
                });
            }
        });
        main.post(() -> {
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    private static final class Ad implements MaxAd {
        private final String adUnitId;
        private final String creativeId;

        Ad(String adUnitId, String creativeId) {
            this.adUnitId = adUnitId;
            this.creativeId = creativeId;
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }

        @Override
        public String getCreativeId() {
            return creativeId;
        }

        @Override
        public String getNetworkName() {
            // This is always "AppLovin", while the real ad names the network that filled it.
            return "AppLovin";
        }

        @Override
        public String getNetworkPlacement() {
            return adUnitId;
        }

        @Override
        public double getRevenue() {
            // The revenue is fixed here, while the real ad reports what the impression earned.
            return 0.001;
        }

        @Override
        public String getRevenuePrecision() {
            return "exact";
        }
    }

    private static final class Error implements MaxError {
        private final int code;
        private final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public int getMediatedNetworkErrorCode() {
            return 0;
        }

        @Override
        public String getMediatedNetworkErrorMessage() {
            return "";
        }
    }
}
