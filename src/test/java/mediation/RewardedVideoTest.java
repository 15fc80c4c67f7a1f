package mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.core.Drariria;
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
        for (String unitId : new String[] {"rv-chartboost", "rv-admob", "rv-max"}) {
            assertEquals("loaded " + unitId, load(unitId));
            assertTrue(unitId, ad.isLoaded(unitId));
        }
    }

    @Test
    public void showOpensRewardsWithTheUnitsRewardAndCloses() {
        String[][] units = {
                {"rv-chartboost", "chartboost", "cb-rewarded", "코인", "10"},
                {"rv-admob", "admob", "admob-rewarded", "포인트", "20"},
                {"rv-max", "max", "max-rewarded", "보석", "5"},
        };
        for (String[] unit : units) {
            String unitId = unit[0];
            load(unitId);
            events.clear();

            assertTrue(ad.show());
            waitUntil("closed " + unitId, () -> events.contains("closed " + unitId));

            assertEquals(Arrays.asList("opened " + unitId, "rewarded " + unitId, "closed " + unitId), events);
            assertEquals(unit[3], reward.getType());
            assertEquals(Long.parseLong(unit[4]), reward.getAmount());
            AdServer.Recorded rewardPost = awaitRequest("/video-v2/reward/" + unitId + "/" + unit[1] + "/" + unit[2]);
            assertEquals("token-" + unitId, rewardPost.form.get("token"));
            awaitRequest("/video-v2/statistics/unit/" + unitId + "/network/" + unit[1] + "/instance/" + unit[2] + "/view");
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
        ad.show();
        waitUntil("a show answer", () -> !events.isEmpty());
        assertEquals("failedToShow  " + DraririaError.SHOW_CALLED_BEFORE_LOAD.getCode(), events.get(0));

        assertEquals("failedToLoad rv-empty " + DraririaError.NO_FILL.getCode(), load("rv-empty"));
        assertEquals("failedToLoad rv-nofill " + DraririaError.MEDIATION_ERROR.getCode(), load("rv-nofill"));
        assertEquals("failedToLoad no-such-unit " + DraririaError.INTERNAL_ERROR.getCode(), load("no-such-unit"));
        assertFalse(ad.isLoaded("rv-nofill"));
    }

    @Test
    public void newUserIdResetsALoadedUnit() {
        load("rv-chartboost");
        assertTrue(ad.isLoaded("rv-chartboost"));

        Drariria.setUserId("another-user");

        assertFalse(ad.isLoaded("rv-chartboost"));
    }
}
