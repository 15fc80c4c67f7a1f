/*
 * Turns Chartboost SDK callbacks into calls on the init, load and show listeners that the base
 * forwarder holds. The adapter hands getNetworkInitListener to Chartboost.startWithAppId and
 * getNetworkRewardListener to each Rewarded it builds. One RewardedCallback therefore serves every
 * placement. Each callback checks that the matching listener is set before it forwards, so events
 * that arrive while no listener is attached are dropped.
 */
package com.fendabex.drariria.adapter.chartboost

import android.app.Activity
import android.os.Bundle
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.callbacks.StartCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.fendabex.drariria.DraririaError
import com.fendabex.drariria.mediation.AbsMediationEventForwarder

/**
 * Maps Chartboost init and rewarded callbacks onto the drariria init, load and show listeners.
 * Each callback object is created once and then reused.
 */
class ChartboostMediationEventForwarder(context: Activity) :
    AbsMediationEventForwarder<StartCallback, Void, Void, RewardedCallback>(
        context
    ) {
    override fun getNetworkInitListener(): StartCallback {
        // The callback is built once, on first request. A null StartError means the SDK started,
        // so onResultInit gets true; any error gives false.
        if (networkInitListener == null) networkInitListener = StartCallback { startError ->
            initAdapterListener?.onResultInit(
                startError == null
            )
        }
        return networkInitListener as StartCallback
    }

    override fun getNetworkRewardListener(): RewardedCallback {
        if (networkRewardListener == null) {
            networkRewardListener = object : RewardedCallback {
                // The event is forwarded only when a show listener is attached.
                override fun onAdShown(event: ShowEvent, error: ShowError?) {
                    if (showAdapterListener != null) {
                        if (error == null) {
                            showAdapterListener!!.onAdOpened()
                        } else {
                            // On failure the bundle carries the Chartboost error code's name and
                            // its numeric code. The failure itself is reported as the generic
                            // MEDIATION_ERROR.
                            val bundle = Bundle()
                            bundle.putString(
                                "network_desc",
                                error.code.name
                            )
                            bundle.putInt(
                                "network_error_code",
                                error.code.errorCode
                            )
                            showAdapterListener!!.onAdShowFailed(
                                DraririaError.MEDIATION_ERROR, bundle
                            )
                        }
                    }
                }

                // Ignored; the opening is reported from onAdShown instead.
                override fun onAdRequestedToShow(event: ShowEvent) {}
                // Answers Rewarded.cache(); a null CacheError means the ad loaded.
                override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
                    if (loadAdapterListener != null) {
                        if (error == null) {
                            loadAdapterListener!!.onSuccessLoad()
                        } else {
                            // Uses the same bundle keys as show failures, so both paths report
                            // network errors alike.
                            val bundle = Bundle()
                            bundle.putString(
                                "network_desc",
                                error.code.name
                            )
                            bundle.putInt(
                                "network_error_code",
                                error.code.errorCode
                            )
                            loadAdapterListener!!.onFailedLoad(
                                DraririaError.MEDIATION_ERROR, bundle
                            )
                        }
                    }
                }

                override fun onAdClicked(event: ClickEvent, error: ClickError?) {
                    // Clicks that come with a ClickError are not forwarded.
                    if (showAdapterListener != null && error == null) {
                        showAdapterListener!!.onAdClick()
                    }
                }

                override fun onRewardEarned(event: RewardEvent) {
                    if (showAdapterListener != null) {
                        // The reward amount is read from the event through ChartboostRewardItem.
                        showAdapterListener!!.onRewarded(
                            ChartboostRewardItem(event)
                        )
                    }
                }

                override fun onAdDismiss(event: DismissEvent) {
                    if (showAdapterListener != null) {
                        showAdapterListener!!.onAdClosed()
                    }
                }

                // Impressions reach no listener.
                override fun onImpressionRecorded(event: ImpressionEvent) {
                }
            }
        }
        return networkRewardListener as RewardedCallback
    }
}
