/*
 * Checks the adapter version report and VersionChecker's minimum-version rule, running under
 * Robolectric with no SDK initialization or server.
 */
package drariria.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendabex.drariria.core.Drariria;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdapterVersionsTest {

    @Test
    public void networkVersionsNameEachAdapterWithItsBuildConfigVersion() throws Exception {
        // getNetworkVersions() returns a JSON object text that maps each adapter's name to its
        // BuildConfig version name.
        JSONObject versions = new JSONObject(Drariria.getNetworkVersions());

        // Exactly three adapters: admob, chartboost and max.
        assertEquals(3, versions.length());
        assertEquals(com.fendabex.drariria.adapter.admob.BuildConfig.VERSION_NAME, versions.getString("admob"));
        assertEquals(com.fendabex.drariria.adapter.chartboost.BuildConfig.VERSION_NAME, versions.getString("chartboost"));
        assertEquals(com.fendabex.drariria.adapter.max.BuildConfig.VERSION_NAME, versions.getString("max"));
    }

    @Test
    public void versionCheckerAcceptsTheMinimumAndRefusesBelowItAndUnknownNames() throws Exception {
        VersionChecker.verifyVersion("19.4.0.3", "admanager");
        VersionChecker.verifyVersion("19.4.0.2", "admob");
        VersionChecker.verifyVersion("9.14.10-snapshot", "max");

        // Refused: one step below admob's accepted version, an unknown network name and a null
        // version. Each refusal's message begins with the network name and a colon.
        String[][] refused = {{"19.4.0.1", "admob"}, {"9.3.1.0", "nosuchnetwork"}, {null, "chartboost"}};
        for (String[] c : refused) {
            try {
                VersionChecker.verifyVersion(c[0], c[1]);
                fail("accepted " + c[1] + ":" + c[0]);
            } catch (VersionChecker.VersionException e) {
                assertTrue(e.getMessage().startsWith(c[1] + ":"));
            }
        }
    }
}
