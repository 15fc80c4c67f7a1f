/*
 * Receives an interstitial adapter's results; each callback names the InstanceMeta it is about, so
 * one listener can follow many instances, and the two init callbacks also name the adapter. Load
 * and show failures carry a DraririaError and a Bundle.
 */
package com.fendabex.drariria.mediation.interstitial;

import android.os.Bundle;

import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.core.model.InterstitialInfo;

/**
 * Listener for monitoring the lifecycle of an interstitial mediation adapter.
 */
public interface MediationInterstitialAdListener {

    void onInitializationSucceeded(MediationInterstitialAdAdapter adapter, InterstitialInfo.InstanceMeta adInstance);

    /**
     * The adapter does not load after this, so the instance counts as failed.
     */
    void onInitializationFailed(MediationInterstitialAdAdapter adapter, DraririaError error, InterstitialInfo.InstanceMeta adInstance);

    void onAdLoaded(InterstitialInfo.InstanceMeta adInstance);

    void onAdFailedToLoad(InterstitialInfo.InstanceMeta adInstance, DraririaError error, Bundle bundle);

    void onAdOpened(InterstitialInfo.InstanceMeta adInstance);

    void onAdFailedToShow(InterstitialInfo.InstanceMeta adInstance, DraririaError error, Bundle bundle);

    void onAdClosed(InterstitialInfo.InstanceMeta adInstance);
}
