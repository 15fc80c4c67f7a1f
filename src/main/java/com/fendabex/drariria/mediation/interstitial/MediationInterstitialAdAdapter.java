/*
 * Interstitial side of an adapter: initializeInterstitial takes the listener and server bundle,
 * after which each load, check, cancel and show works on one InstanceMeta, so one adapter can
 * serve several instances. Results go back through the MediationInterstitialAdListener given at
 * init.
 */
package com.fendabex.drariria.mediation.interstitial;

import android.app.Activity;
import android.os.Bundle;

import com.fendabex.drariria.core.model.InterstitialInfo;
import com.fendabex.drariria.mediation.IMediationAdapter;

/**
 * Interface a mediation adapter implements in order to mediate interstitial ads to a given network.
 */
public interface MediationInterstitialAdAdapter extends IMediationAdapter {

    /**
     * Initializes the adapter.
     *
     * @param activity         an activity
     * @param listener         a callback listener
     * @param serverParameters a parameter bundle
     */
    void initializeInterstitial(Activity activity, MediationInterstitialAdListener listener, Bundle serverParameters);

    boolean isInitializedInterstitial();

    /**
     * Checked per instance, not per adapter.
     */
    boolean isLoadedInterstitial(InterstitialInfo.InstanceMeta adInstance);

    void loadInterstitial(InterstitialInfo.InstanceMeta adInstance);

    void loadInterstitialCancel(InterstitialInfo.InstanceMeta adInstance);

    void showInterstitial(String placementId, InterstitialInfo.InstanceMeta adInstance);

    /**
     * Key of the placement id among the instance's server parameters.
     */
    String getInterstitialPlacementId();
}
