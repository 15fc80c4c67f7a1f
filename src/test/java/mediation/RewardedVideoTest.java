/*
 * Loads and shows rewarded video through the SDK's RewardedVideoAd for units that the recording
 * server backs with Chartboost, AdMob and MAX, and drives AdMobAdapter and MaxAdapter directly. A
 * listener installed before each test records every callback as text in events and keeps the last
 * RewardItem; load() clears events and returns the first answer. Adapter-level tests use
 * AdapterRecorder, which writes into the same list keyed by ad unit id, so queued loads can be
 * checked in order.
 */
package mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.adapter.admob.AdMobAdapter;
import com.fendabex.drariria.adapter.max.MaxAdapter;
import com.fendabex.drariria.core.Drariria;
import com.fendabex.drariria.core.model.UnitInfo;
import com.fendabex.drariria.mediation.AbsMediationRewardedVideoAdAdapter;
import com.fendabex.drariria.mediation.reward.IMediationRewardedVideoAdListener;
import com.fendabex.drariria.reward.RewardItem;
import com.fendabex.drariria.reward.RewardedVideoAd;
import com.fendabex.drariria.reward.RewardedVideoAdListener;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;
import support.SdkTestBase;

/** Job 4: rewarded video through the Chartboost, AdMob and MAX adapters. */
public class RewardedVideoTest extends SdkTestBase {

    /** Listener calls in order, e.g. "loaded rv-max" or "failedToLoad rv-empty 7". */
    final List<String> events = new ArrayList<String>();
    /**
     * The item of the latest onRewarded call, read after the close arrives.
     */
    RewardItem reward;
    RewardedVideoAd ad;

