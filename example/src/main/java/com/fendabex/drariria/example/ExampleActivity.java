/*
 * Runs a fixed ad chain once the SDK reports a successful initialize: a rewarded video, then an
 * interstitial, then the offerwall. Each step starts the next one from its listener, so the chain
 * moves forward only through callbacks. A successful load shows the ad at once. A load failure, a
 * show failure or a close each hand over to the following step. Every outcome is logged under TAG.
 */
package com.fendabex.drariria.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.core.Drariria;
import com.fendabex.drariria.interstitial.InterstitialAd;
import com.fendabex.drariria.interstitial.InterstitialAdListener;
import com.fendabex.drariria.reward.RewardItem;
import com.fendabex.drariria.reward.RewardedVideoAd;
import com.fendabex.drariria.reward.RewardedVideoAdListener;

/**
 * An example host app: initializes the SDK from its manifest meta-data, sets a user id, loads and
 * shows a rewarded video, then an interstitial, then opens the offerwall, logging each outcome.
 */
public class ExampleActivity extends Activity {
    /**
     * RunExample prints the log lines it finds under this tag, so renaming the tag changes what
     * that runner shows.
     */
    static final String TAG = "DraririaExample";
    /**
     * Unit ids handed to the SDK, one for each step of the chain.
     */
    static final String REWARDED_VIDEO_UNIT = "rv-admob";
    static final String INTERSTITIAL_UNIT = "is-fill";
    static final String OFFERWALL_UNIT = "ow-main";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The user id is set before the first load is started. When success is false the chain
        // stops here and no ad is ever requested.
        Drariria.initialize(this, success -> {
            Log.i(TAG, "initialize: " + success);
            if (success) {
                Drariria.setUserId("example-user");
                loadRewardedVideo();
            }
        });
    }

    private void loadRewardedVideo() {
        // The listener is registered before load is called. It captures this instance so that the
        // loaded callback can show it.
        RewardedVideoAd rewardedVideoAd = Drariria.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded(String unitId) {
                Log.i(TAG, "rewarded video loaded: " + unitId);
                // The ad is shown straight from the loaded callback. The chain then continues from
                // the closed or failed-to-show callback.
                rewardedVideoAd.show();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(String unitId, DraririaError error) {
                Log.i(TAG, "rewarded video failed to load: " + unitId + " " + error);
                // A load failure skips straight to the interstitial, so the chain does not stop at
                // the rewarded step.
                loadInterstitial();
            }

            @Override
            public void onRewardedVideoAdOpened(String unitId) {
                Log.i(TAG, "rewarded video opened: " + unitId);
            }

            @Override
            public void onRewardedVideoAdFailedToShow(String unitId, DraririaError error) {
                Log.i(TAG, "rewarded video failed to show: " + unitId + " " + error);
                loadInterstitial();
            }

            @Override
            public void onRewardedVideoAdClosed(String unitId) {
                Log.i(TAG, "rewarded video closed: " + unitId);
                // Every final outcome of the rewarded step (load failure, show failure, close)
                // calls loadInterstitial. The opened and onRewarded callbacks only log.
                loadInterstitial();
            }

            @Override
            public void onRewarded(String unitId, RewardItem item) {
                // The reward is only logged here; this code grants nothing.
                Log.i(TAG, "rewarded video reward: " + unitId + " " + item.getAmount() + " " + item.getType());
            }
        });
        rewardedVideoAd.load(REWARDED_VIDEO_UNIT);
    }

    private void loadInterstitial() {
        InterstitialAd interstitialAd = Drariria.getInterstitialAdInstance(this);
        interstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(String unitId) {
                Log.i(TAG, "interstitial loaded: " + unitId);
                interstitialAd.show();
            }

            @Override
            public void onInterstitialAdFailedToLoad(String unitId, DraririaError error) {
                Log.i(TAG, "interstitial failed to load: " + unitId + " " + error);
                openOfferwall();
            }

            @Override
            public void onInterstitialAdOpened(String unitId) {
                Log.i(TAG, "interstitial opened: " + unitId);
            }

            @Override
            public void onInterstitialAdFailedToShow(String unitId, DraririaError error) {
                Log.i(TAG, "interstitial failed to show: " + unitId + " " + error);
                openOfferwall();
            }

            @Override
            public void onInterstitialAdClosed(String unitId) {
                Log.i(TAG, "interstitial closed: " + unitId);
                openOfferwall();
            }
        });
        // Follows the same pattern as the rewarded step: a load failure, a show failure and a
        // close all lead to the offerwall.
        interstitialAd.load(INTERSTITIAL_UNIT);
    }

    private void openOfferwall() {
        Log.i(TAG, "offerwall: show " + OFFERWALL_UNIT);
        // This is the last step of the chain. No listener is attached, so the offerwall's outcome
        // is not logged here.
        Drariria.getOfferwallAdInstance(this).show(OFFERWALL_UNIT);
    }
}
