/*
 * Process-wide entry point that holds the media, user and advertising identity shared by the ad
 * formats, and hands out their implementations. initialize stores the credentials and activity,
 * prepares the report queue and preloader, then starts AnalyticsReporter, whose callback sets the
 * initialized flag through a wrapper listener. Until that callback reports success, the ad getters
 * return null and getUnitStatus does nothing. After that, each getter creates its object once and
 * reuses it. The user-id helpers combine a Base64 form of userId with advertisingId, which
 * resolveAdvertisingId fills in.
 */
package drariria.facade;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.core.network.AnalyticsReporter;
import com.fendabex.drariria.interstitial.InterstitialAd;
import com.fendabex.drariria.listener.DraririaInitializeListener;
import com.fendabex.drariria.model.IUnitStatus;
import com.fendabex.drariria.model.UnitStatus;
import com.fendabex.drariria.offerwall.OfferwallAd;
import com.fendabex.drariria.reward.RewardedVideoAd;
import com.fendabex.drariria.rewardedinterstitial.RewardedInterstitialAd;
import com.fendabex.drariria.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import analytics.ReportQueue;
import interstitial.InterstitialAdImpl;
import offerwall.OfferwallAdImpl;
import rewardedinterstitial.RewardedInterstitialAdImpl;
import preload.SdkPreloader;
import common.AppEnvironment;
import logging.Logger;
import util.SponsorshipDetailChecker;
import common.UncaughtExceptionWrapper;
import mediation.RewardedVideoManager;
import mediation.RewardedVideoMediator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DraririaSdk {

    /**
     * Guards the singleton, the initialized flag and the cached ad objects; getters call
     * isInitialized while already holding it, which works because synchronized locks are
     * reentrant.
     */
    private static final Object lock = new Object();
    private static DraririaSdk instance = null;

    /**
     * Empty until initialize stores the caller's media id; getUnitStatus sends this value.
     */
    private String mediaId = "";
    /**
     * Starts empty, so the encoded-id helpers yield an empty first segment before setUserId is
     * called.
     */
    private String userId = "";
    private String extraData = "";
    private String advertisingId = "";
    /**
     * Compared against "NO" in resolveAdvertisingId; setChildYn upper-cases it, but initialize
     * assigns its argument as given, which may be null.
     */
    private String childYn = "";

    private Activity activity;
    private OfferwallAdImpl offerwallAd;
    private InterstitialAdImpl interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    private RewardedInterstitialAd rewardedInterstitialAd;
    private SdkOptionSetter optionSetter;
    private boolean initialized;

    private String customId;

    /**
     * Added as a fourth segment by buildFullUserId only when non-empty.
     */
    private String callbackTag = "";

    private boolean volumeOff;

    /**
     * Creation runs under lock, so concurrent first calls share one instance.
     */
    public static DraririaSdk getInstance() {
        synchronized (lock) {
            if(instance == null)
                instance = new DraririaSdk();

            return instance;
        }
    }

    public SdkOptionSetter getOptionSetter(Activity activity) {
        synchronized (lock) {
            if (optionSetter == null) {
                optionSetter = new SdkOptionSetter();
            }
            return optionSetter;
        }
    }

    /**
     * Returns null before initialization completes; the first call after it creates the ad through
     * RewardedVideoManager with that call's activity, and activities passed later are ignored.
     */
    public RewardedVideoAd getRewardedVideoAd(Activity activity) {
        synchronized (lock) {
            if(isInitialized()) {
                if (rewardedVideoAd == null) {
                    rewardedVideoAd = RewardedVideoManager.getInstance().createRewardedVideoAd(activity);
                }

                return rewardedVideoAd;
            }
            else
                return null;
        }
    }

    public void setCustomId(String customId) {
        this.customId = customId;
        AnalyticsReporter.getInstance().setCustomId(customId);
    }

    public String getCustomId() {
        return customId;
    }

    /**
     * Only a changed id resets the rewarded video mediator and the rewarded interstitial, before
     * the new id is stored; repeating the current id changes nothing. Always returns true.
     */
    public boolean setUserId(String userId) {
        Logger.debug("input.setUserId userId:" + userId);

        if(!this.userId.equals(userId)) {
            if(rewardedVideoAd != null && rewardedVideoAd instanceof RewardedVideoMediator) {
                ((RewardedVideoMediator)rewardedVideoAd).reset();
            }

            if(rewardedInterstitialAd instanceof RewardedInterstitialAdImpl) {
                ((RewardedInterstitialAdImpl)rewardedInterstitialAd).reset();
            }
            this.userId = userId;
        }
        return true;
    }

    public boolean hasActivity() {
        return this.activity != null;
    }

    public boolean isInitialized() {
        synchronized (lock) {
            return this.initialized;
        }
    }

    /**
     * Same caching rule as getRewardedVideoAd: one OfferwallAdImpl, built with the first activity
     * passed after initialization.
     */
    public OfferwallAd getOfferwallAd(Activity activity) {
        synchronized (lock) {
            if(isInitialized()) {
                if (offerwallAd == null) {
                    offerwallAd = new OfferwallAdImpl(activity);
                }

                return offerwallAd;
            }
            else
                return null;
        }
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;

        AnalyticsReporter.getInstance().setAdvertisingId(advertisingId);
    }

    public String getMediaId() {
        return mediaId;
    }

    public void initialize(Activity activity, DraririaInitializeListener listener) {
        this.initialize(activity, listener, null, null);
    }

    public void initialize(Activity activity, DraririaInitializeListener listener, String callbackTag) {
        this.initialize(activity, listener, callbackTag, null);
    }

    /**
     * Reads drariria_media_id as an int and drariria_media_secret from the application meta-data.
     * A missing secret or an id not above 0 reports false. Any exception, such as an absent
     * meta-data bundle, is caught and also reports false.
     */
    public void initialize(Activity activity, DraririaInitializeListener listener, String callbackTag, String childYn) {
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;

            int mediaId = bundle.getInt("drariria_media_id", 0);
            String mediaSecret = bundle.getString("drariria_media_secret");

            if(mediaSecret == null || mediaId <= 0) {
                listener.onInitialized(false);
                return;
            }

            // String.valueOf keeps the id numeric, so the Integer.parseInt in the six-argument
            // overload cannot fail on this path.
            initialize(activity,String.valueOf(mediaId), mediaSecret, callbackTag, childYn, listener);
        }
        catch(Exception e) {
            listener.onInitialized(false);
            Logger.logException("Failed to initialize", e);
        }
    }

    /**
     * Produces encodedUserId|advertisingId|adId[|callbackTag]; e.g. userId "ab", advertisingId
     * "x", adId "u1" and tag "t" give "YWI|x|u1|t".
     */
    private String buildFullUserId(String adId){
        StringBuffer sb = new StringBuffer();
        sb.append(getEncodedUserId());
        sb.append("|");
        sb.append(advertisingId);
        sb.append("|");
        sb.append(adId);

        if(!TextUtils.isEmpty(callbackTag)) {
            sb.append("|");
            sb.append(callbackTag);
        }

        return sb.toString();
    }

    /**
     * Same first two segments as buildFullUserId, but the caller's tag takes the place of adId,
     * callbackTag is never added and nothing is URL-encoded.
     */
    public String getTaggedUserId(String tag){
        StringBuffer sb = new StringBuffer();
        sb.append(getEncodedUserId());
        sb.append("|");
        sb.append(advertisingId);
        sb.append("|");
        sb.append(tag);
        return sb.toString();
    }

    public RewardedInterstitialAd getRewardedInterstitialAd(Activity activity) {
        synchronized (lock) {
            if (isInitialized()) {
                if (rewardedInterstitialAd == null) {
                    rewardedInterstitialAd = new RewardedInterstitialAdImpl(activity);
                }

                return rewardedInterstitialAd;
            } else
                return null;
        }
    }

    /**
     * Null keeps the current value; anything else is upper-cased, so "no" becomes "NO" and matches
     * the check in resolveAdvertisingId.
     */
    public void setChildYn(String childYn) {
        if (childYn != null) {
            this.childYn = childYn.toUpperCase();
        }
    }

    public String getChildYn() {
        return childYn;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Unlike setAdvertisingId, leaves AnalyticsReporter's copy unchanged.
     */
    public void setAdvertisingIdWithoutSync(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    /**
     * NO_WRAP and NO_PADDING drop line breaks and trailing '=', so "ab" encodes to "YWI" rather
     * than "YWI="; getBytes uses the platform charset, UTF-8 on Android.
     */
    public String getEncodedUserId() {
        return Base64.encodeToString(userId.getBytes(), Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public void initialize(Activity activity, String mediaId, String mediaSecret, DraririaInitializeListener listener) {
        initialize(activity, mediaId, mediaSecret, "", listener);
    }

    public void initialize(Activity activity, String mediaId, String mediaSecret, String callbackTag, DraririaInitializeListener listener) {
        initialize(activity, mediaId, mediaSecret, callbackTag, "", listener);
    }

    public void initialize(Activity activity, String mediaId, String mediaSecret, String callbackTag, String childYn, DraririaInitializeListener listener) {
        Logger.debug("input.initialize mediaId:" + mediaId + ", callbackTag:" + callbackTag);

        synchronized (lock) {
            Thread.setDefaultUncaughtExceptionHandler(
                    UncaughtExceptionWrapper.wrap(
                            Thread.getDefaultUncaughtExceptionHandler()));

            // An initialized SDK reports success at once and keeps its stored state; a call made
            // while the first is still waiting on AnalyticsReporter finds initialized false and
            // runs the setup again.
            if(initialized) {
                listener.onInitialized(true);
                return;
            }

            // These fields keep the caller's values even when the override below applies; the
            // override replaces only the local mediaId and mediaSecret passed on to the report
            // queue and AnalyticsReporter.
            this.activity = activity;
            this.mediaId = mediaId;
            this.callbackTag = callbackTag;
            this.childYn = childYn;

            AppEnvironment.setup(activity);
            // The environment may override the media credentials passed in
            if (AppEnvironment.isOverrideEnabled()) {
                mediaId = AppEnvironment.getOverrideMediaId();
                mediaSecret = AppEnvironment.getOverrideMediaSecret();
            }

            // Integer.parseInt throws NumberFormatException for a non-numeric id; this overload
            // does not catch it, so the listener is not called in that case.
            ReportQueue.getInstance().initialize(activity.getApplicationContext(),
                    Integer.parseInt(mediaId) );
            SdkPreloader.getInstance().preload(activity.getApplicationContext());

            Logger.info("sdk version: "+ Utils.getSdkVersion());

            // Records the result before forwarding it, so a listener that calls a getter from
            // onInitialized(true) already sees initialized as true; a null listener is tolerated
            // here.
            DraririaInitializeListener listenerWrapper = new DraririaInitializeListener() {
                @Override
                public void onInitialized(boolean success) {
                    initialized = success;
                    if(listener != null) {
                        listener.onInitialized(success);
                    }
                }
            };

            AnalyticsReporter.getInstance().initialize(activity
                    , mediaId
                    , mediaSecret
                    , listenerWrapper);
        }
    }

    public InterstitialAd getInterstitialAd(Activity activity) {
        synchronized (lock) {
            if (isInitialized()) {
                if (interstitialAd == null) {
                    interstitialAd = new InterstitialAdImpl(activity);
                }

                return interstitialAd;
            } else
                return null;
        }
    }

    /**
     * Like getTaggedUserId without the third segment: encodedUserId|advertisingId.
     */
    public String getEncodedUserIdWithAdId() {
        return Base64.encodeToString(userId.getBytes(), Base64.NO_WRAP | Base64.NO_PADDING) + "|" + advertisingId;
    }

    /**
     * URL-encodes buildFullUserId, turning each '|' into %7C, e.g. "YWI|x|u1" becomes
     * "YWI%7Cx%7Cu1". Every Java platform must support UTF-8, so the unencoded fallback below is
     * not reached in practice.
     */
    public String getEncodedFullUserId(String adId) {
        try {
            return URLEncoder.encode(buildFullUserId(adId), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error("getEncodedFullUserId error : " + e);
        }
        return buildFullUserId(adId);
    }

    /**
     * Before initialization it returns without calling callback. Otherwise only a non-successful
     * HTTP response triggers the second request, and a network failure on the first request
     * reports NETWORK_ERROR straight away. Both requests send the mediaId field. Errors pass a new
     * empty UnitStatus instead of null, and success passes response.body().
     */
    public void getUnitStatus(final String unitId, final IUnitStatus callback) {
        Logger.debug("input.getUnitStatus : " + unitId);

        if (!isInitialized()) return;

        // Query the video unit first and fall back to the offerwall unit when that request is rejected
        final Call<UnitStatus> unitStatusCall = AnalyticsReporter.getApi().getVideoUnitStatus(unitId, mediaId);
        AnalyticsReporter.getInstance().enqueue(unitStatusCall, new Callback<UnitStatus>() {
            @Override
            public void onFailure(final Call<UnitStatus> call, final Throwable t) {
                Logger.error("getUnitStatus onFailure : " + t);
                Logger.debug("output.getUnitStatus : " + unitId + ", " + DraririaError.NETWORK_ERROR);
                callback.onResult(DraririaError.NETWORK_ERROR, new UnitStatus());
            }

            @Override
            public void onResponse(final Call<UnitStatus> call, final Response<UnitStatus> response) {
                if (response.isSuccessful()) {
                    final UnitStatus unitStatus = response.body();
                    Logger.debug("output.getUnitStatus : " + unitId + ", unitStatus : " + unitStatus);
                    callback.onResult(null, unitStatus);
                } else {

                    final Call<UnitStatus> unitStatusCall = AnalyticsReporter.getApi().getOfferwallUnitStatus(unitId, mediaId);
                    AnalyticsReporter.getInstance().enqueue(unitStatusCall, new Callback<UnitStatus>() {
                        @Override
                        public void onFailure(Call<UnitStatus> call, Throwable t) {
                            Logger.error("getUnitStatus onFailure : " + t);
                            Logger.debug("output.getUnitStatus : " + unitId + ", " + DraririaError.NETWORK_ERROR);
                            callback.onResult(DraririaError.NETWORK_ERROR, new UnitStatus());
                        }

                        @Override
                        public void onResponse(Call<UnitStatus> call, Response<UnitStatus> response) {
                            if (response.isSuccessful()) {
                                UnitStatus unitStatus = response.body();
                                Logger.debug("output.getUnitStatus : " + unitId + ", unitStatus : " + unitStatus);
                                callback.onResult(null, unitStatus);
                            } else {
                                Logger.error("getUnitStatus onResponse fail : " + response.errorBody());
                                Logger.debug("output.getUnitStatus : " + unitId + ", " + DraririaError.INVALID_REQUEST);
                                callback.onResult(DraririaError.INVALID_REQUEST, new UnitStatus());
                            }
                        }
                    });
                }
            }
        });
    }

    public void setUseCloudFrontProxy(boolean useCloudFrontProxy) {
        Logger.debug("input.setUseCloudFrontProxy : " + useCloudFrontProxy);

        AnalyticsReporter.getInstance().setUseCloudFrontProxy(useCloudFrontProxy);
    }

    /**
     * Both branches end with callback.onReady once advertisingId is set and pushed to
     * AnalyticsReporter.
     */
    public void resolveAdvertisingId(final AnalyticsReporter.AdvertisingIdListener callback) {
        // With ad tracking limited (and not explicitly marked as non-child) an all-zero id is used
        if (AnalyticsReporter.getInstance().isLimitAdTracking() && !"NO".equals(childYn)) {
            advertisingId = "00000000-0000-0000-0000-000000000000";
            AnalyticsReporter.getInstance().setAdvertisingId(advertisingId);
            callback.onReady();
        } else {
            // A Handler built this way binds to the calling thread's Looper, so this must run on a
            // thread that has one; the reply must carry the id as a String in msg.obj.
            SponsorshipDetailChecker.requestAdvertisingId(activity, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    advertisingId = (String) msg.obj;
                    AnalyticsReporter.getInstance().setAdvertisingId(advertisingId);
                    callback.onReady();
                    return true;
                }
            }));

            // Pushes the current value, empty on first use, right after the request; handleMessage
            // overwrites both copies with the received id when the reply is handled.
            AnalyticsReporter.getInstance().setAdvertisingId(advertisingId);
        }
    }

    public void setVolumeOff(Boolean volumeOff) {
        this.volumeOff = volumeOff;
    }

    public Boolean getVolumeOff() {
        return volumeOff;
    }

}
