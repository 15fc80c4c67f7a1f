/*
 * Base class for rewarded-video mediation adapters: it keeps loaded ads per placement id and
 * reports load, show and reward events to the mediation listener. initialize must run first, since
 * loadAd uses the forwarder and a main-thread Handler built from the activity. loadAd starts a
 * timeout waiter, initializes the network SDK first if it is not yet initialized, and then
 * loadAdCallback checks the placement, answers from an ad already loaded, or starts or queues a
 * load. Every load result passes through the forwarder's load listener, which stops the waiter and
 * lets the next queued placement load. A shown ad leaves the map, and closing it triggers a
 * reload.
 */
package com.fendabex.drariria.mediation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.fendabex.drariria.DraririaDescription;
import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.DraririaNetworkResult;
import com.fendabex.drariria.core.model.UnitInfo;
import com.fendabex.drariria.mediation.reward.IMediationRewardedVideoAdAdapter;
import com.fendabex.drariria.mediation.reward.IMediationRewardedVideoAdListener;
import com.fendabex.drariria.reward.RewardItem;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AbsMediationRewardedVideoAdAdapter<T extends AbsMediationEventForwarder, RV>
        implements IMediationRewardedVideoAdAdapter {

    /**
     * Keys for the Bundles passed to the mediation listener and read from the init server
     * parameters.
     */
    public static final String PARAM_KEY_RESULT = "result";
    public static final String PARAM_KEY_DESC = "desc";
    public static final String PARAM_KEY_NETWORK_ERROR_CODE = "network_error_code";
    public static final String PARAM_KEY_NETWORK = "network";
    public static final String PARAM_KEY_NETWORK_TIMEOUT = "networkTimeout";
    public static final String PARAM_KEY_NETWORK_VERSION = "networkVersion";
    public static final String PARAM_KEY_NETWORK_DESC = "network_desc";
    public static final String PARAM_KEY_TRACE_ID = "draririaTraceId";
    public static final String PARAM_KEY_PLACEMENT_ID = "placement_id";
    public static final String PARAM_KEY_BID_NETWORK_ERROR_CODE = "bid_network_error_code";
    public static final String PARAM_KEY_BID_NETWORK_ERROR_MESSAGE = "bid_network_error_message";

    /**
     * Kept from initialize, as given.
     */
    protected Bundle mInitServerParameters;
    protected Activity mActivity;
    /**
     * Ads loaded and not yet shown, keyed by the value stored under getPlacementIdKey() in each
     * meta's server parameters.
     */
    protected HashMap<String, RV> mRewardVideoMap = new HashMap<>();
    protected IMediationRewardedVideoAdListener mMediationRewardedVideoAdListener;
    protected T mForwarder;
    protected boolean adapterInitialized;
    /**
     * Milliseconds read from the init parameters; Bundle.getInt gives 0 when the key is absent, so
     * the timeout then fires on the next main-loop pass.
     */
    private int mNetworkTimeout;
    /**
     * Created on the first load and reused; a later load only swaps its meta.
     */
    private LoadEventWaiter mLoadEventWaiter;
    /**
     * The head of the queue is the placement whose reload is in flight. Further entries wait, each
     * with the meta it is to load with in mLoadQueueMetas. The load or timeout result of the head
     * polls it and starts the next entry's load.
     */
    protected ConcurrentLinkedQueue<String> mLoadQueue = new ConcurrentLinkedQueue<>();
    /**
     * Meta to load with once a queued placement reaches the head; queuing the same placement again
     * overwrites it, so the latest meta wins.
     */
    protected HashMap<String, UnitInfo.NetworkMeta> mLoadQueueMetas = new HashMap<>();

    /**
     * Must start the network load; results are expected through the load listener already set on
     * mForwarder.
     */
    protected abstract void loadPlacement(UnitInfo.NetworkMeta networkMeta);
    protected abstract void showPlacement(RV rewardedVideo, String unitId, UnitInfo.NetworkMeta networkMeta);
    /**
     * Called once, in initialize.
     */
    protected abstract T getMediationEventForwarder();
    protected String mDraririaTraceId;
    //initialize

    @Override
    public void initialize(Activity activity, String unitId
            , IMediationRewardedVideoAdListener rewardedVideoAdListener, Bundle serverParameters) {
        // Stores what later calls need and marks the adapter initialized; serverParameters must
        // not be null.
        this.mActivity = activity;
        this.mMediationRewardedVideoAdListener = rewardedVideoAdListener;
        mInitServerParameters = serverParameters;
        mForwarder = getMediationEventForwarder();
        mNetworkTimeout = serverParameters.getInt(PARAM_KEY_NETWORK_TIMEOUT);
        adapterInitialized = true;
    }

    @Override
    public boolean isAdapterInitialized() {
        return adapterInitialized;
    }

    //loadAd

    @Override
    public void loadAd(final UnitInfo.NetworkMeta networkMeta) {

        // The timeout starts before SDK initialization, so it covers init and load together.
        startLoadEventWaiter(networkMeta);

        if (!isSDKInitialized()) {

            // The listener is set before sdkInitialize is called, so a result reported during that
            // call still finds it.
            mForwarder.setInitAdapterListener(new MediationEventForwardInterface.onInitListener() {
                @Override
                public void onResultInit(boolean isSuccess) {
                    // The one-argument form delegates with no bidding parameters.
                    onResultInit(isSuccess, null);
                }

                @Override
                public void onResultInit(boolean isSuccess, HashMap<String, String> parameters) {
                    // On success, the load continues as if the SDK had been ready; on failure, the
                    // init failure and a load failure are both reported for this meta.
                    if (isSuccess) {
                        if (parameters != null) {
                            networkMeta.setBiddingInitStatus(parameters);
                        }
                        mMediationRewardedVideoAdListener.onInitializationSucceeded(AbsMediationRewardedVideoAdAdapter.this, networkMeta);
                        loadAdCallback(networkMeta);
                    } else {
                        Bundle subParameter = new Bundle();
                        subParameter.putString(PARAM_KEY_DESC, DraririaDescription.NETWORK_INITIALIZATION_FAILED);
                        mMediationRewardedVideoAdListener.onInitializationFailed(AbsMediationRewardedVideoAdAdapter.this, DraririaError.SERVER_SETTING_ERROR, networkMeta);
                        loadFail(networkMeta, DraririaError.SERVER_SETTING_ERROR, subParameter, false);
                    }
                }
            });

            // An SDK that is already being initialized is not checked for here; the result depends
            // on the subclass.
            sdkInitialize(networkMeta);

        } else {
            loadAdCallback(networkMeta);
        }

    }

    /**
     * Runs once the SDK is ready and decides how the ad is served: an empty placement id fails at
     * once, an ad already loaded is reported without a network call, and otherwise a load is
     * started or queued.
     */
    protected void loadAdCallback(UnitInfo.NetworkMeta networkMeta) {

        // The failure bundle carries the adapter name, the key looked up and the number of server
        // parameter entries, to show which key was missing.
        if (TextUtils.isEmpty(networkMeta.getServerParameters().get(getPlacementIdKey()))) {
            Bundle parameters = new Bundle();
            parameters.putString("PLACEMENT_EMPTY_ADAPTER_NAME", getName());
            parameters.putString("PLACEMENT_EMPTY_PLACEMENT_ID", getPlacementIdKey());
            parameters.putInt("PLACEMENT_EMPTY_ENTRY_SIZE", networkMeta.getServerParameters().entrySet().size());
            parameters.putString(PARAM_KEY_DESC, DraririaDescription.NETWORK_LOAD_PLACEMENT_EMPTY);
            loadFail(networkMeta, DraririaError.SERVER_SETTING_ERROR, parameters, false);
            return;
        }

        // An ad already held is reported straight away, and the waiter is stopped first so no
        // timeout follows the success.
        if (isLoaded(networkMeta)) {
            destroyLoadEventWaiter();
            mMediationRewardedVideoAdListener.onAdLoaded(networkMeta);
        } else {

            String placementId = networkMeta.getServerParameters().get(getPlacementIdKey());
            // A non-empty queue means a reload is already running. A reload of this placement
            // answers through the listener set here instead of a second network load. A reload of
            // another placement keeps its listener, and this load waits in the queue behind it.
            if (mLoadQueue.isEmpty() || placementId.equals(mLoadQueue.peek())) {
                mForwarder.setLoadAdapterListener(createLoadListener(networkMeta));
                if (mLoadQueue.isEmpty()) {
                    loadPlacement(networkMeta);
                }
            } else {
                // Example: the queue is [A], and loads for B arrive twice, so the queue becomes
                // [A, B] and mLoadQueueMetas[B] holds the second meta.
                if (!mLoadQueue.contains(placementId))
                    mLoadQueue.add(placementId);
                mLoadQueueMetas.put(placementId, networkMeta);
            }
        }
    }

    @Override
    public void loadAdCancel(UnitInfo.NetworkMeta networkMeta) {

    }

    /**
     * The placement id is read once here, so every callback stores and polls under the placement
     * of this meta even if the forwarder is reused.
     */
    protected MediationEventForwardInterface.onLoadListener createLoadListener(final UnitInfo.NetworkMeta networkMeta) {

        final String placementId = networkMeta.getServerParameters().get(getPlacementIdKey());

        return new MediationEventForwardInterface.onLoadListener<RV>() {
            @Override
            public void onFailedLoad(DraririaError errorCode, Bundle bundle) {
                loadFail(networkMeta, errorCode, bundle, true);
            }

            @Override
            public void onSuccessBidLoad(RV loadedRV, HashMap<String, Object> bidParameters) {
                // Bidding info is stored on the meta before the ad, so listeners see it when
                // onAdLoaded fires.
                networkMeta.setBiddingInfo(bidParameters);
                onSuccessLoad(loadedRV);
            }

            @Override
            public void onSuccessLoad(RV loadedRV) {
                // The ad is stored before the isLoaded check, which can then find it.
                mRewardVideoMap.put(placementId, loadedRV);
                onSuccessLoad();
            }

            @Override
            public void onSuccessLoad() {
                // A success callback whose ad isLoaded does not confirm is turned into a
                // MEDIATION_ERROR failure, which also drops the stored entry.
                if (isLoaded(networkMeta)) {
                    destroyLoadEventWaiter();
                    mMediationRewardedVideoAdListener.onAdLoaded(networkMeta);
                    // If another placement was queued while this one loaded, its load is started.
                    pollLoadQueue(placementId);
                } else {
                    Bundle subParameter = new Bundle();
                    subParameter.putString(PARAM_KEY_DESC, DraririaDescription.LOAD_FAILED);
                    subParameter.putInt(PARAM_KEY_RESULT, DraririaNetworkResult.RESULT_COMMON_FAIL);
                    onFailedLoad(DraririaError.MEDIATION_ERROR, subParameter);
                }
            }
        };
    }

    /**
     * Shared by init failure, empty placement, network failure and timeout.
     */
    protected void loadFail(UnitInfo.NetworkMeta networkMeta, DraririaError errorCode, Bundle bundle, Boolean isInitSDK) {

        String placementId = networkMeta.getServerParameters().get(getPlacementIdKey());
        // The waiter is stopped first so a pending timeout does not report a second failure.
        destroyLoadEventWaiter();
        mMediationRewardedVideoAdListener.onAdFailedToLoad(networkMeta, errorCode, bundle);
        // Polling before the map removal starts the next queued placement's load; queue entries
        // are unique, so that placement is never this one.
        pollLoadQueue(placementId);
        mRewardVideoMap.remove(placementId);
    }

    /**
     * Polls the head of the queue if it is the placement whose load has ended, and starts the load
     * of the placement queued next, with its own listener and meta.
     */
    private void pollLoadQueue(String placementId) {
        // A placement that is not at the head did not come from the queue, for example a load
        // started while the queue was empty, so nothing is polled. Example: the queue is [A, B]
        // and A ends; A is polled and B loads with the meta from mLoadQueueMetas.
        if (placementId == null || !placementId.equals(mLoadQueue.peek())) {
            return;
        }
        mLoadQueue.poll();
        String nextPlacementId = mLoadQueue.peek();
        if (nextPlacementId != null) {
            UnitInfo.NetworkMeta nextMeta = mLoadQueueMetas.get(nextPlacementId);
            // B's listener replaces A's on the forwarder before its load starts.
            mForwarder.setLoadAdapterListener(createLoadListener(nextMeta));
            loadPlacement(nextMeta);
        }
    }

    /**
     * Called after an ad closes, so the placement has a fresh ad for the next show.
     */
    protected void reloadAd(UnitInfo.NetworkMeta networkMeta) {

        // Offerwall rewarded-video units are not reloaded.
        if (networkMeta.isOfferwallRVUnit()) {
            return;
        }

        try {
            String placementId = networkMeta.getServerParameters().get(getPlacementIdKey());
            // With a load already running, the placement only joins the queue and loads when
            // earlier entries finish.
            if (mLoadQueue.isEmpty()) {
                // The reload answers through its own listener, so its ad is kept under its own
                // placement.
                mForwarder.setLoadAdapterListener(createLoadListener(networkMeta));
                loadPlacement(networkMeta);
            }
            // Adding the placement after its load starts puts it at the head, so its result polls
            // it and starts the next entry.
            if (!mLoadQueue.contains(placementId)) {
                mLoadQueue.add(placementId);
                mLoadQueueMetas.put(placementId, networkMeta);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setDraririaTraceId(String draririaTraceId) {
        this.mDraririaTraceId = draririaTraceId;
    }

    //showAd

    @Override
    public void showVideo(final String unitId, final UnitInfo.NetworkMeta networkMeta) {

        // The show listener and unit id are set on the forwarder before showPlacement, so events
        // raised during the show go to this unit.
        mForwarder.setShowAdapterListener(createShowListener(unitId, networkMeta));
        mForwarder.setUnitId(unitId);

        final String placementId = networkMeta.getServerParameters().get(getPlacementIdKey());
        // Read before the isLoaded check because the entry is removed before showPlacement.
        RV rewardedVideo = mRewardVideoMap.get(placementId);

        if (isLoaded(networkMeta)) {
            // Removed before showing so one ad cannot be shown twice and a reload can store a new
            // one.
            mRewardVideoMap.remove(placementId);
            showPlacement(rewardedVideo, unitId, networkMeta);

        } else {
            // Nothing is shown when isLoaded fails, and the failure goes through showFail with
            // MEDIATION_ERROR.
            Bundle subParameter = new Bundle();
            subParameter.putString(PARAM_KEY_DESC, DraririaDescription.NOT_LOADED_ITEM);
            showFail(unitId, networkMeta, DraririaError.MEDIATION_ERROR, subParameter);
        }
    }

    /**
     * Each show gets a listener bound to its unit id and meta.
     */
    protected MediationEventForwardInterface.onShowListener createShowListener(final String unitId, final UnitInfo.NetworkMeta networkMeta) {
        return new MediationEventForwardInterface.onShowListener() {
            @Override
            public void onAdOpened() {
                // Opening and show failure both drop any stored ad for the placement.
                mRewardVideoMap.remove(networkMeta.getServerParameters().get(getPlacementIdKey()));
                mMediationRewardedVideoAdListener.onAdOpened(unitId, networkMeta);
            }

            @Override
            public void onAdShowFailed(DraririaError errorCode, Bundle bundle) {
                mRewardVideoMap.remove(networkMeta.getServerParameters().get(getPlacementIdKey()));
                showFail(unitId, networkMeta, errorCode, bundle);
            }

            @Override
            public void onAdClick() {
                mMediationRewardedVideoAdListener.onClicked(unitId, networkMeta);

            }

            @Override
            public void onAdClosed() {
                mMediationRewardedVideoAdListener.onAdClosed(unitId, networkMeta);
                // The close is reported before the reload starts.
                reloadAd(networkMeta);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                mMediationRewardedVideoAdListener.onRewarded(unitId, networkMeta, rewardItem);
            }
        };
    }

    /**
     * Adds network version, name, trace id and placement id to the given bundle, changing the
     * caller's bundle, before the failure is passed on.
     */
    private void showFail(String unitId, UnitInfo.NetworkMeta networkMeta, DraririaError errorCode, Bundle bundle) {

        bundle.putString(PARAM_KEY_NETWORK_VERSION, getVersionName());
        bundle.putString(PARAM_KEY_NETWORK, getName());
        bundle.putString(PARAM_KEY_TRACE_ID, networkMeta.getDraririaTraceId());
        bundle.putString(PARAM_KEY_PLACEMENT_ID, networkMeta.getServerParameters().get(getPlacementIdKey()));
        mMediationRewardedVideoAdListener.onAdFailedToShow(unitId, networkMeta, errorCode, bundle);
    }


    protected void startLoadEventWaiter(UnitInfo.NetworkMeta networkMeta) {
        if (mLoadEventWaiter == null) {
            mLoadEventWaiter = new LoadEventWaiter(this);
        }
        // The meta is replaced even while a timeout is pending, so that timeout then reports for
        // the latest load.
        mLoadEventWaiter.setNetworkMeta(networkMeta);
        // Posts a timeout only when none is pending; a second load within the window shares the
        // first deadline.
        mLoadEventWaiter.startLoadWaiter();
    }

    /**
     * Cancels any pending timeout; it does nothing if no load has started.
     */
    protected void destroyLoadEventWaiter() {
        if (mLoadEventWaiter != null) {
            mLoadEventWaiter.destroy();
        }
    }

    // Reports a timeout if the network neither initialises nor loads within mNetworkTimeout ms.
    private class LoadEventWaiter {
        private final AbsMediationRewardedVideoAdAdapter mAdapter;
        private UnitInfo.NetworkMeta mNetworkMeta;
        private final Handler mHandler;
        private boolean isWaiting = false;


        /**
         * mActivity must already be set, so initialize must come before the first load.
         */
        public LoadEventWaiter(AbsMediationRewardedVideoAdAdapter adapter) {
            mAdapter = adapter;
            mHandler = new Handler(mActivity.getMainLooper());
        }

        public void destroy() {
            // A null token removes every callback and message of this Handler, here the one
            // pending timeout.
            mHandler.removeCallbacksAndMessages(null);
            isWaiting = false;
        }

        public void setNetworkMeta(UnitInfo.NetworkMeta networkMeta) {
            mNetworkMeta = networkMeta;
        }

        public void startLoadWaiter() {

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // At the deadline an ad that loaded without a callback is still reported as
                    // loaded and polled; otherwise a timeout failure goes out, preceded by an init
                    // failure if the SDK is still not initialized.
                    if (isSDKInitialized()) {
                        if (isLoaded(mNetworkMeta)) {
                            destroyLoadEventWaiter();
                            mMediationRewardedVideoAdListener.onAdLoaded(mNetworkMeta);
                            pollLoadQueue(mNetworkMeta.getServerParameters().get(getPlacementIdKey()));
                        } else {
                            // Each branch clears isWaiting through destroy, so the next load can
                            // post a new timeout.
                            destroy();
                            Bundle parameter = new Bundle();
                            parameter.putInt(PARAM_KEY_NETWORK_TIMEOUT, mNetworkTimeout);
                            parameter.putString(PARAM_KEY_DESC, DraririaDescription.NETWORK_TIME_OUT);
                            parameter.putInt(PARAM_KEY_RESULT, DraririaNetworkResult.RESULT_TIME_OUT);
                            loadFail(mNetworkMeta, DraririaError.MEDIATION_ERROR, parameter, false);
                        }
                    } else {
                        destroy();
                        mMediationRewardedVideoAdListener.onInitializationFailed(mAdapter, DraririaError.SERVER_SETTING_ERROR, mNetworkMeta);
                        Bundle parameter = new Bundle();
                        parameter.putInt(PARAM_KEY_NETWORK_TIMEOUT, mNetworkTimeout);
                        parameter.putString(PARAM_KEY_DESC, DraririaDescription.NETWORK_TIME_OUT);
                        parameter.putInt(PARAM_KEY_RESULT, DraririaNetworkResult.RESULT_TIME_OUT);
                        loadFail(mNetworkMeta, DraririaError.MEDIATION_ERROR, parameter, false);
                    }
                }
            };
            // isWaiting is set even when nothing is posted; only destroy clears it.
            if (!isWaiting) {
                mHandler.postDelayed(runnable, mNetworkTimeout);
            }
            isWaiting = true;

        }
    }
}
