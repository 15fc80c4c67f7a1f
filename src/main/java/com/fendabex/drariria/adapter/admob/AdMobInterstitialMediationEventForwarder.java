/*
 * Passes one Google Mobile Ads interstitial's events on to the mediation interstitial listener,
 * and logs each full-screen event with the adapter's name and the ad unit id. Load results go out
 * with the instance the caller passes in. The full-screen callbacks carry no instance, so they use
 * the one stored by setInstanceMeta. That call must therefore come before the ad is shown;
 * otherwise the listener gets null for the opened, failed-to-show and closed events.
 */
package com.fendabex.drariria.adapter.admob;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.core.model.InterstitialInfo;
import com.fendabex.drariria.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.drariria.mediation.interstitial.MediationInterstitialAdListener;
import com.fendabex.drariria.util.OpenLogger;

/**
 * Relays one Ad Manager interstitial's load result and full-screen callbacks to the interstitial
 * listener, tagged with the instance it was loaded for.
 */
public class AdMobInterstitialMediationEventForwarder extends FullScreenContentCallback {

    private final Activity mActivity;
    private final MediationInterstitialAdListener mInterstitialListener;
    /**
     * Read only for getName(), to prefix every log line with the adapter's name.
     */
    private final MediationInterstitialAdAdapter mAdapter;
    private final String mAdUnitId;
    /**
     * Not final: it stays null until setInstanceMeta runs, and a later call replaces it, so the
     * full-screen callbacks report whichever instance was set last.
     */
    private InterstitialInfo.InstanceMeta mInstanceMeta;

    public AdMobInterstitialMediationEventForwarder(Activity activity, MediationInterstitialAdListener interstitialListener,
                                                    MediationInterstitialAdAdapter adapter, String adUnitId) {
        this.mActivity = activity;
        this.mInterstitialListener = interstitialListener;
        this.mAdapter = adapter;
        this.mAdUnitId = adUnitId;
    }

    public void setInstanceMeta(InterstitialInfo.InstanceMeta instanceMeta) {
        this.mInstanceMeta = instanceMeta;
    }

    public void onAdLoaded(InterstitialInfo.InstanceMeta adInstance) {
        // Takes the instance as an argument instead of mInstanceMeta, so a load can be reported
        // before or without setInstanceMeta.
        mInterstitialListener.onAdLoaded(adInstance);
    }

    public void onAdFailedToLoad(InterstitialInfo.InstanceMeta adInstance, DraririaError error, Bundle bundle) {
        mInterstitialListener.onAdFailedToLoad(adInstance, error, bundle);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        OpenLogger.logw(mAdapter.getName() + ".InterstitialAd.onAdShowedFullScreenContent. adUnitId: " + mAdUnitId);
        // The SDK's "showed" event is reported to the listener as "opened".
        mInterstitialListener.onAdOpened(mInstanceMeta);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        OpenLogger.logw(mAdapter.getName() + ".InterstitialAd.onAdFailedToShowFullScreenContent. adUnitId: " + mAdUnitId
                + ", errorCode: " + adError.getCode());
        // Show failures carry the message and code, as the rewarded forwarder's do.
        Bundle bundle = new Bundle();
        // The SDK's message and numeric code travel only in the bundle; the listener's error
        // argument does not carry them.
        bundle.putString("network_desc", adError.getMessage());
        bundle.putInt("network_error_code", adError.getCode());
        // Every show failure maps to DraririaError.MEDIATION_ERROR, whatever code the SDK gave.
        mInterstitialListener.onAdFailedToShow(mInstanceMeta, DraririaError.MEDIATION_ERROR, bundle);
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        OpenLogger.logw(mAdapter.getName() + ".InterstitialAd.onAdDismissedFullScreenContent. adUnitId: " + mAdUnitId);
        // The SDK's "dismissed" event is reported to the listener as "closed".
        mInterstitialListener.onAdClosed(mInstanceMeta);
    }
}
