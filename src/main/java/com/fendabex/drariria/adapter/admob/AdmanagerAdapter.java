/*
 * Loads and shows Google Ad Manager interstitials for Drariria mediation. initializeInterstitial
 * must run first, since it stores the activity, listener and server parameters that every later
 * call uses. loadInterstitial applies the child-directed request settings, makes sure the Mobile
 * Ads SDK is ready (starting it if not), reports adapter initialization, then requests an ad and
 * caches it by ad unit ID in mInterstitialMap. showInterstitial shows a cached ad and usually
 * clears the whole cache afterwards, so a cached ad is shown at most once. Events from a loaded ad
 * go through an AdMobInterstitialMediationEventForwarder created for that request.
 */
package com.fendabex.drariria.adapter.admob;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.fendabex.drariria.DraririaDescription;
import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.DraririaNetworkResult;
import com.fendabex.drariria.core.model.InterstitialInfo;
import com.fendabex.drariria.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.drariria.mediation.interstitial.MediationInterstitialAdListener;
import com.fendabex.drariria.util.OpenLogger;
import com.fendabex.drariria.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class AdmanagerAdapter implements MediationInterstitialAdAdapter {

    //interstitial
    private boolean isInitializedInterstitial;
    /**
     * Loaded ads keyed by ad unit ID. Filled in onAdLoaded and emptied by showInterstitial on
     * every path except the background early return.
     */
    private final Map<String, InterstitialAd> mInterstitialMap = new HashMap<>();

    /**
     * Keys read from the server parameters.
     */
    private static final String CHILD_YN = "child_yn";
    private static final String UNIT_ID = "ad_unit_id";

    private Activity mActivity;
    private MediationInterstitialAdListener mInterstitialListener;
    private Bundle mServerParameters;

    /**
     * Tracks SDK readiness as last seen by isSDKInitialized or the init callback.
     * isInitializedInterstitial instead records that onInitializationSucceeded has already been
     * reported.
     */
    private boolean isInitialized = false;

    /**
     * Initiating an interstitial
     *
     * @param interstitialListener Interstitial listener for callback
     * @param serverParameters     Server parameters to load ads
     */
    @Override
    public void initializeInterstitial(@NonNull final Activity activity,
                                       @NonNull final MediationInterstitialAdListener interstitialListener,
                                       @Nullable final Bundle serverParameters) {
        // Load and show use these fields, so they stay null until this runs.
        this.mActivity = activity;
        this.mInterstitialListener = interstitialListener;
        this.mServerParameters = serverParameters;
    }
    @Override
    public boolean isInitializedInterstitial() {
        return isInitializedInterstitial;
    }

    @Override
    public boolean isLoadedInterstitial(@NonNull InterstitialInfo.InstanceMeta adInstance) {
        // Looks up the cache by the ad_unit_id server parameter, while load and show key it by
        // getPlacementId.
        String adUnitId = adInstance.getServerParameters().get(UNIT_ID);
        return mInterstitialMap.containsKey(adUnitId);
    }

    public boolean isSDKInitialized() {
        // Any exception from the status lookup leaves the result false and isInitialized
        // unchanged, while a state that is not READY sets isInitialized to false.
        boolean ready = false;
        try {
            AdapterStatus adapterStatus =
                    MobileAds.getInitializationStatus().getAdapterStatusMap().get("com.google.android.gms.ads.MobileAds");
            if (adapterStatus.getInitializationState() == AdapterStatus.State.READY) {
                ready = true;
            }
            isInitialized = ready;
        } catch (Exception e) {
        }
        return ready;
    }

    @Override
    public void loadInterstitial(@NonNull InterstitialInfo.InstanceMeta adInstance) {
        // The request configuration is applied on every load before any SDK work, so each load
        // uses the current child_yn value.
        initRequestConfig(mServerParameters);

        if (isSDKInitialized()) {
            // An SDK that was already READY is reported once as this adapter's initialization.
            if (!isInitializedInterstitial) {
                isInitializedInterstitial = true;
                mInterstitialListener.onInitializationSucceeded(this, adInstance);
            }
            _loadInterstitial(adInstance);
        } else {
            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull final InitializationStatus initializationStatus) {
                    final AdapterStatus adapterStatus =
                            initializationStatus.getAdapterStatusMap()
                                    .get("com.google.android.gms.ads.MobileAds");//Adapter name

                    // When the SDK is READY, initialization is reported at most once and the load
                    // proceeds. Otherwise onInitializationFailed fires on every such attempt and
                    // nothing loads.
                    if (adapterStatus.getInitializationState()
                            .equals(AdapterStatus.State.READY)) {
                        // Guarded by isInitialized rather than isInitializedInterstitial, so a
                        // success already seen through isSDKInitialized suppresses this report.
                        if (!isInitialized) {
                            isInitializedInterstitial = true;
                            mInterstitialListener.onInitializationSucceeded(AdmanagerAdapter.this, adInstance);
                            isInitialized = true;
                        }
                        _loadInterstitial(adInstance);
                    } else {
                        mInterstitialListener.onInitializationFailed(AdmanagerAdapter.this, DraririaError.MEDIATION_ERROR, adInstance);
                    }
                }
            });
        }
    }

    /**
     * Nothing is cancelled, so a load already in flight still completes and caches its ad.
     */
    @Override
    public void loadInterstitialCancel(@NonNull InterstitialInfo.InstanceMeta adInstance) {
    }

    /**
     * Show interstitial
     */
    @Override
    public void showInterstitial(@NonNull String placementId,
                                 @NonNull InterstitialInfo.InstanceMeta adInstance) {
        Bundle bundle = new Bundle();
        // Keyed by placement ID, the same key _loadInterstitial uses to cache.
        String adUnitId = adInstance.getPlacementId();

        // A missing key reports INTERNAL_ERROR. A background app or a null cached entry reports
        // MEDIATION_ERROR.
        if (mInterstitialMap.containsKey(adUnitId)) {
            if (!Utils.isApplicationInForeground(mActivity)) {
                bundle.putString("network_desc", "interstitial.show was called when app is in background");
                mInterstitialListener.onAdFailedToShow(adInstance, DraririaError.MEDIATION_ERROR, bundle);
                // Returning here skips the clear below, so the ad stays cached for a later show.
                return;
            }

            InterstitialAd instance = mInterstitialMap.get(adUnitId);
            if (instance != null) {
                // Open, close and failure events come through the forwarder that was attached as
                // the full-screen callback at load.
                instance.show(mActivity);
            } else {
                bundle.putString("network_desc", "interstitial instant not loaded");
                mInterstitialListener.onAdFailedToShow(adInstance, DraririaError.MEDIATION_ERROR, bundle);
            }
        } else {
            bundle.putString("network_desc", "interstitial instant not found");
            mInterstitialListener.onAdFailedToShow(adInstance, DraririaError.INTERNAL_ERROR, bundle);
        }
        // Drops every cached ad, not only the one just shown, so each unit must be loaded again
        // before its next show.
        mInterstitialMap.clear();
    }

    @Override
    public void onPause() {
     // NA
    }

    @Override
    public void onResume() {
        //NA
    }

    @Override
    public void onDestroy() {
        //NA
    }

    @Override
    public void setDraririaTraceId(String traceId) {
        // NA
    }

    @Override
    public String getInterstitialPlacementId() {
        // Returns the parameter key name "ad_unit_id" itself, not an ad unit value.
        return UNIT_ID;
    }

    @NonNull
    @Override
    public String getName() {
        return "admanager";
    }

    /**
     * Get adapter version name
     *
     * @return version name
     */
    @NonNull
    @Override
    public String getVersionName() {
        return "22.3.0.4";
    }

    private void _loadInterstitial(@NonNull InterstitialInfo.InstanceMeta adInstance) {
        String adUnitId = adInstance.getPlacementId();

        if (!TextUtils.isEmpty(adUnitId)) {
            // An ad already cached for this unit is reported as loaded right away, with no new
            // request.
            if (mInterstitialMap.get(adUnitId) == null) {
                AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
                // A new forwarder is made for each request and given the instance meta before the
                // load, so its callbacks can name the instance.
                AdMobInterstitialMediationEventForwarder eventForwarder =
                        new AdMobInterstitialMediationEventForwarder(mActivity, mInterstitialListener, this, adUnitId);
                eventForwarder.setInstanceMeta(adInstance);

                // Load an interstitial
                AdManagerInterstitialAd.load(mActivity, adUnitId, adRequest, new AdManagerInterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                OpenLogger.logw("admob.InterstitialAd.onAdFailedToLoad. "
                                        + "adUnitId: " + adUnitId + ", errorCode: " + loadAdError.getCode());
                                Bundle bundle = new Bundle();
                                bundle.putString("network_desc", loadAdError.getMessage());
                                bundle.putInt("network_error_code", loadAdError.getCode());

                                // Same mapping as rewarded loads: only no-fill maps to
                                // RESULT_NO_FILL, and every other code maps to RESULT_COMMON_FAIL.
                                if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                                    bundle.putInt("result", DraririaNetworkResult.RESULT_NO_FILL);
                                } else {
                                    bundle.putInt("result", DraririaNetworkResult.RESULT_COMMON_FAIL);
                                }

                                eventForwarder.onAdFailedToLoad(adInstance, DraririaError.MEDIATION_ERROR, bundle);
                            }

                            @Override
                            public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitial) {
                                super.onAdLoaded(interstitial);
                                OpenLogger.logw("admob.InterstitialAd.onAdLoaded. adUnitId: " + adUnitId);
                                // The callback is attached before the ad is cached and reported,
                                // so events from any later show reach the forwarder.
                                interstitial.setFullScreenContentCallback(eventForwarder);
                                mInterstitialMap.put(adUnitId, interstitial);
                                eventForwarder.onAdLoaded(adInstance);
                            }
                        });
            } else {
                mInterstitialListener.onAdLoaded(adInstance);
            }
        } else { // Abort interstitial load
            // An empty placement ID fails as a server setting error. The bundle records the
            // adapter name and how many server parameters arrived; for example, two parameters
            // give an entry size of 2.
            Bundle bundle = new Bundle();
            bundle.putString("PLACEMENT_EMPTY_ADAPTER_NAME", getName());
            bundle.putInt("PLACEMENT_EMPTY_ENTRY_SIZE", adInstance.getServerParameters().entrySet().size());
            bundle.putString("desc", DraririaDescription.NETWORK_LOAD_PLACEMENT_EMPTY);
            mInterstitialListener.onAdFailedToLoad(adInstance, DraririaError.SERVER_SETTING_ERROR, bundle);
            return;
        }
    }

    /**
     * An empty or missing child_yn, or no server parameters at all, gives tag -1 and a G rating.
     * An exact "NO" gives not child-directed with an MA rating. Any other value, including "no",
     * gives child-directed with a G rating.
     */
    private void initRequestConfig(Bundle bundle) {
        // With null server parameters childYn is null, which takes the empty branch.
        String childYn = bundle != null ? bundle.getString(CHILD_YN) : null;

        int tagForChildDirectedTreatment;
        String maxAdContentRating;
        if (TextUtils.isEmpty(childYn)) {
            tagForChildDirectedTreatment = -1;
            maxAdContentRating = RequestConfiguration.MAX_AD_CONTENT_RATING_G;
        } else if (childYn.equals("NO")) {
            tagForChildDirectedTreatment = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;
            maxAdContentRating = RequestConfiguration.MAX_AD_CONTENT_RATING_MA;
        } else {
            tagForChildDirectedTreatment = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
            maxAdContentRating = RequestConfiguration.MAX_AD_CONTENT_RATING_G;
        }

        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        builder.setTagForChildDirectedTreatment(tagForChildDirectedTreatment);
        builder.setMaxAdContentRating(maxAdContentRating);

        // The configuration is set on the SDK as a whole, so it covers every later request, not
        // only this adapter's.
        MobileAds.setRequestConfiguration(builder.build());
    }
}
