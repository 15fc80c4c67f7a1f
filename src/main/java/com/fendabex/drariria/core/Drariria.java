package com.fendabex.drariria.core;

import drariria.facade.AdapterInfo;
import drariria.facade.DraririaSdk;

import android.app.Activity;
import android.content.Context;

import com.fendabex.drariria.OptionSetter;
import com.fendabex.drariria.interstitial.InterstitialAd;
import com.fendabex.drariria.listener.DraririaInitializeListener;
import com.fendabex.drariria.model.IUnitStatus;
import com.fendabex.drariria.offerwall.OfferwallAd;
import com.fendabex.drariria.reward.RewardedVideoAd;
import com.fendabex.drariria.rewardedinterstitial.RewardedInterstitialAd;
import com.fendabex.drariria.util.Utils;

/**
 * Static entry point with no state of its own. Every method forwards to the DraririaSdk singleton,
 * so initialization state and ad objects live there.
 */
public class Drariria {
    /**
     * <p>Initialize {@link Drariria} SDK
     * <br>{@link Drariria} SDK 을 초기화 합니다.</p>
     *
     * @param activity {@link Activity}
     * @param listener initialization listener
     */
    public static void initialize(final Activity activity, DraririaInitializeListener listener) {
        DraririaSdk.getInstance().initialize(activity, listener);
    }

    /**
     * <p>Initialize {@link Drariria} SDK together with the user identifier.
     * <br>{@link Drariria} SDK 을 사용자 식별자와 함께 초기화 합니다.</p>
     *
     * @param activity {@link Activity}
     * @param listener initialization listener
     * @param userId   user identifier
     */
    public static void initialize(final Activity activity, DraririaInitializeListener listener, String userId) {
        DraririaSdk.getInstance().initialize(activity, listener, userId);
    }

    /**
     * <p>Initialize {@link Drariria} SDK together with the user identifier and gender.
     * <br>{@link Drariria} SDK 을 사용자 식별자, 성별 정보와 함께 초기화 합니다.</p>
     *
     * @param activity {@link Activity}
     * @param listener initialization listener
     * @param userId   user identifier
     * @param gender   gender information
     */
    public static void initialize(final Activity activity, DraririaInitializeListener listener, String userId, String gender) {
        DraririaSdk.getInstance().initialize(activity, listener, userId, gender);
    }

    /**
     * Deprecated overloads take community and appKey from the caller and put the listener last.
     * Mind the argument order when switching between overload families.
     */
    @Deprecated
    public static void initialize(final Activity activity, final String community, final String appKey, final DraririaInitializeListener listener) {
        DraririaSdk.getInstance().initialize(activity, community, appKey, listener);
    }

    /**
     * Same as the overload above, plus a user identifier placed before the listener.
     */
    @Deprecated
    public static void initialize(final Activity activity, String community, final String appKey, String userId, final DraririaInitializeListener listener) {
        DraririaSdk.getInstance().initialize(activity, community, appKey, userId, listener);
    }

    /**
     * Same as the overload above, plus gender. Two adjacent String parameters (userId, gender) are
     * easy to swap.
     */
    @Deprecated
    public static void initialize(final Activity activity, String community, final String appKey, String userId, String gender, final DraririaInitializeListener listener) {
        DraririaSdk.getInstance().initialize(activity, community, appKey, userId, gender, listener);
    }


    /**
     * Requests the status of the given unit.<br/>
     * 유닛의 상태를 조회합니다.
     *
     * @param unitId unitId
     * @param status Listener
     */
    public static void getUnitStatus(String unitId, final IUnitStatus status) {
        // The result is delivered through the IUnitStatus callback, not returned.
        DraririaSdk.getInstance().getUnitStatus(unitId, status);
    }

    /**
     * Get an {@link InterstitialAd} object.
     * <br>"전면형 광고" 를 호출하고 실행하기 위한 객체를 얻습니다.
     *
     * @return {@link InterstitialAd} object
     */
    public static InterstitialAd getInterstitialAdInstance(Activity activity) {
        return DraririaSdk.getInstance().getInterstitialAd(activity);
    }

    /**
     * Get an {@link OfferwallAd} object.
     * <br>"오퍼월 광고" 를 호출하고 실행하기 위한 객체를 얻습니다.
     *
     * @return {@link OfferwallAd} object
     */
    public static OfferwallAd getOfferwallAdInstance(Activity activity) {
        return DraririaSdk.getInstance().getOfferwallAd(activity);
    }

    /**
     * Get an {@link RewardedVideoAd} object.
     * <br>"보상형 광고" 를 호출하고 실행하기 위한 객체를 얻습니다.
     *
     * @return {@link RewardedVideoAd} object
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Activity activity) {
        return DraririaSdk.getInstance().getRewardedVideoAd(activity);
    }

    /**
     * Get an {@link RewardedInterstitialAd} object.
     * <br>"리워드 인터스티셜 광고" 를 호출하고 실행하기 위한 객체를 얻습니다.
     *
     * @return {@link RewardedInterstitialAd} object
     */
    public static RewardedInterstitialAd getRewardedInterstitialAdInstance(Activity activity) {
        return DraririaSdk.getInstance().getRewardedInterstitialAd(activity);
    }

    /**
     * Returns the {@link OptionSetter} instance.
     */
    public static OptionSetter getOptionSetterInstance(Activity context) {
        // The parameter is named context but must be an Activity, like the ad getters above.
        return DraririaSdk.getInstance().getOptionSetter(context);
    }

    /**
     * Returns the SDK Version.
     */
    public static String getSDKVersion() {
        return Utils.getSdkVersion();
    }

    /**
     * Returns the versions of the partner ad network adapters.
     */
    public static String getNetworkVersions() {
        // The returned String is whatever AdapterInfo builds, named as JSON. Parse it rather than
        // compare it as text.
        return AdapterInfo.getAdapterVersionsJson();
    }


    /**
     * Returns whether the SDK has been initialized.
     */
    public static boolean isInitialized() {
        return DraririaSdk.getInstance().isInitialized();
    }

    /**
     * Returns the SDK Version of the wrapped version
     */
    public static String getUnitySDKVersion(Context context) {
        // Unlike the other getters, this one takes a Context and reads the version through it.
        return Utils.getUnitySdkVersion(context);
    }

    /**
     * Returns the SDK's boolean result. Callers should check it, since the update can be refused.
     */
    public static boolean setUserId(String userId) {
        return DraririaSdk.getInstance().setUserId(userId);
    }
}
