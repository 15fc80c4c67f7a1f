/*
 * load posts a reset to the main thread, waits for the advertising id, then fetchInterstitialInfo
 * requests the unit's info. validateInterstitialInfo either reports a failure or yields the
 * waterfall, which fills instanceQueue, and loadNextInstance drives the queue head. Adapter
 * callbacks advance or end the waterfall, and show later asks loadedInstance's adapter to display
 * it. loading and unitId together mark which load is current, so every late callback is dropped by
 * comparing them. Only listener assignment and show's check use lock.
 */
package interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.fendabex.drariria.DraririaDescription;
import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.core.model.InterstitialInfo;
import com.fendabex.drariria.core.network.AnalyticsReporter;
import com.fendabex.drariria.interstitial.InterstitialAd;
import com.fendabex.drariria.interstitial.InterstitialAdListener;
import com.fendabex.drariria.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.drariria.mediation.interstitial.MediationInterstitialAdListener;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import drariria.facade.AdapterInfo;
import drariria.facade.DraririaSdk;
import logging.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads one interstitial unit at a time. The unit's instances are tried in the server's order,
 * one in flight at a time, each through the adapter AdapterInfo finds for its network, until one
 * loads. That one is shown once. Adapter events reach the app listener on the main thread.
 */
public class InterstitialAdImpl implements InterstitialAd, MediationInterstitialAdListener {

    /**
     * NETWORK_GROUP is sent with the info request; the two keys are added to every adapter's
     * server parameters.
     */
    private static final String NETWORK_GROUP = "NETWORK-V3";
    private static final String KEY_CHILD_YN = "child_yn";
    private static final String KEY_UNIT_ID = "unitId";

    private final Activity activity;
    private final Handler handler;
    private final Object lock = new Object();
    private InterstitialAdListener listener;

    /**
     * One adapter per network name, kept for the life of this object; isLoaded and showAd look up
     * loadedInstance's adapter here.
     */
    private final Map<String, MediationInterstitialAdAdapter> adapters = new HashMap<>();
    /**
     * The head is the instance in flight. It is polled when it fails.
     */
    private final Queue<InterstitialInfo.InstanceMeta> instanceQueue = new LinkedList<>();
    /**
     * unitId is the unit of the last load. loadedInstance is the instance ready to show; it is
     * cleared when a new load starts and when the ad opens, so one load is shown once.
     */
    private String unitId = "";
    private InterstitialInfo.InstanceMeta loadedInstance;
    /**
     * loading is true from a load until it succeeds or fails. showing is true from showAd until
     * the ad closes or fails to show.
     */
    private boolean loading;
    private boolean showing;

    public InterstitialAdImpl(Activity activity) {
        this.activity = activity;
        // Bound to the activity's main looper; the load reset, showAd, the adapter load calls and
        // the listener calls all run through it.
        this.handler = new Handler(activity.getMainLooper());
    }

    @Override
    public void setInterstitialAdListener(InterstitialAdListener listener) {
        synchronized (lock) {
            this.listener = listener;
        }
    }

