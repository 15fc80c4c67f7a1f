/*
 * Bridges AppLovin MAX rewarded-ad callbacks to the adapter listeners held by
 * AbsMediationEventForwarder. The init listener passes on whether the SDK is enabled. The rewarded
 * listener turns a load into a bid map or an error Bundle for loadAdapterListener. It turns
 * display, hide, click and reward events into calls on showAdapterListener. Only the load-failure
 * and display-failure paths skip the call when their listener is null.
 */
package com.fendabex.drariria.adapter.max

import android.app.Activity
import android.os.Bundle

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdReviewListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdk.SdkInitializationListener
import com.fendabex.drariria.DraririaError
import com.fendabex.drariria.DraririaNetworkResult
import com.fendabex.drariria.mediation.AbsMediationEventForwarder
import com.fendabex.drariria.mediation.bid.BidConst
import com.fendabex.drariria.reward.RewardItem

import java.util.HashMap

/**
 * Binds the base class's four type parameters to the SDK init listener, the rewarded-ad listener,
 * Void and a nullable ad-review listener; only the first two are supplied here.
 */
class MaxMediationEventForwarder(activity: Activity) :
    AbsMediationEventForwarder<SdkInitializationListener, MaxRewardedAdListener, Void, MaxAdReviewListener?>(activity) {
    private var isRewardVerified = false
    private var mRewardedUnit: String? = null
    private var mRewardedAmount: Long = 0
    /**
     * Built once and cached in the inherited networkInitListener field, so repeated calls hand the
     * SDK the same instance.
     */
    override fun getNetworkInitListener(): SdkInitializationListener {
        if (networkInitListener == null) {
            networkInitListener = SdkInitializationListener {
                // The flag is read from the SDK when the callback fires; without an
                // initAdapterListener the callback does nothing.
                if (initAdapterListener != null) {
                    initAdapterListener!!.onResultInit(
                        AppLovinSdk.getInstance(
                            mActivity
                        ).isEnabled
                    )
                }
            }
        }
        return networkInitListener!!
    }

    override fun getNetworkLoadListener(): MaxRewardedAdListener? {
        // A new object is built on every call, unlike the cached init listener, so two calls yield
        // distinct listeners.
        return object : MaxRewardedAdListener {
            override fun onRewardedVideoStarted(ad: MaxAd) {}
            override fun onRewardedVideoCompleted(ad: MaxAd) {}
            override fun onUserRewarded(maxAd: MaxAd, reward: MaxReward) {
                // The getters read the MaxReward on each access; a null label becomes an empty
                // type and the amount is widened to Long.
                showAdapterListener!!.onRewarded(object : RewardItem {
                    override val type: String
                        get() = reward.label ?: ""

                    override val amount: Long
                        get() = reward.amount.toLong()
                })
            }

            override fun onAdLoaded(maxAd: MaxAd) {
                // Every value but revenue is a String, with nulls turned into empty strings;
                // revenue keeps the SDK's numeric value.
                val map = HashMap<String, Any>()
                map[BidConst.BID_NETWORK_AD_UNIT_ID] = maxAd.adUnitId ?: ""
                map[BidConst.BID_NETWORK_CREATIVE_ID] = maxAd.creativeId ?: ""
                map[BidConst.BID_NETWORK_NAME] = maxAd.networkName ?: ""
                map[BidConst.BID_NETWORK_REVENUE] = maxAd.revenue
                map[BidConst.BID_NETWORK_PLACEMENT_ID] = maxAd.networkPlacement ?: ""
                map[BidConst.BID_NETWORK_REVENUE_PRECISION] = maxAd.revenuePrecision ?: ""
                // Added only once MaxAdapter.amazonSdkInitialized is set, holding
                // amazonRVExistResult as text.
                if (MaxAdapter.amazonSdkInitialized) {
                    map[BidConst.BID_SET_APS] = MaxAdapter.amazonRVExistResult.toString()
                }
                loadAdapterListener.onSuccessBidLoad(maxAd.networkPlacement, map)
            }

            override fun onAdLoadFailed(adUnitId: String, maxError: MaxError) {
                if (loadAdapterListener != null) {
                    val extras = Bundle()
                    // These literal keys equal the values of BidConst.BID_NETWORK_ERROR_MESSAGE,
                    // BID_NETWORK_ERROR_CODE and RESULT.
                    extras.putString("network_desc", maxError.message)
                    extras.putInt("network_error_code", maxError.code)
                    extras.putString(
                        "bid_network_error_message",
                        maxError.mediatedNetworkErrorMessage
                    )
                    extras.putInt("bid_network_error_code", maxError.mediatedNetworkErrorCode)

                    // 204: MAX no-fill error code
                    if (maxError.code == 204) {
                        extras.putInt("result", DraririaNetworkResult.RESULT_NO_FILL)
                    } else {
                        extras.putInt("result", DraririaNetworkResult.RESULT_COMMON_FAIL)
                    }

                    loadAdapterListener.onFailedLoad(DraririaError.MEDIATION_ERROR, extras)
                }
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
                showAdapterListener.onAdOpened()
            }

            override fun onAdHidden(maxAd: MaxAd) {
                showAdapterListener.onAdClosed()
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {
                // Display failures carry only the SDK message, without the codes and result that
                // load failures add.
                if (showAdapterListener != null) {
                    val extras = Bundle()
                    extras.putString("network_desc", maxError.message)
                    showAdapterListener.onAdShowFailed(DraririaError.MEDIATION_ERROR, extras)
                }
            }

            override fun onAdClicked(maxAd: MaxAd) {
                showAdapterListener.onAdClick()
            }
        }
    }
}
