/*
 * Connects AdMob's RewardedAd to the SDK's mediation base class, which supplies mActivity,
 * mForwarder and mRewardVideoMap. This class starts MobileAds and loads a RewardedAd for the ad
 * unit id read from the network's server parameters. It shows a stored ad with the forwarder's
 * callbacks attached. Load results arrive only through the forwarder's listeners, and isLoaded is
 * true once an ad is stored under its ad unit id.
 */
package com.fendabex.drariria.adapter.admob;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.fendabex.drariria.core.model.UnitInfo;
import com.fendabex.drariria.mediation.AbsMediationRewardedVideoAdAdapter;

/**
 * Rewarded-video adapter for AdMob ("admob" and "admobdf"). Loaded RewardedAds are kept in
 * mRewardVideoMap under their ad unit id. Bidding instances load through the forwarder's bidding
 * listener, which also reports the ad source that filled.
 */
public class AdMobAdapter extends AbsMediationRewardedVideoAdAdapter<AdMobMediationEventForwarder, RewardedAd> {

    /**
     * Server-parameter key that holds the AdMob ad unit id.
     */
    private static final String PLACEMENT_ID = "ad_unit_id";

    /**
     * No runtime permissions are required; every call returns the same empty array.
     */
    private final String[] mDangerousPermissions = new String[0];

    @Override
    public String getName() {
        return "admob";
    }

    @Override
    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public String getPlacementIdKey() {
        return PLACEMENT_ID;
    }

    @Override
    public String[] getRequiredPermissions() {
        return mDangerousPermissions;
    }

    /**
     * The lifecycle hooks have nothing to pause, resume or release here.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Any exception during the status lookup yields false.
     */
    @Override
    public boolean isSDKInitialized() {
        boolean ready = false;
        try {
            // Looks up the adapter entry by the forwarder's key. A missing entry gives null, and
            // the resulting NullPointerException lands in the catch, so it reads as not
            // initialized.
            AdapterStatus adapterStatus =
                    MobileAds.getInitializationStatus().getAdapterStatusMap().get(AdMobMediationEventForwarder.ADAPTER_STATUS_KEY);
            if (adapterStatus.getInitializationState() == AdapterStatus.State.READY) {
                ready = true;
            }
        } catch (Exception e) {
        }
        return ready;
    }

    @Override
    protected AdMobMediationEventForwarder getMediationEventForwarder() {
        // Builds a new forwarder bound to the current activity each time this is called.
        return new AdMobMediationEventForwarder(mActivity);
    }

    @Override
    public void sdkInitialize(UnitInfo.NetworkMeta networkMeta) {
        // The result reaches the adapter through the forwarder's init listener.
        MobileAds.initialize(mActivity, mForwarder.getNetworkInitListener());
    }

    @Override
    protected void loadPlacement(UnitInfo.NetworkMeta networkMeta) {
        // A missing key gives a null ad unit id, which is passed to RewardedAd.load as is.
        String adUnitId = networkMeta.getServerParameters().get(PLACEMENT_ID);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The listener is the only difference between bidding and non-bidding loads here; both
        // send the same empty AdRequest.
        RewardedAd.load(mActivity, adUnitId, adRequest,
                networkMeta.isBidding() ? mForwarder.getNetworkLoadBidListener() : mForwarder.getNetworkLoadListener());
    }

    @Override
    public boolean isLoaded(UnitInfo.NetworkMeta networkMeta) {
        String adUnitId = networkMeta.getServerParameters().get(PLACEMENT_ID);
        // The map is keyed by ad unit id alone, so two placements with the same ad unit id share
        // one entry.
        return mRewardVideoMap.get(adUnitId) != null;
    }

    @Override
    protected void showPlacement(RewardedAd rewardedAd, String unitId, UnitInfo.NetworkMeta networkMeta) {
        // The content callback is set before show, so open, close and show-failure events reach
        // the forwarder. The reward listener is passed to show itself.
        rewardedAd.setFullScreenContentCallback(mForwarder.getNetworkShowListener());
        rewardedAd.show(mActivity, mForwarder.getNetworkRewardListener());
    }
}