    @Before
    public void initialize() {
        initializeSdkOk();
        ad = Drariria.getRewardedVideoAdInstance(activity);
        ad.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override public void onRewardedVideoAdLoaded(String unitId) { events.add("loaded " + unitId); }
            @Override public void onRewardedVideoAdFailedToLoad(String unitId, DraririaError error) { events.add("failedToLoad " + unitId + " " + error.getCode()); }
            @Override public void onRewardedVideoAdOpened(String unitId) { events.add("opened " + unitId); }
            @Override public void onRewardedVideoAdFailedToShow(String unitId, DraririaError error) { events.add("failedToShow " + unitId + " " + error.getCode()); }
            @Override public void onRewardedVideoAdClosed(String unitId) { events.add("closed " + unitId); }
            @Override public void onRewarded(String unitId, RewardItem item) {
                // The item is stored before the event is added, so it is set by the time a waiter
                // sees the rewarded event.
                reward = item;
                events.add("rewarded " + unitId);
            }
        });
    }

    /** Loads the unit and returns the listener's one answer. */
    String load(String unitId) {
        events.clear();
        ad.load(unitId);
        waitUntil("a load answer for " + unitId, () -> !events.isEmpty());
        return events.get(0);
    }

    @Test
    public void loadsThroughEachAdapter() {
        // Each unit is served by a different adapter; every load must answer loaded and leave the
        // unit loaded.
        for (String unitId : new String[] {"rv-chartboost", "rv-admob", "rv-max"}) {
            assertEquals("loaded " + unitId, load(unitId));
            assertTrue(unitId, ad.isLoaded(unitId));
        }
    }

    @Test
    public void showOpensRewardsWithTheUnitsRewardAndCloses() {
        // Per row: unit id, network name, instance id, and the reward type and amount expected
        // from the unit.
        String[][] units = {
                {"rv-chartboost", "chartboost", "cb-rewarded", "코인", "10"},
                {"rv-admob", "admob", "admob-rewarded", "포인트", "20"},
                {"rv-max", "max", "max-rewarded", "보석", "5"},
        };
        for (String[] unit : units) {
            String unitId = unit[0];
            load(unitId);
            // Drop the load's event so only show events are compared.
            events.clear();

            assertTrue(ad.show());
            // Waiting for closed covers the whole show, since the reward comes between opened and
            // closed.
            waitUntil("closed " + unitId, () -> events.contains("closed " + unitId));

            assertEquals(Arrays.asList("opened " + unitId, "rewarded " + unitId, "closed " + unitId), events);
            assertEquals(unit[3], reward.getType());
            assertEquals(Long.parseLong(unit[4]), reward.getAmount());
            // The reward is posted to a path built from unit, network and instance, with form
            // field token equal to token- plus the unit id.
            AdServer.Recorded rewardPost = awaitRequest("/video-v2/reward/" + unitId + "/" + unit[1] + "/" + unit[2]);
            assertEquals("token-" + unitId, rewardPost.form.get("token"));
            // The view is counted under unit, network and instance.
            awaitRequest("/video-v2/statistics/unit/" + unitId + "/network/" + unit[1] + "/instance/" + unit[2] + "/view");
            // A shown ad no longer counts as loaded, so each unit in the loop starts from a fresh
            // load.
            assertFalse(ad.isLoaded(unitId));
        }
    }

    @Test
    public void firstNetworkWithoutFillFallsThroughToTheNext() {
        assertEquals("loaded rv-fallthrough", load("rv-fallthrough"));

        assertTrue(ad.isLoaded("rv-fallthrough"));
    }

    @Test
    public void failuresAreReportedNotSilent() {
        // Show before any load: the unit id in the failure is empty, hence the two spaces.
        ad.show();
        waitUntil("a show answer", () -> !events.isEmpty());
        assertEquals("failedToShow  " + DraririaError.SHOW_CALLED_BEFORE_LOAD.getCode(), events.get(0));

        // Each failing unit gives its own code: rv-empty NO_FILL, rv-nofill MEDIATION_ERROR, and
        // an unknown unit INTERNAL_ERROR.
        assertEquals("failedToLoad rv-empty " + DraririaError.NO_FILL.getCode(), load("rv-empty"));
        assertEquals("failedToLoad rv-nofill " + DraririaError.MEDIATION_ERROR.getCode(), load("rv-nofill"));
        assertEquals("failedToLoad no-such-unit " + DraririaError.INTERNAL_ERROR.getCode(), load("no-such-unit"));
        assertFalse(ad.isLoaded("rv-nofill"));
    }

    @Test
    public void newUserIdResetsALoadedUnit() {
        load("rv-chartboost");
        assertTrue(ad.isLoaded("rv-chartboost"));

        // Changing the user id drops the ad loaded for the previous user.
        Drariria.setUserId("another-user");

        assertFalse(ad.isLoaded("rv-chartboost"));
    }

    @Test
    public void queuedReloadsAndLoadsEachLoadUnderTheirOwnPlacement() {
        // Two reloads, as two closed ads start them: the second waits for the first, then loads.
        ReloadingAdMobAdapter adapter = startedAdMobAdapter();
        // The second reload waits behind the first, so the loads answer in call order, p1 then p2.
        adapter.reload(meta("admob-p1"));
        adapter.reload(meta("admob-p2"));
        // Idling the main looper runs the queued work.
        idleMainLooper();
        assertEquals(Arrays.asList("loaded admob-p1", "loaded admob-p2"), events);

        // A load of another placement during a reload waits for it; each ad stays under its own id.
        adapter = startedAdMobAdapter();
        UnitInfo.NetworkMeta reloaded = meta("admob-p4");
        adapter.reload(reloaded);
        // The load of p3 waits behind the reload of p4, and each ad stays under its own ad unit
        // id, so the reloaded meta still counts as loaded.
        adapter.loadAd(meta("admob-p3"));
        idleMainLooper();
        assertEquals(Arrays.asList("loaded admob-p4", "loaded admob-p3"), events);
        assertTrue(adapter.isLoaded(reloaded));
    }

    @Test
    public void maxAdapterGivesTheRewardLabelAsTypeAndItsAmountAsAmount() {
        MaxAdapter adapter = new MaxAdapter();
        // MaxAdapter is used directly, with AdapterRecorder as its listener.
        adapter.initialize(activity, "user", new AdapterRecorder(), networkTimeout());
        UnitInfo.NetworkMeta meta = meta("max-p1");
        adapter.loadAd(meta);
        waitUntil("max-p1 loaded", () -> events.contains("loaded max-p1"));

        adapter.showVideo("rv-max", meta);
        idleMainLooper();

        // The reward reaches the listener with type reward and amount 1.
        assertTrue(events.toString(), events.contains("rewarded reward 1"));
    }

    /** AdMobAdapter whose reload, which a closed ad starts, a test can start. */
    static class ReloadingAdMobAdapter extends AdMobAdapter {
        void reload(UnitInfo.NetworkMeta meta) {
            // The wrapper lets the tests in this package call the inherited reloadAd.
            reloadAd(meta);
        }
    }

    /** An initialized adapter after one load (admob-p0); the events are cleared. */
    ReloadingAdMobAdapter startedAdMobAdapter() {
        ReloadingAdMobAdapter adapter = new ReloadingAdMobAdapter();
        adapter.initialize(activity, "user", new AdapterRecorder(), networkTimeout());
        // One plain load first, so later reloads and loads run on an initialized adapter.
        adapter.loadAd(meta("admob-p0"));
        waitUntil("admob-p0 loaded", () -> events.contains("loaded admob-p0"));
        // The first load's event is cleared, so callers see only their own loads.
        events.clear();
        return adapter;
    }

    /**
     * A network meta whose only server parameter is the ad unit id, which AdapterRecorder uses to
     * name the loads.
     */
    static UnitInfo.NetworkMeta meta(String adUnitId) {
        UnitInfo.NetworkMeta meta = new UnitInfo.NetworkMeta();
        meta.getServerParameters().put("ad_unit_id", adUnitId);
        return meta;
    }

    static Bundle networkTimeout() {
        Bundle parameters = new Bundle();
        // The initialization bundle holds only a network timeout of 10000.
        parameters.putInt("networkTimeout", 10000);
        return parameters;
    }

    /** Records an adapter's loads by ad unit id, e.g. "loaded admob-p1", and its rewards. */
    class AdapterRecorder implements IMediationRewardedVideoAdListener {
        @Override public void onInitializationSucceeded(AbsMediationRewardedVideoAdAdapter adapter, UnitInfo.NetworkMeta networkMeta) { }
        @Override public void onInitializationSucceeded(Bundle bundle) { }
        @Override public void onInitializationFailed(AbsMediationRewardedVideoAdAdapter adapter, DraririaError error, UnitInfo.NetworkMeta networkMeta) { }
        @Override public void onAdLoaded(Bundle bundle) { }
        /**
         * Records loads by the meta's ad_unit_id, so queued loads of different placements can be
         * told apart.
         */
        @Override public void onAdLoaded(UnitInfo.NetworkMeta networkMeta) { events.add("loaded " + networkMeta.getServerParameters().get("ad_unit_id")); }
        @Override public void onAdFailedToLoad(UnitInfo.NetworkMeta networkMeta, DraririaError error, Bundle bundle) { events.add("failedToLoad " + networkMeta.getServerParameters().get("ad_unit_id")); }
        @Override public void onAdOpened(String placementId, UnitInfo.NetworkMeta networkMeta) { }
        @Override public void onAdFailedToShow(String placementId, UnitInfo.NetworkMeta networkMeta, DraririaError error, Bundle bundle) { }
        @Override public void onClicked(String placementId, UnitInfo.NetworkMeta networkMeta) { }
        @Override public void onAdClosed(String placementId, UnitInfo.NetworkMeta networkMeta) { }
        /**
         * Records the reward's type and amount as given, e.g. rewarded reward 1.
         */
        @Override public void onRewarded(String placementId, UnitInfo.NetworkMeta networkMeta, RewardItem reward) { events.add("rewarded " + reward.getType() + " " + reward.getAmount()); }
    }
}
