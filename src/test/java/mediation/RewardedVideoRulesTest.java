/*
 * Tests rewarded video rules directly on RewardedVideoMediator and ChartboostAdapter. It reaches
 * the package-visible loadTimeoutTask, loadTimeoutSeconds and hasBidding directly, and the private
 * loading and loadRequested flags through setField and getField. mediator() initializes the SDK
 * and installs a recording listener. Each test then starts loads with loadAd and drives the main
 * looper or the clock itself, so timer and late-answer cases happen in a set order.
 * RecordingListener writes the adapter's outcomes into the same events list.
 */
package mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.fendabex.drariria.DraririaDescription;
import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.DraririaNetworkResult;
import com.fendabex.drariria.adapter.chartboost.ChartboostAdapter;
import com.fendabex.drariria.core.Drariria;
import com.fendabex.drariria.core.model.UnitInfo;
import com.fendabex.drariria.core.model.adv.OfferwallUnitInfo;
import com.fendabex.drariria.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.drariria.mediation.reward.IMediationRewardedVideoAdListener;
import com.fendabex.drariria.reward.RewardItem;
import com.fendabex.drariria.reward.RewardedVideoAdListener;
import com.google.gson.Gson;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;
import support.SdkTestBase;

/**
 * Rules under job 4 that the job tests do not reach: the unit's load timeout, a second load while
 * one runs, failed or empty unit info, and the adapter base's network timeout, empty placement and
 * show-before-load paths.
 */
public class RewardedVideoRulesTest extends SdkTestBase {

    /**
     * Answers as text, e.g. failedToLoad, the unit id, then the error code; RecordingListener's
     * entries add the bundle's description.
     */
    final List<String> events = new ArrayList<String>();

