/*
 * Mediates rewarded video ads across ad network adapters for one host activity. A load fetches
 * media info once and the unit's instance lists from the server, tries waterfall instances one at
 * a time with bidding instances after them, and keeps filled instances in a show list. Control
 * passes through LoadTask, LoadCallback, FetchTask and UnitInfoCallback before loadNextAd starts
 * the first network. Adapter callbacks then advance the queues until notifyAdLoaded,
 * notifyLoadFailed, notifyNoFill or the timeout runnable ends the load. Offerwall rewarded units
 * fill biddingList instead of waterfallList, and their listener callbacks are withheld outside
 * offerwall mode.
 */
package mediation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.fendabex.drariria.DraririaDescription;
import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.DraririaNetworkResult;
import com.fendabex.drariria.core.model.MediaInfo;
import com.fendabex.drariria.core.model.OfferwallRewardedVideoUnitInfo;
import com.fendabex.drariria.core.model.UnitInfo;
import com.fendabex.drariria.core.model.adv.OfferwallRVInfo;
import com.fendabex.drariria.core.model.adv.OfferwallUnitInfo;
import com.fendabex.drariria.core.network.AnalyticsReporter;
import com.fendabex.drariria.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.drariria.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.drariria.mediation.reward.IMediationRewardedVideoAdAdapter;
import com.fendabex.drariria.mediation.reward.IMediationRewardedVideoAdListener;
import com.fendabex.drariria.reward.RewardItem;
import com.fendabex.drariria.reward.RewardedVideoAd;
import com.fendabex.drariria.reward.RewardedVideoAdListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import drariria.facade.AdapterInfo;
import drariria.facade.DraririaSdk;
import drariria.facade.VersionChecker;
import analytics.ReportQueue;
import preload.SdkPreloader;
import logging.Logger;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance serves one host activity: its handler uses that activity's main looper, and its
 * lifecycle hook destroys adapters when an activity of that class goes away.
 */
public class RewardedVideoMediator implements RewardedVideoAd, IMediationRewardedVideoAdListener
{
    //////////////////////////////////////////////////////////////////////
    // MODEL

    private final Activity activity;

    /**
     * Holds the unit info of the load in progress, for waterfall and offerwall units alike. Its
     * xb3 trace id is compared with each network callback's id, so results from an earlier load
     * are dropped.
     */
    UnitInfo unitInfo;

    /**
     * Fetched on the first load and reused by every later one. Its network map decides which
     * instances can be loaded and which adapters are created.
     */
    MediaInfo mediaInfo;

    /**
     * Body of the last offerwall unit info response. It supplies the reward unit, amount and token
     * when an offerwall unit pays a reward.
     */
    private OfferwallRewardedVideoUnitInfo offerwallUnitInfo;

    /**
     * When set, it decides which unit id counts as the offerwall unit, and showOfferwallIfReady
     * reads its use flag.
     */
    private OfferwallUnitInfo.RVConfig offerwallConfig;
    /**
     * Unit info of the last non-offerwall load. It supplies the reward settings and the trace id
     * used in show failure reports.
     */
    private UnitInfo networkUnitInfo;
    /**
     * Set when the timeout ends a load by accepting fills that are already held. It is reset each
     * time the timer is armed and is reported as SHOW_IS_RESURRECTION on opens and rewards.
     */
    boolean isResurrection;
    /**
     * Sum of the current unit's waterfall and bidding instances. Load order numbers are counted
     * from it.
     */
    int totalInstanceCount;

    /**
     * True when the current unit has bidding instances. A failure or timeout then ends as loaded
     * if fills are held, later fills from timed-out instances are kept, and show order and show
     * retries change.
     */
    Boolean hasBidding = false;
    /**
     * Unit of the load in progress. It is cleared by a reward and by reset.
     */
    private String unitId = "";
    /**
     * Unit whose fills sit in waterfallList. isLoaded and showAd only answer for this unit outside
     * offerwall mode.
     */
    private String waterfallUnitId = "";
    /**
     * Unit to reload once the offerwall activity is destroyed. If empty, the unit of the first
     * waterfall fill is used.
     */
    private String pendingUnitId = "";
    /**
     * Set when a load ends as loaded and cleared by a new waterfall load or an opened waterfall
     * ad. Outside offerwall mode, showAd needs it.
     */
    private boolean waterfallReady;
    /**
     * loading and loadRequested are set together by loadAd and cleared together when a load ends.
     * Callbacks that arrive while both are false are ignored.
     */
    private boolean loading;
    private boolean loadRequested;
    /**
     * Set from showAd until an ad opens or a show fails. While it is set, loadAd returns without
     * any callback.
     */
    private boolean showPending;
    /**
     * Adapters created so far, keyed by adapter name. Instances of the admobdf network use the
     * entry under admob.
     */
    private final Map<String, AbsMediationRewardedVideoAdAdapter> adapters = new HashMap<>();
    /**
     * Instances still to try, in server order. The head is only peeked while it loads and is
     * polled when it fails, so the head stays the instance in flight.
     */
    final Queue<UnitInfo.NetworkMeta> biddingQueue = new ConcurrentLinkedQueue<>();
    final Queue<UnitInfo.NetworkMeta> waterfallQueue = new ConcurrentLinkedQueue<>();
    /**
     * Fills of a non-offerwall load, kept in fill order until pickNextNetwork sorts them in place.
     */
    private final ArrayList<UnitInfo.NetworkMeta> waterfallList = new ArrayList<>();
    /**
     * Set while a show runs. show() refuses another show until a close or a show failure clears
     * it.
     */
    private boolean showing;
    /**
     * Turned on by a non-null offerwall config and off when the offerwall activity is destroyed.
     * Outside this mode, offerwall results reach no listener.
     */
    private boolean offerwallMode = false;
    /**
     * Offerwall unit id kept from the last non-null config. isOfferwallUnit matches against it
     * while no config is set.
     */
    private String offerwallUnitId = "";
    /**
     * Fills of an offerwall load, whether bidding or waterfall instances. They are the show list
     * while offerwall mode is on.
     */
    private final ArrayList<UnitInfo.NetworkMeta> biddingList = new ArrayList<>();
    /**
     * Position in the sorted show list of the next ad to show. show() resets it to 0, and each
     * attempt in showFromList advances it.
     */
    private int showIndex;
    /**
     * Start of the current load in epoch milliseconds. Every loadTime in the reports is measured
     * from here.
     */
    private long loadStartTime;
    /**
     * Requests a reload when the offerwall activity is destroyed. Outside offerwall mode it also
     * makes notifyAdLoaded skip the listener once for a non-offerwall load.
     */
    private boolean reloadPending = false;
    /**
     * Raw offerwall response cached for readCachedUnitInfo. It is null until
     * fetchOfferwallUnitInfo gets an answer.
     */
    private Response<OfferwallRewardedVideoUnitInfo> offerwallResponse;
    /**
     * True while the load in progress is for the offerwall unit. It routes fills to biddingList
     * and selects that list in notifyAdLoaded.
     */
    private boolean offerwallRequest = false;
    /**
     * Replaced by the media info's value when the unit info arrives; 20 seconds applies until
     * then.
     */
    int loadTimeoutSeconds = 20;

    //////////////////////////////////////////////////////////////////////
    // CONTROLLER

    private RewardedVideoAdListener listener;
    /**
     * Listener saved by replaceListener so that a later replaceListener(null) can restore it.
     */
    private RewardedVideoAdListener pendingListener;
    /**
     * Main-looper handler. Load steps, adapter loads, the timeout and every listener callback run
     * through it.
     */
    final Handler handler;
    /**
     * Guards only the listener, offerwall callback and config assignments and the posting in load
     * and show. The load and show state is read and written without it.
     */
    private final Object lock = new Object();
    /**
     * Bundle keys passed to adapters inside their server parameters. These fields are public and
     * not final.
     */
    public static String KEY_UNIT_ID = "unitId";
    public static String KEY_NETWORK_TIMEOUT = "networkTimeout";
    public static String KEY_CHILD_YN = "child_yn";
    public static String KEY_PRICE_FLOOR = "priceFloor";
    public static String KEY_IS_CHILD_MEDIA = "isChildMedia";
    private int remainingCount;

    /**
     * eCPM of the last waterfall instance started. loadNextAd writes it as the price floor of the
     * next bidding instance.
     */
    private double lastEcpm = 0;
    /**
     * Lets initMaxAdapter run at most once for this mediator, because nothing sets it back to
     * true.
     */
    private boolean maxAllowed = true;

    /**
     * Load timeout handler
     */
    final Runnable loadTimeoutTask = new Runnable()
    {
        // Posted by UnitInfoCallback with the media info's timeout, and removed when a new load
        // starts or a new unit info arrives.
        @Override
        public void run()
        {
            // A load that already ended as loaded, failed or no fill has cleared these flags, so a
            // late timer does nothing.
            if (!loadRequested || !loading)
                return;

            // Offerwall loads keep their fills in biddingList and others in waterfallList. Any
            // fill plus a listener turns the timeout into a load success.
            if (isOfferwallUnit(unitId))
            {
                if (!biddingList.isEmpty() && listener != null)
                {
                    isResurrection = true;
                }
            }
            else
            {
                if (!waterfallList.isEmpty() && listener != null)
                {
                    isResurrection = true;
                }
            }

            if (isResurrection)
            {
                // Ends the load with the fills held so far, and the listener hears
                // onRewardedVideoAdLoaded as for a normal load.
                notifyAdLoaded(unitId);
                return;
            }

            // Otherwise the load fails with TIME_OUT, carrying the unit's trace id when unit info
            // is present. With no listener but held fills and hasBidding set, notifyLoadFailed
            // still ends it as loaded.
            Bundle data = new Bundle();
            data.putString("desc", DraririaDescription.getTimeOutDescription(loadTimeoutSeconds));

            DraririaError error = DraririaError.TIME_OUT;
            if (unitInfo != null)
            {
                error = new DraririaError.Builder()
                        .xb3TraceId(unitInfo.getXb3TraceId())
                        .build(DraririaError.TIME_OUT);
            }

            notifyLoadError(unitId, error, data);
        }
    };

    /**
     * RewardedVideoMediator constructor
     * @param activity activity instance
     */
    public RewardedVideoMediator(Activity activity)
    {
        this.activity = activity;
        // Every handler post from this class runs on the activity's main thread.
        this.handler = new Handler(activity.getMainLooper());

        Application application = activity.getApplication();
        // Registered on the application, so the hook sees the destruction of every activity in the
        // app, not only the host.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
            }

