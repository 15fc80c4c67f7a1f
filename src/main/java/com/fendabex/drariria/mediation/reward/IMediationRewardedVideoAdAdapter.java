package com.fendabex.drariria.mediation.reward;

import android.app.Activity;
import android.os.Bundle;

import com.fendabex.drariria.core.model.UnitInfo;
import com.fendabex.drariria.mediation.IMediationAdapter;

/**
 * Interface a mediation adapter implements in order to mediate rewarded video ads to a given network.
 */
public interface IMediationRewardedVideoAdAdapter extends IMediationAdapter {

    /**
     * Key of the placement id for the network
     */
    String getPlacementIdKey();

    /**
     * Returns an <code>array</code> of required permissions for the adapter.
     */
    String[] getRequiredPermissions();

    /**
     * Initializes the adapter.
     *
     * @param context  a context (Activity context)
     * @param adUnitId ad unit id
     * @param listener a callback listener
     * @param bundle   a parameter bundle
     */
    void initialize(Activity context, String adUnitId,
                    IMediationRewardedVideoAdListener listener, Bundle bundle);

    /**
     * adapter is an initialized state
     *
     * @return <code>true</code> initialized - <code>false</code> not initialized
     */
    boolean isAdapterInitialized();

    /**
     * Reports the network SDK's own state, which this interface tracks separately from
     * isAdapterInitialized().
     */
    boolean isSDKInitialized();

    /**
     * Initializes the network SDK with the given meta data. The listener's initialization
     * callbacks take the same NetworkMeta, so each result can be matched to its network.
     */
    void sdkInitialize(UnitInfo.NetworkMeta networkMeta);

    /**
     * Attempts to load an ad.
     *
     * @param networkMeta meta data for ads
     */
    void loadAd(UnitInfo.NetworkMeta networkMeta);

    /**
     * Cancels loading an ad.
     *
     * @param networkMeta meta data for ads
     */
    void loadAdCancel(UnitInfo.NetworkMeta networkMeta);

    /**
     * Is video ad loaded
     *
     * @param networkMeta meta data for ads
     * @return video ad loaded or not
     */
    boolean isLoaded(UnitInfo.NetworkMeta networkMeta);

    /**
     * Attempts to show the video ad.
     *
     * @param adUnitId    ad unit id
     * @param networkMeta meta data for ads
     */
    void showVideo(String adUnitId, UnitInfo.NetworkMeta networkMeta);
}
