/*
 * Interstitial-style unit events plus onRewarded, which passes the unit id and a RewardItem; only
 * the failure callbacks carry a DraririaError.
 */
package com.fendabex.drariria.reward;

import com.fendabex.drariria.DraririaError;

/**
 * What happens to a rewarded video unit, told to the host app on the main thread.
 */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded(String unitId);

    void onRewardedVideoAdFailedToLoad(String unitId, DraririaError error);

    void onRewardedVideoAdOpened(String unitId);

    void onRewardedVideoAdFailedToShow(String unitId, DraririaError error);

    void onRewardedVideoAdClosed(String unitId);

    void onRewarded(String unitId, RewardItem item);
}
