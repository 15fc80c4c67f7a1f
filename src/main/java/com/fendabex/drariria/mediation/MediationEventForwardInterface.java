/*
 * Three callbacks a forwarder calls into its adapter: one for network init, one generic over the
 * network's loaded ad object, and one for show events, reward included. The adapter hands them
 * over through AbsMediationEventForwarder's setters, which store the load listener typed with
 * Object.
 */
package com.fendabex.drariria.mediation;

import android.os.Bundle;

import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.reward.RewardItem;

import java.util.HashMap;

/**
 * Listeners through which a network's event forwarder reports init, load and show results to
 * its adapter.
 */
public interface MediationEventForwardInterface {

    interface onInitListener {
        void onResultInit(boolean isSuccess);

        /**
         * @param parameters bidder init status, kept on the network meta when not null
         */
        void onResultInit(boolean isSuccess, HashMap<String, String> parameters);
    }

    /**
     * @param <RV> the ad object the network hands back on load
     */
    interface onLoadListener<RV> {
        void onFailedLoad(DraririaError errorCode, Bundle bundle);

        void onSuccessBidLoad(RV loadedRV, HashMap<String, Object> bidParameters);

        /**
         * Passes back the network's ad object, typed RV.
         */
        void onSuccessLoad(RV loadedRV);

        /**
         * For networks whose ad object is already known to the adapter.
         */
        void onSuccessLoad();
    }

    interface onShowListener {
        void onAdOpened();

        void onAdShowFailed(DraririaError errorCode, Bundle bundle);

        void onAdClick();

        void onAdClosed();

        void onRewarded(RewardItem rewardItem);
    }
}
