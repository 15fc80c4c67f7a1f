package com.fendabex.drariria.mediation.reward;

import android.os.Bundle;

import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.core.model.UnitInfo;
import com.fendabex.drariria.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.drariria.reward.RewardItem;

/**
 * Listener for monitoring the lifecycle of the Mediation Adapter.
 */
public interface IMediationRewardedVideoAdListener {

    /**
     * Called when the initialization to the platform is successful
     *
     * @param adapter     adapter mediation adapter
     * @param networkMeta meta data for ads
     */
    void onInitializationSucceeded(AbsMediationRewardedVideoAdAdapter adapter, UnitInfo.NetworkMeta networkMeta);

    /**
     * Called when the initialization to the platform is successful
     *
     * @param bundle status bundle
     */
    void onInitializationSucceeded(Bundle bundle);

    /**
     * Called when the initialization to the platform failed
     *
     * @param adapter      adapter mediation adapter
     * @param error        error
     * @param networkMeta  meta data for ads
     */
    void onInitializationFailed(AbsMediationRewardedVideoAdAdapter adapter, DraririaError error,
                                UnitInfo.NetworkMeta networkMeta);

    /**
     * Called when the advertisement is loaded.
     *
     * @param bundle ad load status bundle
     */
    void onAdLoaded(Bundle bundle);

    /**
     * Called when the advertisement is loaded.
     *
     * @param networkMeta meta data for ads
     */
    void onAdLoaded(UnitInfo.NetworkMeta networkMeta);

    /**
     * When advertising request failed
     *
     * @param error       error
     * @param bundle      bundle additional error information
     * @param networkMeta meta data for ads
     */
    void onAdFailedToLoad(UnitInfo.NetworkMeta networkMeta, DraririaError error, Bundle bundle);

    /**
     * Called when the advertisement is opened
     *
     * @param placementId placement ID
     * @param networkMeta meta data for ads
     */
    void onAdOpened(String placementId, UnitInfo.NetworkMeta networkMeta);

    /**
     * Called when showing the advertisement fails.
     *
     * @param placementId placement ID
     * @param networkMeta meta data for ads
     * @param error       error
     * @param bundle      bundle additional error information
     */
    void onAdFailedToShow(String placementId, UnitInfo.NetworkMeta networkMeta, DraririaError error, Bundle bundle);

    /**
     * Called when the user selects an advertisement
     *
     * @param placementId placement ID
     * @param networkMeta meta data for ads
     */
    void onClicked(String placementId, UnitInfo.NetworkMeta networkMeta);

    /**
     * Called when the advertisement is closed
     *
     * @param placementId placement ID
     * @param networkMeta meta data for ads
     */
    void onAdClosed(String placementId, UnitInfo.NetworkMeta networkMeta);

    /**
     * Called when the user is rewarded
     *
     * @param placementId placement ID
     * @param networkMeta meta data for ads
     * @param reward      the reward
     */
    void onRewarded(String placementId, UnitInfo.NetworkMeta networkMeta, RewardItem reward);
}