            @Override
            public void onActivityStarted(Activity activity)
            {
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
            }

            @Override
            public void onActivityStopped(Activity activity)
            {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onActivityDestroyed(Activity activity)
            {
                if (activity != null)
                {
                    try
                    {
                        // Closing the offerwall activity ends offerwall mode. If a reload was
                        // requested, it loads the pending unit, or else the unit of the first
                        // waterfall fill.
                        if (activity.getClass().getName().equals(AdvancedOfferwallActivity.class.getName())
                                && offerwallMode)
                        {
                            offerwallMode = false;

                            if (reloadPending)
                            {
                                if (TextUtils.isEmpty(pendingUnitId) && !waterfallList.isEmpty())
                                {
                                    pendingUnitId = waterfallList.get(0).getUnitName();
                                }

                                if (!TextUtils.isEmpty(pendingUnitId))
                                {
                                    load(pendingUnitId);
                                    // Safe to clear right away, because load only posts a task
                                    // that already holds the unit id.
                                    pendingUnitId = "";
                                }
                            }
                        }

                        // Matched by class name, so the destruction of any activity of the host's
                        // class calls onDestroy on every cached adapter. The adapters stay in the
                        // map.
                        if (activity.getClass().getName().equals(RewardedVideoMediator.this.activity.getClass().getName()))
                        {
                            destroyAdapters();
                        }
                    }
                    catch (Throwable t)
                    {
                        // Any failure while handling the destruction is logged and not rethrown
                        // into the lifecycle callback.
                        Logger.warn("Error occurred when call adapter.onDestroy : " + t);
                    }
                }
            }
        });

    }

    /**
     * @param unitId Ad block identification
     * @return return RV ad is ready if true
     */
    @Override
    public boolean isLoaded(String unitId)
    {
        // Empty or null unit ids are never loaded.
        if (TextUtils.isEmpty(unitId))
            return false;

        if (isOfferwallUnit(unitId))
        {
            // Offerwall units have their own answer, based on biddingList and the offerwall
            // request state.
            return isOfferwallLoaded(unitId);
        }

        // While any load runs, a waterfall unit reports not loaded, even if fills from an earlier
        // load are still listed.
        if (loadRequested)
            return false;

        // True only for the unit last loaded through the waterfall path, and only when at least
        // one of its fills is held.
        return waterfallUnitId.equals(unitId) && !waterfallList.isEmpty();
    }

    final boolean isOfferwallUnit(String unitId)
    {
        // An empty unit id is never treated as the offerwall unit.
        if (TextUtils.isEmpty(unitId))
        {
            return false;
        }

        // Without a config, this falls back to the id kept from an earlier config, because
        // setOfferwallConfig(null) leaves that id in place.
        if (offerwallConfig == null)
        {
            return !TextUtils.isEmpty(offerwallUnitId) && unitId.equals(offerwallUnitId);
        }

        // With a config present, only its rewarded video unit id counts.
        return unitId.equals(offerwallConfig.getRvUnitId());
    }

    /**
     * 광고 로드 요청을 전달 받음
     * @param unitId Ad block identification
     */
    @Override
    public void load(String unitId)
    {
        Logger.debug("input.load : " + unitId);

        try
        {
            // The rest of the load runs after this returns: LoadTask resolves the advertising id,
            // then LoadCallback calls loadAd.
            synchronized (lock)
            {
                this.handler.post(new LoadTask(this, unitId));
            }
        }
        catch (Throwable e)
        {
            // Only a failure to post the task lands here. notifyLoadFailed drops it unless a load
            // is already running.
            Bundle data = new Bundle();
            data.putString("desc", DraririaDescription.DRARIRIA_LOAD_EXCEPTION + e.getLocalizedMessage());
            notifyLoadError(unitId, DraririaError.INTERNAL_ERROR, data);
        }
    }

    /**
     * 다음 광고를 로드한다.
     * @param unitId Ad block identification
     */
    final void loadNextAd(String unitId)
    {
        // Takes the queue head without removing it. Waterfall instances go first, and bidding
        // instances only once the waterfall queue is empty.
        UnitInfo.NetworkMeta nextNetworkMeta = null;

        if (!waterfallQueue.isEmpty())
        {
            nextNetworkMeta = waterfallQueue.peek();
        }
        else if (!biddingQueue.isEmpty())
        {
            nextNetworkMeta = biddingQueue.peek();

            if (nextNetworkMeta != null)
            {
                try
                {
                    // The bidding instance's price floor is the eCPM of the last waterfall
                    // instance started. For example, lastEcpm 1.5 becomes the string "1.5"; any
                    // failure of the put is ignored.
                    nextNetworkMeta.getServerParameters().put(KEY_PRICE_FLOOR, java.lang.Double.toString(lastEcpm));
                }
                catch (Exception e) { }

                // Marks the instance as bidding so that its callbacks take the bidding branches
                // and get the bid info in reports.
                nextNetworkMeta.setIsBidding(true);
            }
        }

        if (nextNetworkMeta != null)
        {
            // The start timestamp stored here is reported later as networkTime.
            nextNetworkMeta.setElapsedTime(System.currentTimeMillis());
            // Read per instance, so a volume change between loads reaches the next network.
            nextNetworkMeta.setIsVolumeOff(DraririaSdk.getInstance().getVolumeOff());

            loadWithNetwork(unitId, nextNetworkMeta);
        }
        else
        {
            // Both queues are empty, so the load fails with NO_MORE_ITEM. When bidding is on and
            // something filled, notifyLoadFailed turns this into a success instead.
            Bundle data = new Bundle();
            data.putString("desc", DraririaDescription.NO_MORE_ITEM);

            DraririaError error = DraririaError.MEDIATION_ERROR;
            if (unitInfo != null)
            {
                error = new DraririaError.Builder()
                        .xb3TraceId(unitInfo.getXb3TraceId())
                        .build(DraririaError.MEDIATION_ERROR);
            }

            notifyLoadError(unitId, error, data);
        }

    }

    /**
     * call listener.onRewardedVideoAdClosed
     * @param unitId unit id
     */
    private void notifyAdClosed(String unitId)
    {
        // Cleared before the listener check, so a new show can start even if no listener is set.
        showing = false;

        // Offerwall units outside offerwall mode get no listener callback. The same rule holds for
        // open, reward and show failure.
        if (isOfferwallUnit(unitId) && !offerwallMode)
        {
            return;
        }

        if (listener != null)
        {
            // Posted so that the listener always runs on the main thread, whatever thread the
            // adapter called from.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Logger.debug("output.onRewardedVideoAdClosed : " + unitId);
                    listener.onRewardedVideoAdClosed(unitId);
                }
            });
        }
    }

    /*
     * IMediationRewardedVideoAdListener methods
     */
    @Override
    public void onAdClosed(String unitId, UnitInfo.NetworkMeta networkMeta)
    {
        // The adapter lookup only feeds the log line. Instances of the admobdf network are logged
        // under the admob adapter.
        IMediationRewardedVideoAdAdapter adapter = adapters.get(networkMeta.getNetworkName());

        if (networkMeta.getNetworkName().equals("admobdf"))
        {
            adapter = adapters.get("admob");
        }

        if (adapter != null)
        {
            Logger.info("onAdClosed: " + unitId + ", " + adapter.getName());
        }

        notifyAdClosed(unitId);
    }

    @Override
    public void onAdFailedToLoad(UnitInfo.NetworkMeta networkMeta, DraririaError adError, Bundle customData)
    {
        // Failures that arrive after the load has ended are ignored.
        if (!loadRequested && !loading)
            return;

        if (networkMeta == null)
        {
            // A null meta is treated as a failed waterfall head. The queue advances and nothing is
            // reported.
            waterfallQueue.poll();
            loadNextAd(unitId);
            return;
        }
        else
        {
            // Without an drariria trace id, the result is neither reported nor acted on, and the
            // queue does not advance.
            if (networkMeta.getDraririaTraceId() == null)
            {
                // Covered by the comment above.
                return;
            }

            // Reported as rvNetworkLoad with load order, instance count and start time. Bidding
            // failures add the bid info, with bid_network_revenue as a double and other entries as
            // strings, plus the parsed price floor.
            customData = fillMetaBundle(customData, networkMeta);
            remainingCount = waterfallQueue.size();

            customData.putInt("load_requestOrder", networkMeta.getLoadOrder());
            customData.putInt("load_totalInstanceCount", totalInstanceCount);
            customData.putLong("networkTime", networkMeta.getElapsedTime());
            if (networkMeta.isBidding())
            {
                if (networkMeta.getBiddingInfo() != null)
                {
                    for (Map.Entry<String, Object> item : networkMeta.getBiddingInfo().entrySet())
                    {
                        if (item.getKey().equals("bid_network_revenue"))
                        {
                            customData.putDouble(item.getKey(), (double)item.getValue());
                        }
                        else
                        {
                            customData.putString(item.getKey(), String.valueOf(item.getValue()));
                        }
                    }
                }
                if (networkMeta.getServerParameters() != null)
                {
                    String priceFloor = networkMeta.getServerParameters().get(KEY_PRICE_FLOOR);
                    if (priceFloor != null)
                    {
                        customData.putDouble("priceFloor", java.lang.Double.parseDouble(priceFloor));
                    }
                }
            }

            ReportQueue.getInstance().enqueueReport("rvNetworkLoad", customData);
        }

        if (unitInfo != null)
        {
            // A failure tagged with another trace id belongs to an earlier load. It is reported
            // but does not move the queues.
            if (!networkMeta.getXb3TraceId().equals(unitInfo.getXb3TraceId()))
            {
                return;
            }
        }

        // An instance already marked timed out was passed over before, so its later failure
        // changes nothing. A first time-out result marks the instance and the load moves on.
        if (networkMeta.isTimeout())
        {
            return;
        }
        else if (customData.getInt("result") == DraririaNetworkResult.RESULT_TIME_OUT)
        {
            networkMeta.setTimeout(true);
        }

        if (networkMeta.isBidding())
        {
            // The failed bidding head is removed. If nothing has filled yet, the next instance is
            // tried; otherwise both queues are emptied and the load ends with what is held.
            biddingQueue.poll();

            // Which list counts depends on whether the instance belongs to the offerwall unit.
            boolean noBiddingAd = isOfferwallUnit(networkMeta.getUnitName())
                    ? biddingList.isEmpty()
                    : waterfallList.isEmpty();

            if (noBiddingAd)
            {
                loadNextAd(networkMeta.getUnitName());
            }
            else
            {
                waterfallQueue.clear();
                biddingQueue.clear();
                notifyAdLoaded(networkMeta.getUnitName());
            }
        }
        else
        {
            // A failed waterfall instance is dropped and the next one is tried.
            waterfallQueue.poll();
            loadNextAd(networkMeta.getUnitName());
        }
    }


    /*
     * report the network show failure and try the next loaded network when possible
     */
    @Override
    public void onAdFailedToShow(String unitId, UnitInfo.NetworkMeta networkMeta, DraririaError adError, Bundle customData)
    {
        // Adds the show position and the size of the active list, chosen by offerwall mode, before
        // the shared meta fields.
        customData.putInt("show_requestOrder", showIndex);
        customData.putInt("show_totalInstanceCount", offerwallMode ? biddingList.size() : waterfallList.size());
        customData.putBoolean("isBidding", networkMeta.isBidding());

        customData = fillMetaBundle(customData, networkMeta);

        // Bid info and price floor are added only for bidding instances that carry bid info.
        if (networkMeta.isBidding() && networkMeta.getBiddingInfo() != null)
        {
            String priceFloor = networkMeta.getServerParameters().get(KEY_PRICE_FLOOR);
            if (priceFloor != null)
            {
                customData.putDouble("priceFloor", Double.parseDouble(priceFloor));
            }

            for (Map.Entry<String, Object> item : networkMeta.getBiddingInfo().entrySet())
            {
                if (item.getKey().equals("bid_network_revenue"))
                {
                    customData.putDouble(item.getKey(), (double)item.getValue());
                }
                else
                {
                    customData.putString(item.getKey(), String.valueOf(item.getValue()));
                }
            }
        }

        // Reported as rvNetworkShowFail whether or not a retry follows.
        ReportQueue.getInstance().enqueueReport("rvNetworkShowFail", customData);

        // Only a bidding instance's show failure moves on to the next entry. showIndex already
        // points past the failed one: with a list of 3, a failure at index 0 leaves showIndex at
        // 1, which is below 3, so showAd tries entry 1.
        if (hasBidding && networkMeta.isBidding())
        {
            if (offerwallMode && !biddingList.isEmpty() && biddingList.size() > showIndex)
            {
                showAd();
                return;
            }
            else if (!offerwallMode && !waterfallList.isEmpty() && waterfallList.size() > showIndex)
            {
                showAd();
                return;
            }
        }

        // No entry is left to try, or the failed instance was not bidding, so the whole show
        // fails.
        notifyShowFailed(unitId, DraririaError.MEDIATION_ERROR, customData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAdLoaded(Bundle customData)
    {
        // Adapter-built load reports are forwarded as they are.
        if (customData != null)
        {
            ReportQueue.getInstance().enqueueReport("rvNetworkLoad", customData);
        }
    }

    /*
     * simple method for call onRewardedVideoAdLoaded
     */
    @Override
    public void onAdLoaded(UnitInfo.NetworkMeta networkMeta)
    {
        // Fills for a unit other than the one loading are ignored. While unitId is empty, every
        // unit passes.
        if (!TextUtils.isEmpty(unitId) && !unitId.equals(networkMeta.getUnitName()))
        {
            return;
        }

        // Fills that arrive after the load has ended are dropped.
        if (!loadRequested && !loading)
            return;

        // Also ignored while the unit info is being fetched, or when the network is in neither of
        // the unit's lists.
        if (unitInfo == null || !hasNetwork(networkMeta.getNetworkName()))
        {
            return;
        }

        // A waterfall fill from an instance other than the queue head gets the trace id of the
        // unit's instance with the same network and instance name, so it can still be reported.
        UnitInfo.NetworkMeta top = waterfallQueue.peek();
        if (!networkMeta.isBidding() && top != null)
        {
            if (!top.equals(networkMeta))
            {
                for (UnitInfo.NetworkMeta network : unitInfo.getWaterfallInstances())
                {
                    if (network.getNetworkName().equals(networkMeta.getNetworkName())
                            && network.getInstanceName().equals(networkMeta.getInstanceName()))
                    {
                        networkMeta.setDraririaTraceId(network.getDraririaTraceId());
                        break;
                    }
                }
            }

        }

        // Only fills with a trace id are reported, as rvNetworkLoad with result 1 and the time
        // since load start.
        if (networkMeta.getDraririaTraceId() != null)
        {
            long loadTime = Math.round(System.currentTimeMillis() - loadStartTime);
            Bundle data = new Bundle();
            data = fillMetaBundle(data, networkMeta);
            remainingCount = waterfallQueue.size();

            data.putInt("load_requestOrder", networkMeta.getLoadOrder());
            data.putInt("load_totalInstanceCount", totalInstanceCount);
            data.putBoolean("isBidding", networkMeta.isBidding());
            data.putLong("networkTime", networkMeta.getElapsedTime());
            data.putLong("loadTime", loadTime);
            data.putInt("result", 1);

            if (networkMeta.isBidding())
            {
                String priceFloor = networkMeta.getServerParameters().get(KEY_PRICE_FLOOR);
                if (priceFloor != null)
                {
                    data.putDouble("priceFloor", Double.parseDouble(priceFloor));
                }

                if (networkMeta.getBiddingInfo() != null)
                {
                    for (Map.Entry<String, Object> item : networkMeta.getBiddingInfo().entrySet())
                    {
                        if (item.getKey().equals("bid_network_revenue"))
                        {
                            data.putDouble(item.getKey(), (double)item.getValue());
                        }
                        else
                        {
                            data.putString(item.getKey(), String.valueOf(item.getValue()));
                        }
                    }
                }
            }

            ReportQueue.getInstance().enqueueReport("rvNetworkLoad", data);

            // A fill from an earlier load stops here after being reported.
            if (unitInfo != null && !networkMeta.getXb3TraceId().equals(unitInfo.getXb3TraceId()))
            {
                return;
            }
        }

        // A fill from an instance that already timed out is kept as an extra entry when bidding is
        // on. It neither ends nor advances the load.
        if (networkMeta.isTimeout())
        {
            if (hasBidding)
            {
                if (offerwallRequest)
                {
                    biddingList.add(networkMeta);
                }
                else
                {
                    waterfallList.add(networkMeta);
                }
            }

            return;
        }

        // A bidding fill ends the load at once.
        if (networkMeta.isBidding())
        {
            if (offerwallRequest)
            {
                biddingList.add(networkMeta);
            }
            else
            {
                waterfallList.add(networkMeta);
            }

            waterfallQueue.clear();
            biddingQueue.clear();

            notifyAdLoaded(networkMeta.getUnitName());
            return;
        }

        // A waterfall fill while bidding is still queued drops the remaining waterfall and runs
        // the first bidder. The bidder gets this fill's eCPM as floor and the next load order; for
        // example, a fill at order 2 gives the bidder order 3.
        if (!biddingQueue.isEmpty())
        {
            waterfallQueue.clear();

            UnitInfo.NetworkMeta biddingHead = biddingQueue.peek();
            if (biddingHead != null)
            {
                if (offerwallRequest)
                {
                    biddingList.add(networkMeta);
                }
                else
                {
                    waterfallList.add(networkMeta);
                }

                biddingHead.setIsBidding(true);

                try
                {
                    biddingHead.getServerParameters().put(KEY_PRICE_FLOOR, java.lang.Double.toString(networkMeta.getEcpm()));
                }
                catch (Exception e) {}

                biddingHead.setLoadOrder(networkMeta.getLoadOrder() + 1);
                networkMeta.setElapsedTime(System.currentTimeMillis());

                // With the waterfall queue now empty, loadNextAd takes the bidding head and writes
                // its floor again from lastEcpm.
                loadNextAd(networkMeta.getUnitName());
                return;
            }
        }
        else
        {
            // No bidder is queued, so this waterfall fill ends the load.
            if (offerwallRequest)
            {
                biddingList.add(networkMeta);
            }
            else
            {
                waterfallList.add(networkMeta);
            }

            waterfallQueue.clear();
            biddingQueue.clear();

            notifyAdLoaded(networkMeta.getUnitName());
        }
    }

    /**
     * report load success and call listener.onRewardedVideoAdLoaded
     */
    private void notifyAdLoaded(final String unitId)
    {
        // Both flags are cleared first, so later network callbacks and the timeout see the load as
        // ended.
        loading = false;
        loadRequested = false;

        // For offerwall loads, waterfallReady is set only while waterfall fills are held, so those
        // stay showable.
        if (!isOfferwallUnit(unitId) || !waterfallList.isEmpty())
        {
            waterfallReady = true;
        }

        Bundle data = new Bundle();

        // rvLoadSuccess lists the instance names of the list the request filled; for example, two
        // fills give showListCount 2 and a two-item JSON array.
        data.putLong("loadTime", Math.round(System.currentTimeMillis() - loadStartTime));
        data.putString("xb3TraceId", unitInfo != null ? unitInfo.getXb3TraceId() : "");
        data.putString("userId", DraririaSdk.getInstance().getEncodedUserIdWithAdId());

        JSONArray networks = new JSONArray();
        if (offerwallRequest)
        {
            for (UnitInfo.NetworkMeta nm : biddingList)
            {
                networks.put(nm.getInstanceName());
            }

            data.putInt("showListCount", biddingList.size());
        }
        else
        {
            for (UnitInfo.NetworkMeta nm : waterfallList)
            {
                networks.put(nm.getInstanceName());
            }

            data.putInt("showListCount", waterfallList.size());
        }

        data.putString("showList", networks.toString());
        ReportQueue.getInstance().enqueueReport("rvLoadSuccess", data);

        // An offerwall load outside offerwall mode ends silently: the fills are kept, but no
        // listener call is made.
        if (!offerwallMode && offerwallRequest)
        {
            offerwallRequest = false;
            return;
        }
        else if (offerwallRequest)
        {
            offerwallRequest = false;
        }

        // A pending reload outside offerwall mode uses up this success once, without telling the
        // listener.
        if (!isOfferwallUnit(unitId) && !offerwallMode && reloadPending)
        {
            reloadPending = false;
            return;
        }

        if (listener != null)
        {
            handler.post(new Runnable()
            {
                @Override public void run()
                {
                    Logger.debug("output.onRewardedVideoAdLoaded");
                    // A null unit id reaches the listener as an empty string.
                    listener.onRewardedVideoAdLoaded(unitId == null ? "" : unitId);
                }
            });
        }
    }

    @Override
    public void onAdOpened(String unitId, UnitInfo.NetworkMeta networkMeta)
    {
        IMediationRewardedVideoAdAdapter adapter = adapters.get(networkMeta.getNetworkName());

        if (networkMeta.getNetworkName().equals("admobdf"))
        {
            adapter = adapters.get("admob");
        }

        if (adapter != null)
        {
            Logger.info("onAdOpened: " + unitId + ", " + adapter.getName());
        }

        // The rewardedVideoView report combines load order and show position.
        // show_totalInstanceCount uses biddingList for offerwall units and waterfallList
        // otherwise.
        Bundle data = new Bundle();
        data = fillMetaBundle(data, networkMeta);
        data.putInt("load_requestOrder", networkMeta.getLoadOrder());
        data.putInt("load_totalInstanceCount", totalInstanceCount);

        data.putInt("show_requestOrder", showIndex);
        data.putInt("show_totalInstanceCount", isOfferwallUnit(unitId) ? biddingList.size() : waterfallList.size());

        data.putBoolean("SHOW_IS_RESURRECTION", isResurrection);

        data.putLong("loadTime", Math.round(System.currentTimeMillis() - loadStartTime));

        if (networkMeta.isBidding() && networkMeta.getBiddingInfo() != null)
        {
            String priceFloor = networkMeta.getServerParameters().get(KEY_PRICE_FLOOR);
            if (priceFloor != null)
            {
                data.putDouble("priceFloor", Double.parseDouble(priceFloor));
            }

            for (Map.Entry<String, Object> item : networkMeta.getBiddingInfo().entrySet())
            {
                if (item.getKey().equals("bid_network_revenue"))
                {
                    data.putDouble(item.getKey(), (double)item.getValue());
                }
                else
                {
                    data.putString(item.getKey(), String.valueOf(item.getValue()));
                }
            }
        }

        ReportQueue.getInstance().enqueueReport("rewardedVideoView", data);

        // The report is queued before the listener hears of the open.
        notifyAdOpened(unitId);
    }

    /**
     * update show state and call listener.onRewardedVideoAdOpened
     */
    private void notifyAdOpened(final String unitId)
    {
        // Clearing showPending lets loadAd run again while the ad is on screen.
        showPending = false;

        // Opening a waterfall ad uses up its load: waterfallReady drops, offerwall fills are
        // cleared and any pending reload is cancelled.
        if (!isOfferwallUnit(unitId))
        {
            waterfallReady = false;
            if (!biddingList.isEmpty())
            {
                biddingList.clear();
            }
            reloadPending = false;
        }
        else
        {
            // Opening an offerwall ad while waterfall fills are held requests a reload for when
            // the offerwall activity is destroyed.
            if (!waterfallList.isEmpty())
            {
                reloadPending = true;
            }

            if (!offerwallMode)
            {
                return;
            }
        }

        if (listener != null)
        {
            handler.post(new Runnable()
            {
                @Override public void run()
                {
                    Logger.debug("output.onRewardedVideoAdOpened : " + unitId);
                    listener.onRewardedVideoAdOpened(unitId);
                }
            });
        }
    }

    @Override public void onClicked(String unitId, UnitInfo.NetworkMeta networkMeta)
    {
        IMediationRewardedVideoAdAdapter adapter = adapters.get(networkMeta.getNetworkName());

        if (networkMeta.getNetworkName().equals("admobdf"))
        {
            adapter = adapters.get("admob");
        }

        if (adapter != null)
        {
            Logger.info("onClicked: " + unitId + ", " + adapter.getName());
        }

        // Clicks are only reported; no listener call is made.
        Bundle data = new Bundle();
        data = fillMetaBundle(data, networkMeta);
        data.putInt("load_requestOrder", networkMeta.getLoadOrder());
        data.putInt("load_totalInstanceCount", totalInstanceCount);

        ReportQueue.getInstance().enqueueReport("rewardedVideoClicked", data);
    }

    /*
     * simple method for call onRewarded
     */
    @Override public void onRewarded(String unitId, UnitInfo.NetworkMeta networkMeta, RewardItem rewardItem)
    {
        IMediationRewardedVideoAdAdapter adapter = adapters.get(networkMeta.getNetworkName());

        if (networkMeta.getNetworkName().equals("admobdf"))
        {
            adapter = adapters.get("admob");
        }

        if (adapter != null)
        {
            Logger.info("onRewarded: " + unitId + ", " + adapter.getName() + ", RewardItem: " + rewardItem.toString());
        }

        String instanceName = networkMeta.getInstanceName();

        // Reward type and amount come from the unit info of the load, offerwall or network. The
        // adapter's rewardItem is only logged.
        RewardItem reward;
        boolean isOfferwall = isOfferwallUnit(unitId);
        if (isOfferwall)
        {
            reward = createRewardItem(
                    offerwallUnitInfo.getRewardUnit(),
                    offerwallUnitInfo.getRewardAmount()
            );
        }
        else
        {
            reward = createRewardItem(
                    networkUnitInfo.getRewardUnit(),
                    networkUnitInfo.getRewardAmount()
            );
        }

        Bundle data = new Bundle();
        data = fillMetaBundle(data, networkMeta);
        data.putInt("load_requestOrder", networkMeta.getLoadOrder());
        data.putInt("load_totalInstanceCount", totalInstanceCount);
        // Show position and list size follow the same offerwall-unit rule as the open report.
        data.putInt("show_requestOrder", showIndex);
        data.putInt("show_totalInstanceCount", (isOfferwallUnit(unitId) ? biddingList.size() : waterfallList.size()));
        data.putString("rewardUnit", reward.getType());
        data.putLong("rewardAmount", reward.getAmount());
        data.putBoolean("SHOW_IS_RESURRECTION", isResurrection);

        if (networkMeta.isBidding() && networkMeta.getBiddingInfo() != null)
        {
            String priceFloor = networkMeta.getServerParameters().get(KEY_PRICE_FLOOR);
            if (priceFloor != null)
            {
                data.putDouble("priceFloor", Double.parseDouble(priceFloor));
            }

            for (Map.Entry<String, Object> item : networkMeta.getBiddingInfo().entrySet())
            {
                if (item.getKey().equals("bid_network_revenue"))
                {
                    data.putDouble(item.getKey(), (double)item.getValue());
                }
                else
                {
                    data.putString(item.getKey(), String.valueOf(item.getValue()));
                }
            }
        }

        ReportQueue.getInstance().enqueueReport("rewardedVideoRewarded", data);

        // Runs before the listener is posted, so isLoaded already returns false when onRewarded
        // arrives.
        resetLoadState(isOfferwall);
        notifyRewarded(unitId, reward);

        // For client-side rewards, the reward is also posted to the server with the unit's token.
        if (networkMeta.isClientReward())
        {
            String rewardToken = isOfferwall ? offerwallUnitInfo.getToken() : networkUnitInfo.getToken();
            sendClientSideReward(unitId, networkMeta.getNetworkName(), rewardToken, networkMeta.getDraririaTraceId(), instanceName);
        }

        // The stats view call is sent for every reward, whether or not the reward is client-side.
        sendVideoStatsView(unitId, networkMeta);
    }

    @Override
    public void onInitializationSucceeded(Bundle customData)
    {
        // Adapter-built init reports are forwarded as they are.
        if (customData != null)
        {
            ReportQueue.getInstance().enqueueReport("rvNetworkInitialized", customData);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onInitializationSucceeded(AbsMediationRewardedVideoAdAdapter adapter, UnitInfo.NetworkMeta networkMeta)
    {
        // Builds the rvNetworkInitialized report itself when a meta is given. The three bid init
        // status fields are added only when the status map exists.
        if (networkMeta != null)
        {
            Bundle data = new Bundle();

            data.putInt("load_requestOrder", networkMeta.getLoadOrder());
            data.putInt("load_totalInstanceCount", totalInstanceCount);
            data.putString("network", adapter.getName());
            data.putInt("result", DraririaNetworkResult.RESULT_SUCCESS);
            data.putString("xb3TraceId", networkMeta.getXb3TraceId());
            data.putString("draririaTraceId", networkMeta.getDraririaTraceId());
            data.putDouble("ecpm", networkMeta.getEcpm());
            data.putString("placement_id", networkMeta.getServerParameters().get(adapter.getPlacementIdKey()));
            data.putString("unitId", networkMeta.getUnitName());
            data.putString("instanceName", networkMeta.getInstanceName());
            data.putString("userId", DraririaSdk.getInstance().getEncodedUserIdWithAdId());
            data.putString("networkVersion", adapter.getVersionName());
            data.putBoolean("isBidding", networkMeta.isBidding());
            data.putLong("initializedTime", networkMeta.getElapsedTime());
            if (networkMeta.getBiddingInitStatus() != null)
            {
                data.putString("bid_network_name", networkMeta.getBiddingInitStatus().get("bid_network_name"));
                data.putString("bid_network_status", networkMeta.getBiddingInitStatus().get("bid_network_status"));
                data.putString("bid_network_latency", networkMeta.getBiddingInitStatus().get("bid_network_latency"));
            }

            ReportQueue.getInstance().enqueueReport("rvNetworkInitialized", data);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onInitializationFailed(AbsMediationRewardedVideoAdAdapter adapter, DraririaError error, UnitInfo.NetworkMeta networkMeta)
    {
        if (networkMeta != null)
        {
            Bundle data = new Bundle();

            // The report matches the success report except for the result code and the missing bid
            // status.
            remainingCount = waterfallQueue.size();
            data.putInt("load_requestOrder", networkMeta.getLoadOrder());
            data.putInt("load_totalInstanceCount", totalInstanceCount);
            data.putString("network", adapter.getName());
            data.putInt("result", DraririaNetworkResult.RESULT_COMMON_FAIL);
            data.putString("xb3TraceId", networkMeta.getXb3TraceId());
            data.putString("draririaTraceId", networkMeta.getDraririaTraceId());
            data.putDouble("ecpm", networkMeta.getEcpm());
            data.putString("placement_id", networkMeta.getServerParameters().get(adapter.getPlacementIdKey()));
            data.putString("unitId", networkMeta.getUnitName());
            data.putString("instanceName", networkMeta.getInstanceName());
            data.putString("userId", DraririaSdk.getInstance().getEncodedUserIdWithAdId());
            data.putString("networkVersion", adapter.getVersionName());
            data.putBoolean("isBidding", networkMeta.isBidding());
            data.putLong("initializedTime", networkMeta.getElapsedTime());

            ReportQueue.getInstance().enqueueReport("rvNetworkInitialized", data);

            Logger.error("onInitializationFailed: " + adapter.getName() + ", error: " + error);

            // The failed adapter is dropped from the cache, so the next load of its network does
            // not reuse it, and media info is told to drop the network.
            adapters.remove(adapter.getName());
            mediaInfo.removeInvalidNetwork(adapter.getName());
        }
    }

    /*
     * fetch the offerwall RV unit info if the unit is an enabled offerwall RV unit
     */
    public void showOfferwallIfReady(String unitId)
    {
        // Nothing is fetched when the config is missing, the unit's use flag is off or the unit is
        // not the offerwall unit. The result arrives through offerwallCallback.
        if (offerwallConfig != null && offerwallConfig.isRvUse() && isOfferwallUnit(unitId))
        {
            fetchOfferwallUnitInfo(unitId);
        }
    }

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener)
    {
        synchronized (lock)
        {
            // Listener callbacks posted earlier read the field when they run, so they reach the
            // new listener.
            this.listener = listener;
        }
    }

    @Override public boolean show()
    {
        Logger.debug("input.show");

        try
        {
            synchronized (lock)
            {
                // A show already in progress is refused, and show returns false.
                if (showing)
                    return false;

                this.handler.post(new Runnable()
                {
                    @Override public void run()
                    {
                        try
                        {
                            // Each show starts from the top of the sorted list; retries after show
                            // failures advance from there.
                            showIndex = 0;
                            showAd();
                        }
                        catch (Throwable e)
                        {
                            // An exception inside the posted show becomes a MEDIATION_ERROR show
                            // failure.
                            Bundle data = new Bundle();
                            data.putString("desc", DraririaDescription.DRARIRIA_SHOW_EXCEPTION + e.getLocalizedMessage());
                            notifyShowFailed(unitId, DraririaError.MEDIATION_ERROR, data);
                        }
                    }
                });
            }
        }
        catch (Throwable e)
        {
            Bundle data = new Bundle();
            data.putString("desc", DraririaDescription.DRARIRIA_SHOW_EXCEPTION + e.getLocalizedMessage());
            notifyShowFailed(unitId, DraririaError.MEDIATION_ERROR, data);
            return false;
        }

        // True means only that the show was queued. The outcome arrives through the listener.
        return true;
    }


    /**
     * fetch MediaInfo once, then continue with the callback
     * @param unitId unit id used for load
     * @param callback called when media info is available
     */
    private void fetchMediaInfo(final String unitId, final Callback callback)
    {
        // Media info is fetched only while none is held. After that, the callback runs at once on
        // the calling thread.
        if (this.mediaInfo == null)
        {
            final Call<MediaInfo> call = AnalyticsReporter.getApi().getMediaInfoV3();

            AnalyticsReporter.getInstance().enqueue(call, new Callback<MediaInfo>()
            {
                @Override public void onResponse(Call<MediaInfo> call, Response<MediaInfo> response)
                {
                    // A 401, any other non-success code and an empty body each end the load with
                    // INTERNAL_ERROR. In those cases the callback is not called.
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED)
                    {
                        Bundle data = new Bundle();
                        Logger.info("Initialize failed.");
                        data.putString("desc", DraririaDescription.MEDIA_INFO_CLIENT_ERROR);
                        notifyLoadError(unitId, DraririaError.INTERNAL_ERROR, data);
                        return;
                    }

                    if (!response.isSuccessful())
                    {
                        Bundle data = new Bundle();
                        Logger.info("Server response failed.");
                        data.putString("desc", DraririaDescription.MEDIA_INFO_SERVER_ERROR);
                        notifyLoadError(unitId, DraririaError.INTERNAL_ERROR, data);
                        return;
                    }

                    if (response.body() == null)
                    {
                        Bundle data = new Bundle();
                        Logger.info("Response body is empty");
                        data.putString("desc", DraririaDescription.MEDIA_INFO_BODY_EMPTY);
                        notifyLoadError(unitId, DraririaError.INTERNAL_ERROR, data);
                        return;
                    }

                    // Stored before the callback runs, because loadWithNetwork and
                    // UnitInfoCallback read it.
                    mediaInfo = response.body();

                    Map<String, MediaInfo.NetworkMeta> validNetworkMetas = mediaInfo.getValidNetworkMetas();

                    // Every valid network is visited, and setInitialize(true) runs only when there
                    // is at least one.
                    for (String networkName : mediaInfo.getValidNetworkMetas().keySet())
                    {
                        MediaInfo.NetworkMeta networkMeta = validNetworkMetas.get(networkName);

                        Bundle serverParameters = new Bundle();
                        for (Map.Entry<String, String> entry : networkMeta.getServerParameters().entrySet())
                        {
                            serverParameters.putString(entry.getKey(), entry.getValue());
                        }

                        serverParameters.putString(KEY_UNIT_ID, unitId);

                        mediaInfo.setInitialize(true);
                    }

                    // The callback gets neither a call nor a response.
                    callback.onResponse(null, null);
                }

                @Override
                public void onFailure(Call<MediaInfo> call, Throwable t)
                {
                    Bundle data = new Bundle();
                    Logger.info("Fail to query VideoInfo");
                    data.putString("desc", DraririaDescription.MEDIA_INFO_FAILURE + t.getLocalizedMessage());
                    notifyLoadError(unitId, DraririaError.NETWORK_ERROR, data);
                    // The load error is raised before the callback's onFailure runs.
                    callback.onFailure(call, t);
                }
            });
        }
        else
        {
            callback.onResponse(null, null);
        }
    }

    /*
     * simple method for call onRewardedVideoAdFailedToShow
     */
    private void notifyShowFailed(String unitId, final DraririaError error, Bundle customData)
    {
        // Clearing both flags lets show() and loadAd run again.
        showPending = false;
        showing = false;

        if (unitId == null)
        {
            // A null unit id is reported and passed on as an empty string.
            unitId = "";
        }

        final String failedUnitId = unitId;

        // Offerwall failures outside offerwall mode are neither passed on nor reported.
        if (isOfferwallUnit(failedUnitId) && !offerwallMode)
        {
            return;
        }

        if (listener != null)
        {
            handler.post(new Runnable()
            {
                @Override public void run()
                {
                    Logger.debug("output.onRewardedVideoAdFailedToShow : " + failedUnitId + ", " + error);
                    listener.onRewardedVideoAdFailedToShow(failedUnitId, error);

                    // The rvShowFail report is built inside the posted task, after the listener
                    // call, so with no listener there is no report.
                    customData.putString("userId", DraririaSdk.getInstance().getEncodedUserIdWithAdId());
                    // The trace id comes from unitInfo for offerwall units and from the last
                    // non-offerwall unit info otherwise. It is empty when that info is missing.
                    customData.putString("xb3TraceId", isOfferwallUnit(failedUnitId)
                            ? (unitInfo == null ? "" : unitInfo.getXb3TraceId())
                            : (networkUnitInfo == null ? "" : networkUnitInfo.getXb3TraceId()));
                    customData.putString("unitId", failedUnitId.toUpperCase());
                    customData.putInt("errorCode", error.getCode());

                    ReportQueue.getInstance().enqueueReport("rvShowFail", customData);
                }
            });
        }
    }

    /**
     * @param unitId drariria unit id
     * @param network network ad service name
     * @param token client side reward token
     * @param draririaTraceId drariria trace id
     * @param customInstance custom instance name
     */
    private void sendClientSideReward(final String unitId, final String network, final String token, final String draririaTraceId, final String customInstance)
    {
        Call<Void> call = AnalyticsReporter.getApi().postRequestReward(
                unitId,
                network,
                customInstance,
                token,
                draririaTraceId
        );

        AnalyticsReporter.getInstance().enqueue(call, new Callback<Void>()
        {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                // On a non-success code or a transport failure, the reward request is handed to
                // trackRewardRequest; a success needs nothing more.
                if (!response.isSuccessful())
                {
                    Logger.info("Fail to sendClientSideReward. response.code() : " + response.code());
                    trackRewardRequest(unitId, network, token, draririaTraceId, customInstance);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                Logger.info("Fail to sendClientSideReward. Throwable : " + t);
                trackRewardRequest(unitId, network, token, draririaTraceId, customInstance);
            }
        });
    }

    /**
     * @param unitId drariria unit id
     * @param networkMeta shown network
     */
    private void sendVideoStatsView(String unitId, UnitInfo.NetworkMeta networkMeta)
    {
        try
        {
            // The call is fire-and-forget: both outcomes are ignored, and a NullPointerException
            // while building it is only logged.
            String userId = DraririaSdk.getInstance().getEncodedFullUserId(unitId);
            Call<Void> call = AnalyticsReporter.getApi().postVideoStatsView(
                    unitId,
                    networkMeta.getNetworkName(),
                    networkMeta.getInstanceName(),
                    userId,
                    networkMeta.getDraririaTraceId()
            );

            AnalyticsReporter.getInstance().enqueue(call, new Callback<Void>()
            {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response)
                {
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t)
                {
                }
            });
        }
        catch (NullPointerException e)
        {
            Logger.warn("postVideoStatsView params not found exception : " + e);
        }
    }

    /**
     * @param unitId unique string for unit id
     */
    final void loadAd(String unitId)
    {
        // A second load while one runs takes one of three paths. In offerwall mode, an offerwall
        // load notes the waterfall unit for reload and continues. Outside offerwall mode, with no
        // offerwall request running, it is reported as rvLoadFail and the running load is left
        // alone. Any other case restarts the load.
        if (loadRequested)
        {
            if (offerwallMode && isOfferwallUnit(unitId))
            {
                pendingUnitId = waterfallUnitId;
                reloadPending = true;
            }
            else if (!offerwallMode && !offerwallRequest)
            {
                Bundle data = new Bundle();
                data.putString("desc", DraririaDescription.ALREADY_LOADING);
                notifyLoadFailed(unitId, DraririaError.SHOW_CALLED_BEFORE_LOAD, data, true);
                return;
            }
        }

        // While a show is pending, the request is dropped without a callback.
        if (showPending)
            return;

        // Cleared here and set again by UnitInfoCallback if the new unit has bidding instances.
        hasBidding = false;
        loading = true;
        loadRequested = true;
        this.unitId = unitId;

        // An offerwall load resets only the offerwall list, so waterfall fills stay showable. A
        // waterfall load resets its own list and readiness.
        if (isOfferwallUnit(unitId))
        {
            offerwallRequest = true;
            biddingList.clear();
        }
        else
        {
            offerwallRequest = false;
            waterfallReady = false;
            waterfallUnitId = unitId;
            waterfallList.clear();
        }

        waterfallQueue.clear();
        // Both queues are emptied so that no instance of the earlier load is tried again.
        biddingQueue.clear();
        // A finished load's timer must not fire while this one fetches its unit info.
        handler.removeCallbacks(loadTimeoutTask);

        // loadTime in every report of this load counts from here, including the media and unit
        // info fetches.
        loadStartTime = System.currentTimeMillis();

        // The chain continues in FetchTask and UnitInfoCallback, which end in loadNextAd.
        fetchMediaInfo(unitId, new FetchTask(this, unitId));
    }

    /**
     * The value stored as userId is the drariria trace id that sendClientSideReward passes.
     */
    private void trackRewardRequest(String unitId, String network, String videoToken, String draririaTraceId, String instanceName)
    {
        Bundle data = new Bundle();
        data.putString("unitId", unitId);
        data.putString("network", network);
        data.putString("instanceName", instanceName);
        data.putString("videoToken", videoToken);
        data.putString("userId", draririaTraceId);

        // Sent as the requestVideoReward event through SdkPreloader.
        SdkPreloader.getInstance().sendEvent("requestVideoReward", data);
    }

    /**
     * reset unitId and waterfallList
     */
    public void reset()
    {
        // Flags, the bidding queue and the unit info are left as they are.
        waterfallQueue.clear();
        waterfallList.clear();
        biddingList.clear();

        unitId = "";
        waterfallUnitId = "";
    }

    /**
     * call onDestroy() on all loaded adapters
     */
    private void destroyAdapters()
    {
        // Adapters stay in the map after onDestroy.
        for (IMediationRewardedVideoAdAdapter adapter : adapters.values())
        {
            adapter.onDestroy();
        }
    }

    /**
     * replace a rewarded video ad listener
     * @param listener listener
     */
    public void replaceListener(RewardedVideoAdListener listener)
    {
        // Works as a one-deep stack. A non-null listener pushes the current one into
        // pendingListener, and null pops it back. For example, with A current, replaceListener(B)
        // makes B current with A saved; replaceListener(null) then restores A and clears the
        // offerwall callback.
        if (listener == null && pendingListener != null)
        {
            offerwallCallback = null;

            // If the current listener has the same class as the saved one, the saved one is simply
            // dropped and the current one stays.
            if (this.listener != null && pendingListener.getClass().getName().equals(this.listener.getClass().getName()))
            {
                pendingListener = null;
            }
            else
            {
                this.listener = pendingListener;
                pendingListener = null;
            }
        }
        else
        {
            // A null call with nothing saved also lands here: it saves the current listener and
            // leaves no listener set.
            pendingListener = this.listener;
            this.listener = listener;
        }
    }

    /**
     * Receives the offerwall unit info converted to OfferwallRVInfo after fetchOfferwallUnitInfo,
     * or null when the request fails.
     */
    public interface OfferwallInfoListener
    {
        void onOfferwallInfo(OfferwallRVInfo offerwallRVInfo);
    }
    private OfferwallInfoListener offerwallCallback;
    public void setOfferwallCallback(OfferwallInfoListener offerwallCallback)
    {
        synchronized (lock)
        {
            this.offerwallCallback = offerwallCallback;
        }
    }

    public void setOfferwallConfig(OfferwallUnitInfo.RVConfig config)
    {
        synchronized (lock)
        {
            offerwallConfig = config;

            // Only a non-null config changes the mode and the unit id. A null config clears the
            // config but leaves offerwall mode and the old id in place.
            if (offerwallConfig != null)
            {
                offerwallMode = true;
                offerwallUnitId = config.getRvUnitId();
            }
        }
    }

    /**
     * fetch unit info for the given unit
     * @param unitId unit id
     */
    final void fetchUnitInfo(String unitId, Callback<UnitInfo> callback)
    {
        if (isOfferwallUnit(unitId))
        {
            // Offerwall units use the response already cached by fetchOfferwallUnitInfo. Without
            // it, no request is made and the callback is not called.
            if (offerwallUnitInfo != null && offerwallResponse != null)
            {
                UnitInfo unitInfo = readCachedUnitInfo(unitId);
                if (unitInfo == null)
                    return;

                this.unitInfo = unitInfo;
                // The callback receives no call and no response; UnitInfoCallback reads
                // this.unitInfo instead.
                callback.onResponse(null, null);
            }
        }
        else
        {
            // Cleared until the new unit info arrives.
            networkUnitInfo = null;
            String userId = DraririaSdk.getInstance().getEncodedFullUserId(unitId);
            final Call<UnitInfo> request = AnalyticsReporter.getApi().getUnitInfo(
                    unitId,
                    "NETWORK-V3",
                    DraririaSdk.getInstance().getChildYn(),
                    userId
            );
            AnalyticsReporter.getInstance().enqueue(request, new Callback<UnitInfo>()
            {
                @Override
                public void onResponse(Call<UnitInfo> call, Response<UnitInfo> response)
                {
                    // Invalid responses are already reported by validateUnitInfo, and the callback
                    // is then skipped.
                    final UnitInfo info = validateUnitInfo(unitId, response);
                    if (info == null)
                        return;

                    // Both fields take the same info. unitInfo drives the load, while
                    // networkUnitInfo keeps it for rewards and show failures after later offerwall
                    // loads replace unitInfo.
                    unitInfo = info;
                    networkUnitInfo = info;

                    callback.onResponse(request, response);
                }

                @Override public void onFailure(Call<UnitInfo> call, Throwable t)
                {
                    Logger.info("Fail to query VideoShowInfo");
                    Bundle data = new Bundle();
                    data.putString("desc", DraririaDescription.UNIT_INFO_FAILURE + t.getLocalizedMessage());
                    notifyLoadError(unitId, DraririaError.NETWORK_ERROR, data);
                    // The load error is raised first, and the callback's onFailure follows.
                    callback.onFailure(call, t);
                }
            });
        }
    }

    private boolean isOfferwallLoaded(String unitId)
    {
        // No offerwall unit is ever loaded without a config.
        if (offerwallConfig == null)
        {
            return false;
        }
        // Reported as not loaded while this unit is loading or any offerwall load runs.
        if ((this.unitId.equals(unitId) && loadRequested) || offerwallRequest)
        {
            return false;
        }

        return unitId.equals(offerwallConfig.getRvUnitId()) && !biddingList.isEmpty();
    }

    private UnitInfo validateUnitInfo(String unitId, Response<UnitInfo> response)
    {
        Bundle data = new Bundle();

        // Checks run in order: 401, other failure or empty body, inactive, not live, time limited,
        // no instances. The first one that matches ends the load with its own error and returns
        // null.
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            Logger.info("Initialize failed.");
            data.putString("desc", DraririaDescription.UNIT_INFO_CLIENT_ERROR);
            notifyLoadError(unitId, DraririaError.INTERNAL_ERROR, data);
            return null;
        }

        if (!response.isSuccessful() || response.body() == null)
        {
            data.putString("desc", DraririaDescription.UNIT_INFO_SERVER_ERROR);
            notifyLoadError(unitId, DraririaError.INTERNAL_ERROR, data);
            Logger.info("Server response failed.");
            return null;
        }

        final UnitInfo unitInfo = response.body();

        if (!unitInfo.isActive())
        {
            data.putString("desc", DraririaDescription.UNIT_INFO_INACTIVE);
            notifyLoadError(unitId, DraririaError.SERVER_SETTING_ERROR, data);
            return null;
        }

        if (!unitInfo.isLive())
        {
            data.putString("desc", DraririaDescription.UNIT_INFO_IS_NOT_LIVE);
            notifyLoadError(unitId, DraririaError.SERVER_SETTING_ERROR, data);
            return null;
        }

        if (unitInfo.isTimeLimited())
        {
            data.putString("desc", DraririaDescription.TIME_LIMIT);
            notifyLoadError(unitId, DraririaError.TIME_LIMIT, data);
            return null;
        }

        // An empty unit goes through notifyNoFill, which sends rvNoFill and has no fallback to
        // held fills.
        if (((unitInfo.getWaterfallInstances() == null && unitInfo.getBiddingInstances() == null)) ||
                (unitInfo.getWaterfallInstances().isEmpty() && unitInfo.getBiddingInstances().isEmpty()))
        {
            data.putString("desc", DraririaDescription.NO_FILL);

            DraririaError error = new DraririaError.Builder()
                    .xb3TraceId(unitInfo.getXb3TraceId())
                    .build(DraririaError.NO_FILL);

            notifyNoFill(unitId, error, data);
            return null;
        }

        return unitInfo;
    }

    private UnitInfo readCachedUnitInfo(String unitId)
    {
        // Applies the first checks of validateUnitInfo to the cached offerwall response. Time
        // limit and empty lists are not checked here.
        if (offerwallResponse == null)
        {
            return null;
        }

        Bundle data = new Bundle();

        if (offerwallResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            Logger.info("Initialize failed.");
            data.putString("desc", DraririaDescription.UNIT_INFO_CLIENT_ERROR);
            notifyLoadError(unitId, DraririaError.INTERNAL_ERROR, data);
            return null;
        }

        if (!offerwallResponse.isSuccessful())
        {
            data.putString("desc", DraririaDescription.UNIT_INFO_SERVER_ERROR);
            notifyLoadError(unitId, DraririaError.INTERNAL_ERROR, data);
            Logger.info("Server response failed.");
            return null;
        }

        UnitInfo unitInfo = offerwallResponse.body();

        if (!unitInfo.isActive())
        {
            data.putString("desc", DraririaDescription.UNIT_INFO_INACTIVE);
            notifyLoadError(unitId, DraririaError.SERVER_SETTING_ERROR, data);
            return null;
        }
        if (!unitInfo.isLive())
        {
            data.putString("desc", DraririaDescription.UNIT_INFO_IS_NOT_LIVE);
            notifyLoadError(unitId, DraririaError.SERVER_SETTING_ERROR, data);
            return null;
        }

        return unitInfo;
    }

    private boolean hasNetwork(String networkName)
    {
        // Matches by network name only, checking bidding instances first, so any instance of that
        // network counts.
        for (UnitInfo.NetworkMeta bidding: unitInfo.getBiddingInstances())
        {
            if (bidding.getNetworkName().equals(networkName))
            {
                return true;
            }
        }

        for (UnitInfo.NetworkMeta waterfall : unitInfo.getWaterfallInstances())
        {
            if (waterfall.getNetworkName().equals(networkName))
            {
                return true;
            }
        }

        return false;
    }

    private void fetchOfferwallUnitInfo(final String unitId)
    {
        // Both caches are cleared first, so fetchUnitInfo skips offerwall loads until this
        // response is back.
        offerwallUnitInfo = null;
        offerwallResponse = null;

        String userId = DraririaSdk.getInstance().getEncodedFullUserId(unitId);
        Call<OfferwallRewardedVideoUnitInfo> call = AnalyticsReporter.getApi().getOfferwallRVUnitInfo(
                unitId,
                "NETWORK-V3",
                DraririaSdk.getInstance().getChildYn(),
                userId
        );
        AnalyticsReporter.getInstance().enqueue(call, new Callback<OfferwallRewardedVideoUnitInfo>()
        {
            @Override
            public void onResponse(Call<OfferwallRewardedVideoUnitInfo> call, Response<OfferwallRewardedVideoUnitInfo> response)
            {
                // The body, which is null for a failed response, reaches offerwallCallback before
                // the response itself is cached.
                offerwallUnitInfo = response.body();
                if (offerwallCallback != null)
                {
                    offerwallCallback.onOfferwallInfo(OfferwallRVInfo.fromOfferwallRewardedVideoUnitInfo(offerwallUnitInfo));
                }
                offerwallResponse = response;
            }

            @Override
            public void onFailure(Call<OfferwallRewardedVideoUnitInfo> call, Throwable t)
            {
                Logger.info("Fail to query OfferwallRVInfo");
                Bundle data = new Bundle();
                data.putString("desc", DraririaDescription.UNIT_INFO_FAILURE + t.getLocalizedMessage());
                // The callback hears null on a transport failure.
                if (offerwallCallback != null)
                {
                    offerwallCallback.onOfferwallInfo(null);
                }
                // Only an offerwall load in flight ends with this error.
                if (offerwallRequest)
                {
                    notifyLoadError(unitId, DraririaError.NETWORK_ERROR, data);
                }
            }
        });
    }

    /**
     * initialize the max adapter early when the bidding instance carries an amazon app id
     * @param unitId unit id
     * @param mediaMeta media network meta of max
     * @param biddingMeta next bidding network meta
     */
    private void initMaxAdapter(String unitId, MediaInfo.NetworkMeta mediaMeta, UnitInfo.NetworkMeta biddingMeta)
    {
        // Does nothing unless both metas are present, the bidding meta is for the "max" network
        // and its amazonAppId parameter is non-empty.
        if (mediaMeta != null && biddingMeta != null)
        {
            if (!biddingMeta.getNetworkName().equals("max"))
            {
                return;
            }

            if (TextUtils.isEmpty(biddingMeta.getServerParameters().get("amazonAppId")))
            {
                return;
            }

            if (biddingMeta.getServerParameters() != null)
            {
                Bundle serverParameters = new Bundle();

                // Media parameters go in first and instance parameters second, so the instance
                // value wins for a shared key.
                for (Map.Entry<String, String> entry : mediaMeta.getServerParameters().entrySet())
                {
                    serverParameters.putString(entry.getKey(), entry.getValue());
                }

                for (Map.Entry<String, String> entry : biddingMeta.getServerParameters().entrySet())
                {
                    serverParameters.putString(entry.getKey(), entry.getValue());
                }

                serverParameters.putBoolean(KEY_IS_CHILD_MEDIA, AnalyticsReporter.getInstance().isChildMedia());
                serverParameters.putString(KEY_CHILD_YN, DraririaSdk.getInstance().getChildYn());
                serverParameters.putString(KEY_UNIT_ID, unitId);
                serverParameters.putInt(KEY_NETWORK_TIMEOUT, mediaMeta.getNetworkTimeout());

                try
                {
                    AbsMediationRewardedVideoAdAdapter adapter = (AbsMediationRewardedVideoAdAdapter) AdapterInfo.loadAdapter(
                            this.getClass().getClassLoader(), biddingMeta.getNetworkName());
                    adapter.initialize(activity, DraririaSdk.getInstance().getEncodedUserIdWithAdId(), this, serverParameters);
                    // Cached so that loadWithNetwork later finds this initialized adapter instead
                    // of creating one.
                    adapters.put(adapter.getName(), adapter);
                }
                catch (Throwable e)
                {
                    // Failures are only logged, and the load continues without this adapter.
                    if (e instanceof ClassCastException)
                    {
                        Logger.debug("Drariria adapter not found : " + biddingMeta.getNetworkName() + ", exception : " + e.getLocalizedMessage());
                    }
                    else if (e instanceof VersionChecker.VersionException)
                    {
                        Logger.warn("Drariria adapter version invalid : " + biddingMeta.getNetworkName() + ", exception : " + e.getLocalizedMessage());
                    }
                    else
                    {
                        Logger.debug("Drariria adapter load failed : " + biddingMeta.getNetworkName() + ", Throwable : " + e.getLocalizedMessage());
                    }
                }
            }
        }
    }

    /**
     * simple method for call AdService.load()
     * @param networkMeta networkMeta instance
     */
    private void loadWithNetwork(String unitId, UnitInfo.NetworkMeta networkMeta)
    {
        // Networks missing from the media info are skipped: the meta leaves its queue and the next
        // one is tried.
        MediaInfo.NetworkMeta metaInfo = mediaInfo.getNetworks().get(networkMeta.getNetworkName());
        if (metaInfo == null)
        {
            if (networkMeta.isBidding())
            {
                biddingQueue.poll();
            }
            else
            {
                waterfallQueue.poll();
            }

            loadNextAd(unitId);
            return;
        }

        UnitInfo.NetworkMeta nextBiddingMeta = biddingQueue.peek();
        // The first time a "max" bidder is next in line, its adapter is set up before the current
        // instance loads.
        if (maxAllowed &&
                nextBiddingMeta != null &&
                nextBiddingMeta.getNetworkName().equals("max"))
        {
            maxAllowed = false;
            initMaxAdapter(unitId, mediaInfo.getNetworks().get("max"), nextBiddingMeta);
        }

        Bundle serverParameters = new Bundle();
        // Instances of the admobdf network use the adapter cached under admob.
        AbsMediationRewardedVideoAdAdapter adapter = networkMeta.getNetworkName().equals("admobdf")
                ? adapters.get("admob") : adapters.get(networkMeta.getNetworkName());

        /**
         * 실제 클래스 로드
         */
        if (adapter == null)
        {
            try
            {
                // A new adapter gets the network's media-level parameters plus the child flags,
                // the unit id and the network timeout.
                MediaInfo.NetworkMeta validNetwork = mediaInfo.getValidNetworkMetas().get(networkMeta.getNetworkName());

                for (Map.Entry<String, String> entry : validNetwork.getServerParameters().entrySet())
                {
                    serverParameters.putString(entry.getKey(), entry.getValue());
                }

                serverParameters.putBoolean(KEY_IS_CHILD_MEDIA, AnalyticsReporter.getInstance().isChildMedia());
                serverParameters.putString(KEY_CHILD_YN, DraririaSdk.getInstance().getChildYn());
                serverParameters.putString(KEY_UNIT_ID, unitId);
                serverParameters.putInt(KEY_NETWORK_TIMEOUT, metaInfo.getNetworkTimeout());

                adapter = (AbsMediationRewardedVideoAdAdapter) AdapterInfo.loadAdapter(this.getClass().getClassLoader(), networkMeta.getNetworkName());
            }
            catch (Throwable e)
            {
                // On any failure the network is removed from media info and reported as
                // rvNetworkLoad with RESULT_NOT_FOUND_ADAPTER, and then the next instance is
                // tried.
                mediaInfo.removeInvalidNetwork(networkMeta.getInstanceName());

                if (e instanceof ClassCastException)
                {
                    Logger.debug("Drariria adapter not found : " + networkMeta.getNetworkName() + ", exception : " + e.getLocalizedMessage());
                }
                else if (e instanceof VersionChecker.VersionException)
                {
                    Logger.warn("Drariria adapter version invalid : " + networkMeta.getNetworkName() + ", exception : " + e.getLocalizedMessage());
                }
                else
                {
                    Logger.debug("Drariria adapter load failed : " + networkMeta.getNetworkName() + ", Throwable : " + e.getLocalizedMessage());
                }

                Bundle data = new Bundle();
                data = fillMetaBundle(data, networkMeta);
                data.putString("desc", DraririaDescription.NETWORK_NOT_FOUND);
                data.putInt("result", DraririaNetworkResult.RESULT_NOT_FOUND_ADAPTER);

                ReportQueue.getInstance().enqueueReport("rvNetworkLoad", data);

                mediaInfo.removeInvalidNetwork(networkMeta.getNetworkName());

                loadNextAd(unitId);
                return;
            }
        }

        // Initialization happens on first use, and the adapter is cached under its own name.
        if (!adapter.isAdapterInitialized())
        {
            adapter.initialize(activity, DraririaSdk.getInstance().getEncodedUserIdWithAdId(), this, serverParameters);
            if (!adapters.containsKey(adapter.getName()))
            {
                adapters.put(adapter.getName(), adapter);
            }
        }

        startAdapterLoad(networkMeta, adapter);

    }

    /**
     * Start adapter load
     * @param adapterMeta network meta to load
     * @param adapter adapter that loads the ad
     */
    private void startAdapterLoad(UnitInfo.NetworkMeta adapterMeta, IMediationRewardedVideoAdAdapter adapter)
    {
        try
        {
            // Only waterfall starts update lastEcpm, the floor for the next bidder.
            if (!adapterMeta.isBidding())
            {
                lastEcpm = adapterMeta.getEcpm();
            }

            // Load order counts the instances already taken off the queues. With 5 instances and 3
            // still queued, the current head included, this gives 5 - 3 + 1 = 3.
            int loadOrder = totalInstanceCount - (waterfallQueue.size() + biddingQueue.size()) + 1;

            // Bidding instances keep the order set by UnitInfoCallback or onAdLoaded.
            if (!adapterMeta.isBidding())
            {
                adapterMeta.setLoadOrder(loadOrder);
            }

            adapter.setDraririaTraceId(adapterMeta.getDraririaTraceId());
            adapterMeta.getServerParameters().put(KEY_CHILD_YN, DraririaSdk.getInstance().getChildYn());

            // The adapter call is posted, so this method returns before the network starts.
            this.handler.post(new Runnable()
            {
                @Override public void run()
                {
                    adapter.loadAd(adapterMeta);
                }
            });
        }
        catch (Throwable e)
        {
            // If any step throws, the meta leaves its queue and the next instance is tried.
            if (adapterMeta.isBidding())
            {
                biddingQueue.poll();
            }
            else
            {
                waterfallQueue.poll();
            }

            loadNextAd(adapterMeta.getUnitName());
        }

    }

    /*
     * simple method for call onRewardedVideoAdFailedToLoad
     */
    private void notifyLoadError(final String unitId, final DraririaError error, Bundle customData)
    {
        notifyLoadFailed(unitId, error, customData, false);
    }

    /**
     * report the load failure and, unless only reporting, call listener.onRewardedVideoAdFailedToLoad
     */
    private void notifyLoadFailed(String unitId, final DraririaError error, Bundle customData, boolean reportOnly)
    {
        // Nothing is reported once the load has ended.
        if (!loadRequested && !loading)
            return;

        // With bidding on, a failure while fills are held ends the load as loaded instead; a
        // timeout after one bidding fill is an example.
        if (hasBidding && !reportOnly)
        {
            if (isOfferwallUnit(unitId))
            {
                if (!biddingList.isEmpty())
                {
                    notifyAdLoaded(unitId);
                    return;
                }
            }
            else
            {
                if (!waterfallList.isEmpty())
                {
                    notifyAdLoaded(unitId);
                    return;
                }
            }
        }

        // The rvLoadFail report carries the load time, the trace id, the upper-cased unit id and
        // the error code.
        customData.putLong("loadTime", Math.round(System.currentTimeMillis() - loadStartTime));

        customData.putString("xb3TraceId", unitInfo != null ? unitInfo.getXb3TraceId() : "");
        customData.putString("unitId", unitId != null ? unitId.toUpperCase() : "");
        customData.putInt("errorCode", error.getCode());
        customData.putString("userId", DraririaSdk.getInstance().getEncodedUserIdWithAdId());

        ReportQueue.getInstance().enqueueReport("rvLoadFail", customData);

        // With reportOnly set, the failure is only reported; the running load and the listener are
        // untouched.
        if (reportOnly)
            return;

        // Only the waterfall queue is cleared, and the fill list of the request kind is emptied.
        loading = false;
        this.loadRequested = false;
        waterfallQueue.clear();

        if (offerwallRequest)
        {
            biddingList.clear();
        }
        else
        {
            waterfallList.clear();
            reloadPending = false;
        }

        // An offerwall load outside offerwall mode fails silently, as its success does in
        // notifyAdLoaded.
        if (!offerwallMode && offerwallRequest)
        {
            offerwallRequest = false;
            return;
        }
        else if (offerwallRequest)
        {
            offerwallRequest = false;
        }

        if (listener != null)
        {
            handler.post(new Runnable()
            {
                @Override public void run()
                {
                    Logger.debug("output.onRewardedVideoAdFailedToLoad : " + error);
                    listener.onRewardedVideoAdFailedToLoad(unitId, error);
                }
            });
        }
    }

    /**
     * create a reward item from the unit's reward settings
     * @param rewardUnit reward unit
     * @param amount reward amount
     * @return return reward item
     */
    private RewardItem createRewardItem(final String rewardUnit, final long amount)
    {
        // A null reward unit reads as an empty type, and the amount is passed through unchanged.
        return new RewardItem()
        {
            @Override
            public String getType() {
                return rewardUnit == null ? "" : rewardUnit;
            }

            @Override
            public long getAmount() {
                return amount;
            }
        };
    }

    private void notifyRewarded(final String unitId, final RewardItem rewardItem)
    {
        // Offerwall rewards outside offerwall mode reach no listener, though the reward was
        // already reported and the state reset.
        if (isOfferwallUnit(unitId) && !offerwallMode)
        {
            return;
        }

        if (listener != null)
        {
            handler.post(new Runnable()
            {
                @Override public void run()
                {
                    Logger.debug("output.onRewarded : " + unitId +
                            (rewardItem != null ? ", " + rewardItem.getType() + ", " + rewardItem.getAmount() : ""));
                    listener.onRewarded(unitId, rewardItem);
                }
            });
        }
    }

    /**
     * show ad if ad showList has ad service more than index
     */
    private void showAd()
    {
        // Both flags are set before any branch. Every failure path ends in notifyShowFailed, which
        // clears them, while a started show keeps them until it opens, closes or fails.
        showPending = true;
        showing = true;

        Bundle data = new Bundle();

        // In offerwall mode only offerwall fills are shown, whatever unit was last loaded.
        if (offerwallMode)
        {
            showFromOfferwallQueue(data);
        }
        else if (!TextUtils.isEmpty(waterfallUnitId) && waterfallReady)
        {
            showFromList(data, waterfallList);
        }
        else
        {
            data.putString("desc", DraririaDescription.NOT_LOADED_TO_SHOW);
            notifyShowFailed(waterfallUnitId, DraririaError.SHOW_CALLED_BEFORE_LOAD, data);
        }
    }

    /**
     * @param showList current Card NetworkMetas
     * @return return the network meta at the current show index after sorting
     */
    private UnitInfo.NetworkMeta pickNextNetwork(ArrayList<UnitInfo.NetworkMeta> showList)
    {
        if (showList.isEmpty())
            return null;

        // Sorted in place on each call, with bidding fills moved to the front. With bidding on,
        // the other fills run from the highest load order down, so orders 2 and 4 give 4 first.
        // Without bidding, the stable sort keeps fill order.
        Collections.sort(showList, new Comparator<UnitInfo.NetworkMeta>()
        {
            @Override
            public int compare(UnitInfo.NetworkMeta o1, UnitInfo.NetworkMeta o2)
            {
                if (o1.isBidding())
                    return -1;
                if (o2.isBidding())
                    return 1;

                return hasBidding ? (o1.getLoadOrder() <= o2.getLoadOrder() ? 1 : -1) : 0;
            }
        });

        // The caller makes sure showIndex is below the list size.
        return showList.get(showIndex);
    }

    /**
     * @param data bundle to fill, created when null
     * @param metaInfo network meta
     * @return return bundle filled with network meta values
     */
    private Bundle fillMetaBundle(Bundle data, UnitInfo.NetworkMeta metaInfo)
    {
        IMediationRewardedVideoAdAdapter adapter = adapters.get(metaInfo.getNetworkName());

        if (metaInfo.getNetworkName().equals("admobdf"))
        {
            adapter = adapters.get("admob");
        }

        String networkVersion = "";
        String placementId = "";

        // The version and placement id stay empty unless a cached adapter reports a version.
        if (adapter != null && adapter.getVersionName() != null)
        {
            networkVersion = adapter.getVersionName();
            placementId = metaInfo.getServerParameters().get(adapter.getPlacementIdKey());
        }

        // A null bundle is replaced, so callers always get a bundle back.
        if (data == null)
            data = new Bundle();

        data.putBoolean("isBidding", metaInfo.isBidding());
        data.putString("xb3TraceId", metaInfo.getXb3TraceId());
        data.putString("network", metaInfo.getNetworkName());
        data.putString("draririaTraceId", metaInfo.getDraririaTraceId());
        data.putString("networkVersion", networkVersion);
        data.putDouble("ecpm", metaInfo.getEcpm());
        data.putString("placement_id", placementId);
        data.putString("unitId", metaInfo.getUnitName());
        data.putString("instanceName", metaInfo.getInstanceName());
        data.putString("userId", DraririaSdk.getInstance().getEncodedUserIdWithAdId());
        data.putBoolean("isTimeOut", metaInfo.isTimeout());

        return data;
    }

    private void resetLoadState(boolean isOfferwall)
    {
        // Clears the used load after a reward. Offerwall rewards empty biddingList; others empty
        // waterfallList and waterfallUnitId.
        waterfallQueue.clear();
        unitId = "";

        if (isOfferwall)
        {
            biddingList.clear();
        }
        else
        {
            waterfallList.clear();
            waterfallUnitId = "";
        }
    }

    private void showFromOfferwallQueue(Bundle data)
    {
        if (biddingList.isEmpty())
        {
            data.putString("desc", DraririaDescription.NOT_LOADED_TO_SHOW);
            // The failure is reported against the configured offerwall unit id.
            notifyShowFailed(offerwallConfig.getRvUnitId(), DraririaError.SHOW_CALLED_BEFORE_LOAD, data);
        }
        else
        {
            showFromList(data, biddingList);
        }
    }

    private void showFromList(Bundle data, ArrayList<UnitInfo.NetworkMeta> showList)
    {
        if (!showList.isEmpty() && showList.size() > showIndex)
        {
            UnitInfo.NetworkMeta meta = pickNextNetwork(showList);
            // showIndex advances before the show, so a retry after a show failure takes the next
            // entry.
            showIndex++;
            if (meta != null)
            {
                IMediationRewardedVideoAdAdapter adapter = adapters.get(meta.getNetworkName());
                if (meta.getNetworkName().equals("admobdf"))
                {
                    adapter = adapters.get("admob");
                }

                if (adapter != null)
                {
                    adapter.showVideo(meta.getUnitName(), meta);
                    return;
                }

                // A fill whose adapter is gone is flagged isRemoveAdapter in the failure report.
                data.putBoolean("isRemoveAdapter", true);
            }
        }

        data.putString("desc", DraririaDescription.NOT_LOADED_TO_SHOW);

        notifyShowFailed(unitId, DraririaError.MEDIATION_ERROR, data);
    }

    private void notifyNoFill(String unitId, final DraririaError error, Bundle customData)
    {
        // Ends the load like notifyLoadFailed but reports rvNoFill, with no fallback to held fills
        // and no report-only mode.
        if (!loadRequested && !loading)
            return;

        customData.putLong("loadTime", Math.round(System.currentTimeMillis() - loadStartTime));

        customData.putString("xb3TraceId", unitInfo != null ? unitInfo.getXb3TraceId() : "");
        customData.putString("unitId", unitId != null ? unitId.toUpperCase() : "");
        customData.putInt("errorCode", error.getCode());
        customData.putString("userId", DraririaSdk.getInstance().getEncodedUserIdWithAdId());

        ReportQueue.getInstance().enqueueReport("rvNoFill", customData);

        loading = false;
        this.loadRequested = false;
        waterfallQueue.clear();

        if (offerwallRequest)
        {
            biddingList.clear();
        }
        else
        {
            waterfallList.clear();
            reloadPending = false;
        }

        if (!offerwallMode && offerwallRequest)
        {
            offerwallRequest = false;
            return;
        }
        else if (offerwallRequest)
        {
            offerwallRequest = false;
        }

        if (listener != null)
        {
            handler.post(new Runnable()
            {
                @Override public void run()
                {
                    Logger.debug("output.onRewardedVideoAdFailedToLoad : " + error);
                    listener.onRewardedVideoAdFailedToLoad(unitId, error);
                }
            });
        }
    }

}
