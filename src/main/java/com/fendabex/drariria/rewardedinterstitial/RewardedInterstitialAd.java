package com.fendabex.drariria.rewardedinterstitial;

/**
 * The rewarded interstitial ad the host app gets from Drariria.getRewardedInterstitialAdInstance.
 * No load or show of it is set out yet.
 */
public interface RewardedInterstitialAd {
}
