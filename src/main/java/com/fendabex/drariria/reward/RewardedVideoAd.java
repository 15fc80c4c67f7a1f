/*
 * show takes no unit id and reports with a boolean; results reach the RewardedVideoAdListener set
 * here.
 */
package com.fendabex.drariria.reward;

/**
 * A rewarded video ad for the host app: load a unit, check it, show it.
 */
public interface RewardedVideoAd {
    void load(String unitId);

    boolean isLoaded(String unitId);

    boolean show();

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);
}