    /** The initialized SDK's mediator, its load answers recorded in events. */
    RewardedVideoMediator mediator() {
        // There is no @Before; each test calls mediator() first, and the SDK is initialized here.
        initializeSdkOk();
        // The rewarded instance the SDK hands out is cast to RewardedVideoMediator to reach its
        // package-visible members.
        RewardedVideoMediator mediator = (RewardedVideoMediator) Drariria.getRewardedVideoAdInstance(activity);
        mediator.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override public void onRewardedVideoAdLoaded(String unitId) { events.add("loaded " + unitId); }
            @Override public void onRewardedVideoAdFailedToLoad(String unitId, DraririaError error) { events.add("failedToLoad " + unitId + " " + error.getCode()); }
            @Override public void onRewardedVideoAdOpened(String unitId) { }
            @Override public void onRewardedVideoAdFailedToShow(String unitId, DraririaError error) { }
            @Override public void onRewardedVideoAdClosed(String unitId) { }
            @Override public void onRewarded(String unitId, RewardItem item) { }
        });
        return mediator;
    }

    /** Starts a load as LoadTask does and waits for the listener's first answer. */
    String load(RewardedVideoMediator mediator, String unitId) {
        // Clearing first makes events.get(0) this load's first answer.
        events.clear();
        mediator.loadAd(unitId);
        waitUntil("a load answer for " + unitId, () -> !events.isEmpty());
        return events.get(0);
    }

    @Test
    public void unitLoadTimeoutReportsTimeOutAndDropsTheLateAd() throws Exception {
        RewardedVideoMediator mediator = mediator();

        // The load starts as LoadTask starts it, and its timer fires before any network answers.
        mediator.loadAd("rv-chartboost");
        // Running the timer task by hand makes the timeout fire before the unit info request has
        // been answered.
        mediator.loadTimeoutTask.run();
        // The unit info request still goes out; waiting for it means the late network answer is on
        // its way.
        awaitRequest("/video-v2/v6/info/unit/rv-chartboost");
        // Fifty rounds of idling with 10 ms sleeps, at least 500 ms, give the late answers time to
        // arrive and be dropped, so only the timeout remains in events.
        for (int i = 0; i < 50; i++) {
            idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals(Arrays.asList("failedToLoad rv-chartboost " + DraririaError.TIME_OUT.getCode()), events);
        // The late ad is not kept either.
        assertFalse(mediator.isLoaded("rv-chartboost"));
    }

    @Test
    public void aFinishedLoadsTimerDoesNotFailTheNextLoad() {
        RewardedVideoMediator mediator = mediator();
        assertEquals("loaded rv-chartboost", load(mediator, "rv-chartboost"));

        // The next load is still fetching its unit info when the first load's timer comes due.
        events.clear();
        mediator.loadAd("rv-admob");
        // Advancing the main looper clock by the full timeout makes the finished first load's
        // timer come due; it must not fail this second load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(mediator.loadTimeoutSeconds));
        waitUntil("a load answer", () -> !events.isEmpty());

        assertEquals(Arrays.asList("loaded rv-admob"), events);
    }

    @Test
    public void loadAgainDuringABiddingLoadWithAnAdListedOnlyReports() throws Exception {
        RewardedVideoMediator mediator = mediator();
        assertEquals("loaded rv-chartboost", load(mediator, "rv-chartboost"));
        // A bidding load of the unit is running, and the chartboost ad is already listed.
        setField(RewardedVideoMediator.class, mediator, "loading", true);
        setField(RewardedVideoMediator.class, mediator, "loadRequested", true);
        mediator.hasBidding = true;

        events.clear();
        // With that bidding load running, this load draws no listener answer within the 20 idle
        // rounds below, and loadRequested stays set.
        mediator.loadAd("rv-chartboost");
        for (int i = 0; i < 20; i++) {
            idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals(Collections.emptyList(), events);
        assertEquals(true, getField(RewardedVideoMediator.class, mediator, "loadRequested"));
    }

    @Test
    public void offerwallInfoFailureLeavesARegularLoadAlone() throws Exception {
        RewardedVideoMediator mediator = mediator();
        // The offerwall config turns rewarded-video use on with owrv-fill as its unit, so
        // showOfferwallIfReady below asks for offerwall info.
        mediator.setOfferwallConfig(new Gson().fromJson("{\"rvUse\": true, \"rvUnitId\": \"owrv-fill\"}",
                OfferwallUnitInfo.RVConfig.class));
        // The offerwall-rv info path answers 200 with a body that is not JSON, so parsing it
        // fails.
        server.refuse("/video-v2/v1/offerwall-rv/", 200);

        // The offerwall info fails (its body is no JSON) before the regular load gets its unit info.
        events.clear();
        mediator.loadAd("rv-chartboost");
        // Started right after the regular load, so the offerwall failure comes while the regular
        // load is still fetching.
        mediator.showOfferwallIfReady("owrv-fill");
        // Polls until the offerwall request is recorded, then allows 200 ms for its failure to be
        // handled before waiting for the load answer.
        while (requestsTo("/video-v2/v1/offerwall-rv/").isEmpty()) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        waitUntil("a load answer", () -> !events.isEmpty());

        // The regular load still answers loaded; the offerwall failure reported nothing against
        // it.
        assertEquals(Arrays.asList("loaded rv-chartboost"), events);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void emptyUnitInfoBodyFailsTheLoad() {
        RewardedVideoMediator mediator = mediator();
        // The server answers unit info with 200 and no body.
        server.route("GET", "/video-v2/v6/info/unit/{unitId}/networkGroup/{networkGroup}",
                r -> AdServer.Reply.status(200, ""));
        List<Object> routes = (List<Object>) getField(AdServer.class, server, "routes");
        // The new route sits at the end of the list; moving it to the front lets it answer before
        // the existing unit info route.
        routes.add(0, routes.remove(routes.size() - 1));

        // An empty unit info body fails the load with INTERNAL_ERROR.
        assertEquals("failedToLoad rv-chartboost " + DraririaError.INTERNAL_ERROR.getCode(),
                load(mediator, "rv-chartboost"));
        assertFalse(mediator.isLoaded("rv-chartboost"));
    }

    @Test
    public void adapterBaseFailsEmptyPlacementShowBeforeLoadAndNetworkTimeout() {
        // A meta with no server parameters has no placement.
        UnitInfo.NetworkMeta meta = new UnitInfo.NetworkMeta();
        ChartboostAdapter adapter = new ChartboostAdapter();
        adapter.initialize(activity, "user", new RecordingListener(), chartboostParameters(10000));

        // With no location, loading fails with SERVER_SETTING_ERROR and the empty-placement
        // description.
        adapter.loadAd(meta);
        waitUntil("a load failure", () -> !events.isEmpty());
        assertEquals("failedToLoad " + DraririaError.SERVER_SETTING_ERROR.getCode() + " "
                + DraririaDescription.NETWORK_LOAD_PLACEMENT_EMPTY, events.get(0));

        events.clear();
        // With a location but nothing loaded, showVideo fails. The assertion follows at once with
        // no wait, so this failure is reported synchronously and names the network.
        meta.getServerParameters().put("location", "cb-rules-1");
        adapter.showVideo("rv-rules", meta);
        assertEquals(Arrays.asList("failedToShow rv-rules " + DraririaError.MEDIATION_ERROR.getCode() + " "
                + DraririaDescription.NOT_LOADED_ITEM + " chartboost"), events);

        // No network timeout in the server parameters counts as 0: the deadline passes before the
        // network can answer.
        events.clear();
        ChartboostAdapter impatient = new ChartboostAdapter();
        Bundle parameters = chartboostParameters(10000);
        // Without networkTimeout the deadline is 0, so the network timeout is reported together
        // with the time-out result code.
        parameters.remove("networkTimeout");
        impatient.initialize(activity, "user", new RecordingListener(), parameters);
        impatient.loadAd(meta);
        waitUntil("a load answer", () -> !events.isEmpty());
        assertEquals("failedToLoad " + DraririaError.MEDIATION_ERROR.getCode() + " "
                + DraririaDescription.NETWORK_TIME_OUT + " result " + DraririaNetworkResult.RESULT_TIME_OUT, events.get(0));
    }

    /**
     * Builds the initialization bundle ChartboostAdapter gets: its app id, app signature and a
     * network timeout.
     */
    static Bundle chartboostParameters(int networkTimeout) {
        Bundle parameters = new Bundle();
        parameters.putString("app_id", "cb-app-1001");
        parameters.putString("app_signature", "cb-signature-1001");
        parameters.putInt("networkTimeout", networkTimeout);
        return parameters;
    }

    /** Records the adapter's load and show outcomes with the bundle's description. */
    class RecordingListener implements IMediationRewardedVideoAdListener {
        @Override public void onInitializationSucceeded(AbsMediationRewardedVideoAdAdapter adapter, UnitInfo.NetworkMeta networkMeta) { }
        @Override public void onInitializationSucceeded(Bundle bundle) { }
        @Override public void onInitializationFailed(AbsMediationRewardedVideoAdAdapter adapter, DraririaError error, UnitInfo.NetworkMeta networkMeta) { }
        @Override public void onAdLoaded(Bundle bundle) { }
        @Override public void onAdLoaded(UnitInfo.NetworkMeta networkMeta) { events.add("loaded"); }

        @Override
        public void onAdFailedToLoad(UnitInfo.NetworkMeta networkMeta, DraririaError error, Bundle bundle) {
            // The result code is appended only when the bundle has one, as on the network timeout;
            // the empty-placement failure has none.
            events.add("failedToLoad " + error.getCode() + " " + bundle.getString("desc")
                    + (bundle.containsKey("result") ? " result " + bundle.getInt("result") : ""));
        }

        @Override public void onAdOpened(String placementId, UnitInfo.NetworkMeta networkMeta) { }

        @Override
        public void onAdFailedToShow(String placementId, UnitInfo.NetworkMeta networkMeta, DraririaError error, Bundle bundle) {
            // Show failures add the network name from the bundle, e.g. chartboost.
            events.add("failedToShow " + placementId + " " + error.getCode() + " " + bundle.getString("desc")
                    + " " + bundle.getString("network"));
        }

        @Override public void onClicked(String placementId, UnitInfo.NetworkMeta networkMeta) { }
        @Override public void onAdClosed(String placementId, UnitInfo.NetworkMeta networkMeta) { }
        @Override public void onRewarded(String placementId, UnitInfo.NetworkMeta networkMeta, RewardItem reward) { }
    }
}
