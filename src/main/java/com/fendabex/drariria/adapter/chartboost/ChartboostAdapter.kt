/*
 * Plugs the Chartboost SDK into the drariria rewarded-video mediation base. sdkInitialize must run
 * first, starting Chartboost with credentials from the init server parameters. loadPlacement then
 * builds a Rewarded for each placement id, stores it in mRewardVideoMap and caches it, and
 * isLoaded reads that map. The results of start, load and show come back through the forwarder's
 * callbacks, not as return values.
 */
package com.fendabex.drariria.adapter.chartboost

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.LoggingLevel
import com.chartboost.sdk.ads.Rewarded
import com.fendabex.drariria.DraririaError
import com.fendabex.drariria.core.model.UnitInfo
import com.fendabex.drariria.mediation.AbsMediationRewardedVideoAdAdapter

class ChartboostAdapter : AbsMediationRewardedVideoAdAdapter<ChartboostMediationEventForwarder, Rewarded>() {
    companion object {
        /**
         * sdkInitialize needs both of these keys in the init server parameters.
         */
        private const val APP_ID = "app_id"
        private const val APP_SIGNATURE = "app_signature"
        /**
         * Key under which each network's serverParameters holds the placement id.
         */
        private const val PLACEMENT_ID = "location"
    }

    /**
     * Empty, so the adapter asks for no runtime permissions.
     */
    private val mDangerousPermissions: Array<String> = emptyArray()
    override fun getName(): String {
        return "chartboost"
    }

    override fun getVersionName(): String {
        return "9.3.1.0"
    }

    override fun getRequiredPermissions(): Array<String> {
        return mDangerousPermissions
    }

    override fun onResume() {}
    override fun onPause() {}
    override fun onDestroy() {}
    override fun isSDKInitialized(): Boolean {
        return Chartboost.isSdkStarted()
    }

    override fun getMediationEventForwarder(): ChartboostMediationEventForwarder {
        return ChartboostMediationEventForwarder(mActivity)
    }

    override fun sdkInitialize(networkMeta: UnitInfo.NetworkMeta) {
        val appID = mInitServerParameters.getString(APP_ID)
        val appSignature = mInitServerParameters.getString(APP_SIGNATURE)
        Chartboost.setLoggingLevel(LoggingLevel.ALL)
        if (appID != null && appSignature != null) {
            val applicationContext = mActivity.applicationContext
            // Passes the application context; the result comes later through the forwarder's start
            // callback.
            Chartboost.startWithAppId(applicationContext, appID, appSignature, mForwarder.networkInitListener)
        } else {
            // A missing id or signature fails at once, without calling Chartboost.
            mMediationRewardedVideoAdListener.onInitializationFailed(this, DraririaError.SERVER_SETTING_ERROR, networkMeta)
        }
    }

    private var rewarded: Rewarded? = null

    override fun loadPlacement(networkMeta: UnitInfo.NetworkMeta) {
        val placementId = networkMeta
                .serverParameters[placementIdKey] as String?
        if (placementId != null) {
            // Replaces any Rewarded stored earlier under the same id.
            rewarded = Rewarded(placementId, mForwarder.networkRewardListener)
            mRewardVideoMap[placementId] = rewarded
        }
        if (rewarded != null) {
            // The cache result reaches the load listener through onAdLoaded.
            rewarded!!.cache()
        }
    }

    override fun reloadAd(networkMeta: UnitInfo.NetworkMeta) {}
    override fun getPlacementIdKey(): String? {
        return PLACEMENT_ID
    }

    override fun isLoaded(networkMeta: UnitInfo.NetworkMeta): Boolean {
        val placementId = networkMeta
                .serverParameters[placementIdKey] as String?
        if (mRewardVideoMap.containsKey(placementId)) {
            val rewarded = mRewardVideoMap[placementId]
            // Returns false when the id has no entry, the entry is null or Chartboost has not
            // cached the ad.
            return rewarded?.isCached ?: false
        }
        return false
    }

    override fun showPlacement(rewarded: Rewarded, unitId: String, networkMeta: UnitInfo.NetworkMeta) {
        rewarded.show()
    }
}
