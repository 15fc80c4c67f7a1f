/*
 * Lazily creates one shared manager whose createRewardedVideoAd builds a new
 * RewardedVideoMediator, typed as RewardedVideoAd, for the given activity on every call.
 */
package mediation;

import android.app.Activity;

import com.fendabex.drariria.reward.RewardedVideoAd;

public class RewardedVideoManager {

    private static RewardedVideoManager instance;

    public static RewardedVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardedVideoManager();
        }

        return instance;
    }

    private RewardedVideoManager() {}

    public RewardedVideoAd createRewardedVideoAd(Activity activity) {
        return new RewardedVideoMediator(activity);
    }
}
