/*
 * Implements RewardedInterstitialAd with a stored Activity and a reset with an empty body, so
 * reset can be called at any time and any number of times with no effect.
 */
package rewardedinterstitial;

import android.app.Activity;

import com.fendabex.drariria.rewardedinterstitial.RewardedInterstitialAd;

/**
 * Holds the activity it was made for. DraririaSdk resets it when the user id changes; with no
 * load or show there is no ad state to drop yet.
 */
public class RewardedInterstitialAdImpl implements RewardedInterstitialAd {

    private final Activity activity;

    public RewardedInterstitialAdImpl(Activity activity) {
        this.activity = activity;
    }

    public void reset() {
        // no loaded ad to drop
    }
}
