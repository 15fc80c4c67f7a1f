/*
 * Loads and shows interstitials through the SDK's InterstitialAd, whose units report under the
 * admanager network, and also drives AdmanagerAdapter directly. The listener installed before each
 * test turns every callback into a string in events. load() clears events, starts a load and
 * returns the first answer, so each test compares plain strings in call order. Show checks also
 * wait for the view statistics request the server records.
 */
package interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.adapter.admob.AdmanagerAdapter;
import com.fendabex.drariria.core.Drariria;
import com.fendabex.drariria.core.model.InterstitialInfo;
import com.fendabex.drariria.interstitial.InterstitialAd;
import com.fendabex.drariria.interstitial.InterstitialAdListener;
import com.fendabex.drariria.mediation.interstitial.MediationInterstitialAdAdapter;
import com.fendabex.drariria.mediation.interstitial.MediationInterstitialAdListener;
import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import support.SdkTestBase;

/** Job 5: interstitial load and show through AdmanagerAdapter. */
public class InterstitialTest extends SdkTestBase {

    /** Listener calls in order, e.g. "loaded is-fill" or "failedToLoad is-nofill 4" (the error code). */
    final List<String> events = new ArrayList<String>();
    /**
     * One instance per test, bound to the test's activity.
     */
    InterstitialAd ad;

    @Before
    public void initialize() {
        initializeSdkOk();
        ad = Drariria.getInterstitialAdInstance(activity);
        // The error code, not the error object, is recorded, so failures compare as text.
        ad.setInterstitialAdListener(new InterstitialAdListener() {
            @Override public void onInterstitialAdLoaded(String unitId) { events.add("loaded " + unitId); }
            @Override public void onInterstitialAdFailedToLoad(String unitId, DraririaError error) { events.add("failedToLoad " + unitId + " " + error.getCode()); }
            @Override public void onInterstitialAdOpened(String unitId) { events.add("opened " + unitId); }
            @Override public void onInterstitialAdFailedToShow(String unitId, DraririaError error) { events.add("failedToShow " + unitId + " " + error.getCode()); }
            @Override public void onInterstitialAdClosed(String unitId) { events.add("closed " + unitId); }
        });
    }

    /**
     * Clearing first makes the returned event belong to this load; waitUntil blocks until the
     * listener has answered.
     */
    String load(String unitId) {
        events.clear();
        ad.load(unitId);
        waitUntil("a load answer for " + unitId, () -> !events.isEmpty());
        return events.get(0);
    }

    @Test
    public void firstInstanceWithoutFillFallsThroughAndLoads() {
        // The unit's first instance has no fill. The load moves on to the next instance and its
        // first answer is already loaded, never a failure.
        assertEquals("loaded is-fallthrough", load("is-fallthrough"));

        assertTrue(ad.isLoaded("is-fallthrough"));
    }

    @Test
    public void showOpensClosesAndShowsOnlyOnce() {
        load("is-fill");
        // Drop the load's event so only show events are compared.
        events.clear();

        assertTrue(ad.show());
        // The show answers asynchronously, so the test waits for closed before comparing the whole
        // sequence.
        waitUntil("closed", () -> events.contains("closed is-fill"));

        assertEquals(Arrays.asList("opened is-fill", "closed is-fill"), events);
        // A shown ad reports a view to the server under its unit and the admanager network.
        awaitRequest("/interstitial/statistics/unit/is-fill/network/admanager/view");
        // A shown ad is spent: the unit no longer counts as loaded.
        assertFalse(ad.isLoaded("is-fill"));

        events.clear();
        // A second show with nothing loaded fails with SHOW_CALLED_BEFORE_LOAD; its return value
        // is not checked here.
        ad.show();
        waitUntil("a show answer", () -> !events.isEmpty());
        assertEquals("failedToShow is-fill " + DraririaError.SHOW_CALLED_BEFORE_LOAD.getCode(), events.get(0));
    }

    @Test
    public void unitWhereNothingFillsFailsToLoad() {
        // When no instance fills, the load fails with MEDIATION_ERROR, not NO_FILL.
        assertEquals("failedToLoad is-nofill " + DraririaError.MEDIATION_ERROR.getCode(), load("is-nofill"));

        assertFalse(ad.isLoaded("is-nofill"));
    }

    @Test
    public void adapterOnAnAlreadyReadySdkWithoutServerParametersInitializesAndLoads() {
        // Mobile Ads is initialized before the adapter, and idling the main looper lets its
        // completion run, so the adapter meets an SDK that is already ready.
        MobileAds.initialize(activity, status -> { });
        idleMainLooper();
        AdmanagerAdapter adapter = new AdmanagerAdapter();
        // The last argument, which would carry server parameters, is null.
        adapter.initializeInterstitial(activity, new MediationInterstitialAdListener() {
            @Override public void onInitializationSucceeded(MediationInterstitialAdAdapter a, InterstitialInfo.InstanceMeta i) { events.add("initialized"); }
            @Override public void onInitializationFailed(MediationInterstitialAdAdapter a, DraririaError e, InterstitialInfo.InstanceMeta i) { events.add("initFailed"); }
            @Override public void onAdLoaded(InterstitialInfo.InstanceMeta i) { events.add("loaded"); }
            @Override public void onAdFailedToLoad(InterstitialInfo.InstanceMeta i, DraririaError e, Bundle b) { events.add("failedToLoad"); }
            @Override public void onAdOpened(InterstitialInfo.InstanceMeta i) { }
            @Override public void onAdFailedToShow(InterstitialInfo.InstanceMeta i, DraririaError e, Bundle b) { }
            @Override public void onAdClosed(InterstitialInfo.InstanceMeta i) { }
        }, null);
        // The instance carries only the ad unit id and takes its placement key from the adapter
        // itself.
        InterstitialInfo.InstanceMeta instance = new InterstitialInfo.InstanceMeta();
        instance.getServerParameters().put("ad_unit_id", "is-direct");
        instance.setPlacementIdKey(adapter.getInterstitialPlacementId());

        adapter.loadInterstitial(instance);
        // Idling the main looper lets the load's callbacks run before the checks.
        idleMainLooper();

        assertTrue(adapter.isInitializedInterstitial());
        // Initialization is reported before the load, each once.
        assertEquals(Arrays.asList("initialized", "loaded"), events);
    }
}
