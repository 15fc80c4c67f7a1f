/*
 * Loads and shows AppLovin MAX rewarded videos for the mediation base class, keeping one
 * MaxRewardedAd per ad unit id read from the "ad_unit_id" server parameter. loadPlacement creates
 * and caches the ad on first use and attaches the forwarder's listener. isLoaded and showPlacement
 * then look the ad up by that same key. The static Amazon flags are shared by every instance of
 * the adapter.
 */
package com.fendabex.drariria.adapter.max;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.fendabex.drariria.core.model.UnitInfo;
import com.fendabex.drariria.mediation.AbsMediationRewardedVideoAdAdapter;

import java.util.HashMap;

/**
 * Rewarded-video adapter for AppLovin MAX. MAX reports a load with the ad's network placement,
 * which is what goes into mRewardVideoMap, so the MaxRewardedAd of each ad unit id is kept here in
 * its own map.
 */
public class MaxAdapter extends AbsMediationRewardedVideoAdAdapter<MaxMediationEventForwarder, String> {

    /**
     * Set once the Amazon SDK reports initialized. Until then the forwarder leaves the APS key out
     * of the bidding info.
     */
    public static boolean amazonSdkInitialized = false;
    /**
     * Whether Amazon returned a rewarded-video bid, reported with the bidding info.
     */
    public static Boolean amazonRVExistResult = false;

    /**
     * Server-parameter key that holds the MAX ad unit id.
     */
    private static final String PLACEMENT_ID = "ad_unit_id";

    /**
     * Empty: the adapter asks for no runtime permissions, and every call returns this same array.
     */
    private final String[] mDangerousPermissions = new String[0];
    /**
     * Keyed by ad unit id; an entry is added on first load and never removed, so later loads of
     * the same unit reuse it.
     */
    private final HashMap<String, MaxRewardedAd> mMaxRewardedAdMap = new HashMap<>();

    @Override
    public String getName() {
        return "max";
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

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean isSDKInitialized() {
        // Reports whatever the MAX SDK instance bound to mActivity says about being enabled.
        return AppLovinSdk.getInstance(mActivity).isEnabled();
    }

    @Override
    protected MaxMediationEventForwarder getMediationEventForwarder() {
        // A new forwarder on each call, bound to the activity held at that moment.
        return new MaxMediationEventForwarder(mActivity);
    }

    @Override
    public void sdkInitialize(UnitInfo.NetworkMeta networkMeta) {
        // The init result is not returned here; it arrives later through the forwarder's init
        // listener.
        AppLovinSdk.getInstance(mActivity).initializeSdk(mForwarder.getNetworkInitListener());
    }

    @Override
    protected void loadPlacement(UnitInfo.NetworkMeta networkMeta) {
        String adUnitId = networkMeta.getServerParameters().get(PLACEMENT_ID);
        // The lookup comes before creation so that a second load of the same unit does not attach
        // a second listener.
        MaxRewardedAd rewardedAd = mMaxRewardedAdMap.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(adUnitId, mActivity);
            // The forwarder makes a new listener on each call, and that one listener carries the
            // load, show and reward events of this ad, so it is set once per ad.
            rewardedAd.setListener(mForwarder.getNetworkLoadListener());
            mMaxRewardedAdMap.put(adUnitId, rewardedAd);
        }
        // Runs on every call, including for a cached ad, so the same ad is loaded again after it
        // has been shown.
        rewardedAd.loadAd();
    }

    @Override
    public boolean isLoaded(UnitInfo.NetworkMeta networkMeta) {
        String adUnitId = networkMeta.getServerParameters().get(PLACEMENT_ID);
        MaxRewardedAd rewardedAd = mMaxRewardedAdMap.get(adUnitId);
        // False when this unit was never loaded, as well as when MAX reports the ad not ready.
        return rewardedAd != null && rewardedAd.isReady();
    }

    @Override
    protected void showPlacement(String networkPlacement, String unitId, UnitInfo.NetworkMeta networkMeta) {
        String adUnitId = networkMeta.getServerParameters().get(PLACEMENT_ID);
        // Ignores networkPlacement and unitId and finds the ad by its server parameter, so it
        // needs an earlier loadPlacement with the same ad unit id to have put the ad in the map.
        mMaxRewardedAdMap.get(adUnitId).showAd();
    }
}