    /**
     * A load replaces the one in flight; late results of the old one are ignored.
     */
    @Override
    public void load(final String unitId) {
        Logger.debug("input.interstitial.load : " + unitId);

        // Example: load("A") then load("B") before A's info returns. B's reset sets unitId to "B",
        // so A's callbacks find a different unitId and return early.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = true;
                InterstitialAdImpl.this.unitId = unitId;
                loadedInstance = null;
                instanceQueue.clear();

                // The info request carries the advertising id, so it waits for it.
                DraririaSdk.getInstance().resolveAdvertisingId(new AnalyticsReporter.AdvertisingIdListener() {
                    @Override
                    public void onReady() {
                        fetchInterstitialInfo(unitId);
                    }
                });
            }
        });
    }

    @Override
    public boolean isLoaded(String unitId) {
        // False while loading, before any load succeeded, after the ad opened, or when asked about
        // another unit; otherwise the cached adapter decides.
        if (loading || loadedInstance == null || !this.unitId.equals(unitId)) {
            return false;
        }

        MediationInterstitialAdAdapter adapter = adapters.get(loadedInstance.getNetworkName());
        return adapter != null && adapter.isLoadedInterstitial(loadedInstance);
    }

    /**
     * Returns false only while a show is running. True means the show was queued, not that an ad
     * opened.
     */
    @Override
    public boolean show() {
        Logger.debug("input.interstitial.show");

        synchronized (lock) {
            if (showing) {
                return false;
            }

            // If nothing is loaded by the time this runs, showAd reports SHOW_CALLED_BEFORE_LOAD.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showAd();
                }
            });
        }
        return true;
    }

    private void fetchInterstitialInfo(final String unitId) {
        // A newer load has taken over.
        if (!loading || !unitId.equals(this.unitId)) {
            return;
        }

        String userId = DraririaSdk.getInstance().getEncodedFullUserId(unitId);
        Call<InterstitialInfo> call = AnalyticsReporter.getApi().getIntersitialInfo(
                unitId,
                NETWORK_GROUP,
                DraririaSdk.getInstance().getChildYn(),
                userId
        );
        AnalyticsReporter.getInstance().enqueue(call, new Callback<InterstitialInfo>() {
            @Override
            public void onResponse(Call<InterstitialInfo> call, Response<InterstitialInfo> response) {
                // The same guard as before the request, because another load may have started
                // while the request was in flight.
                if (!loading || !unitId.equals(InterstitialAdImpl.this.unitId)) {
                    return;
                }

                InterstitialInfo info = validateInterstitialInfo(unitId, response);
                if (info == null) {
                    return;
                }

                // Queue order is the server's waterfall order, and the head is tried first.
                instanceQueue.addAll(info.getWaterfallInstances());
                loadNextInstance();
            }

            @Override
            public void onFailure(Call<InterstitialInfo> call, Throwable t) {
                if (!loading || !unitId.equals(InterstitialAdImpl.this.unitId)) {
                    return;
                }

                Logger.info("Fail to query InterstitialInfo : " + t);
                // A transport failure ends the load with NETWORK_ERROR; there is no retry.
                notifyLoadFailed(unitId, DraririaError.NETWORK_ERROR);
            }
        });
    }

    /**
     * Checks in the same order as the rewarded video's unit info; the first failure is reported
     * and null returned.
     */
    private InterstitialInfo validateInterstitialInfo(String unitId, Response<InterstitialInfo> response) {
        // Checked before isSuccessful because a 401 is also unsuccessful; both paths report
        // INTERNAL_ERROR, and only the logged description differs.
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Logger.info("interstitial " + DraririaDescription.UNIT_INFO_CLIENT_ERROR);
            notifyLoadFailed(unitId, DraririaError.INTERNAL_ERROR);
            return null;
        }

        if (!response.isSuccessful() || response.body() == null) {
            Logger.info("interstitial " + DraririaDescription.UNIT_INFO_SERVER_ERROR + " : " + response.code());
            notifyLoadFailed(unitId, DraririaError.INTERNAL_ERROR);
            return null;
        }

        InterstitialInfo info = response.body();

        if (!info.isActive()) {
            Logger.info("interstitial " + DraririaDescription.UNIT_INFO_INACTIVE);
            notifyLoadFailed(unitId, DraririaError.SERVER_SETTING_ERROR);
            return null;
        }

        if (!info.isLive()) {
            Logger.info("interstitial " + DraririaDescription.UNIT_INFO_IS_NOT_LIVE);
            notifyLoadFailed(unitId, DraririaError.SERVER_SETTING_ERROR);
            return null;
        }

        if (info.getWaterfallInstances() == null || info.getWaterfallInstances().isEmpty()) {
            Logger.info("interstitial " + DraririaDescription.NO_FILL);
            // The no-fill error carries the info's trace id.
            notifyLoadFailed(unitId, new DraririaError.Builder()
                    .xb3TraceId(info.getXb3TraceId())
                    .build(DraririaError.NO_FILL));
            return null;
        }

        return info;
    }

    /**
     * Loads the queue head, skipping instances whose adapter cannot be found. An empty queue
     * ends the load as failed.
     */
    private void loadNextInstance() {
        // peek, not poll: the instance stays at the head while in flight, so onAdLoaded and
        // onAdFailedToLoad can compare against it.
        final InterstitialInfo.InstanceMeta instance = instanceQueue.peek();
        if (instance == null) {
            Logger.info("interstitial " + DraririaDescription.NO_MORE_ITEM + " : " + unitId);
            notifyLoadFailed(unitId, DraririaError.MEDIATION_ERROR);
            return;
        }

        final MediationInterstitialAdAdapter adapter = findAdapter(instance.getNetworkName());
        // Each skip removes one instance, so the recursion depth is bounded by the queue length.
        // If no adapter is found for any instance, the load ends with MEDIATION_ERROR.
        if (adapter == null) {
            instanceQueue.poll();
            loadNextInstance();
            return;
        }

        Bundle serverParameters = new Bundle();
        for (Map.Entry<String, String> entry : instance.getServerParameters().entrySet()) {
            serverParameters.putString(entry.getKey(), entry.getValue());
        }
        // Put after the server's entries, so these two keys override any server parameter of the
        // same name.
        serverParameters.putString(KEY_CHILD_YN, DraririaSdk.getInstance().getChildYn());
        serverParameters.putString(KEY_UNIT_ID, unitId);

        // Run before every load, so the adapter always has the current child setting.
        adapter.initializeInterstitial(activity, this, serverParameters);
        instance.setPlacementIdKey(adapter.getInterstitialPlacementId());
        adapter.setDraririaTraceId(instance.getDraririaTraceId());

        // Posted so the adapter starts after the current callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.loadInterstitial(instance);
            }
        });
    }

    /**
     * A successful load of the adapter class is cached. A failure is logged, not cached, and
     * returns null, so a later instance of the same network tries again. Catching Throwable makes
     * an adapter class that cannot be loaded skip only that instance.
     */
    private MediationInterstitialAdAdapter findAdapter(String networkName) {
        MediationInterstitialAdAdapter adapter = adapters.get(networkName);
        if (adapter == null) {
            try {
                adapter = (MediationInterstitialAdAdapter) AdapterInfo.loadAdapter(getClass().getClassLoader(), networkName);
                adapters.put(networkName, adapter);
            } catch (Throwable e) {
                Logger.warn("Drariria interstitial adapter load failed : " + networkName + ", Throwable : " + e);
            }
        }
        return adapter;
    }

    private void showAd() {
        // Read on the main thread when the post runs, not when show was called.
        final InterstitialInfo.InstanceMeta instance = loadedInstance;
        if (instance == null) {
            notifyShowFailed(unitId, DraririaError.SHOW_CALLED_BEFORE_LOAD);
            return;
        }

        // Set before the adapter call; onAdClosed or onAdFailedToShow clears it, and
        // loadedInstance is cleared later by onAdOpened.
        showing = true;
        adapters.get(instance.getNetworkName()).showInterstitial(instance.getPlacementId(), instance);
    }

    /**
     * Sent once per opened ad, from onAdOpened.
     */
    private void sendInterstitialStatsView(String unitId, InterstitialInfo.InstanceMeta instance) {
        String userId = DraririaSdk.getInstance().getEncodedFullUserId(unitId);
        Call<Void> call = AnalyticsReporter.getApi().postInterstitialStatsView(
                unitId,
                instance.getNetworkName(),
                userId,
                instance.getDraririaTraceId()
        );

        // The result is ignored.
        AnalyticsReporter.getInstance().enqueue(call, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    /*
     * MediationInterstitialAdListener methods
     */
    @Override
    public void onInitializationSucceeded(MediationInterstitialAdAdapter adapter, InterstitialInfo.InstanceMeta adInstance) {
        // Only logged; the load still waits for onAdLoaded or onAdFailedToLoad.
        Logger.info("interstitial onInitializationSucceeded: " + adapter.getName());
    }

    @Override
    public void onInitializationFailed(MediationInterstitialAdAdapter adapter, DraririaError error, InterstitialInfo.InstanceMeta adInstance) {
        Logger.error("interstitial onInitializationFailed: " + adapter.getName() + ", error: " + error);
        // Routed through onAdFailedToLoad with an empty bundle, so the same head check and advance
        // apply.
        onAdFailedToLoad(adInstance, error, new Bundle());
    }

    @Override
    public void onAdLoaded(InterstitialInfo.InstanceMeta adInstance) {
        // Only the instance in flight counts.
        if (!loading || adInstance != instanceQueue.peek()) {
            return;
        }

        // Clearing the queue drops the untried instances, so any later callback from them fails
        // the head check.
        loading = false;
        instanceQueue.clear();
        loadedInstance = adInstance;

        // Captured now, so a later load that changes unitId does not change what the listener is
        // told.
        final String loadedUnitId = unitId;
        post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("output.onInterstitialAdLoaded : " + loadedUnitId);
                listener.onInterstitialAdLoaded(loadedUnitId);
            }
        });
    }

    @Override
    public void onAdFailedToLoad(InterstitialInfo.InstanceMeta adInstance, DraririaError error, Bundle bundle) {
        // A failure from an instance that is no longer the head, or after the load ended, is
        // ignored.
        if (!loading || adInstance != instanceQueue.peek()) {
            return;
        }

        Logger.info("interstitial onAdFailedToLoad: " + adInstance.getInstanceName() + ", error: " + error + ", " + bundle);
        // Example: with queue [a, b, c], a fails and b is tried next; if b and c also fail, the
        // empty queue ends the load with MEDIATION_ERROR.
        instanceQueue.poll();
        loadNextInstance();
    }

    @Override
    public void onAdOpened(InterstitialInfo.InstanceMeta adInstance) {
        // Cleared at open, so isLoaded turns false, and a further show reports
        // SHOW_CALLED_BEFORE_LOAD until the next load.
        loadedInstance = null;
        final String shownUnitId = unitId;
        sendInterstitialStatsView(shownUnitId, adInstance);

        post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("output.onInterstitialAdOpened : " + shownUnitId);
                listener.onInterstitialAdOpened(shownUnitId);
            }
        });
    }

    @Override
    public void onAdFailedToShow(InterstitialInfo.InstanceMeta adInstance, DraririaError error, Bundle bundle) {
        Logger.info("interstitial onAdFailedToShow: " + error + ", " + bundle);
        // Reported with the current unitId; notifyShowFailed also clears showing, so show accepts
        // again.
        notifyShowFailed(unitId, error);
    }

    @Override
    public void onAdClosed(InterstitialInfo.InstanceMeta adInstance) {
        // Clearing this lets show accept a new request.
        showing = false;
        final String shownUnitId = unitId;

        post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("output.onInterstitialAdClosed : " + shownUnitId);
                listener.onInterstitialAdClosed(shownUnitId);
            }
        });
    }

    private void notifyLoadFailed(final String unitId, final DraririaError error) {
        // Ending the load here makes every later adapter callback for it fail the loading check.
        loading = false;
        instanceQueue.clear();

        post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("output.onInterstitialAdFailedToLoad : " + unitId + ", " + error);
                listener.onInterstitialAdFailedToLoad(unitId, error);
            }
        });
    }

    private void notifyShowFailed(final String unitId, final DraririaError error) {
        showing = false;

        post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("output.onInterstitialAdFailedToShow : " + unitId + ", " + error);
                listener.onInterstitialAdFailedToShow(unitId, error);
            }
        });
    }

    /**
     * Posts a listener call to the main thread; nothing is posted while no listener is set.
     */
    private void post(Runnable runnable) {
        // An event raised while no listener is set is dropped, not kept for a listener set later.
        if (listener != null) {
            handler.post(runnable);
        }
    }
}
