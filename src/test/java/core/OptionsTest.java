/*
 * Tests of the option setter and the user id: how the child flag is stored, that the proxy option
 * sends the next API call to the proxy URL with the same authorization instead of to the main
 * server, and what form the user id takes on the wire.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendabex.drariria.core.Drariria;
import com.fendabex.drariria.core.network.AnalyticsReporter;

import org.junit.Test;

import adserver.AdServer;
import drariria.facade.DraririaSdk;
import support.SdkTestBase;

/** Job 3 (options) and job 4 (user id). */
public class OptionsTest extends SdkTestBase {

    @Test
    public void childFlagIsStoredUpperCased() {
        Drariria.getOptionSetterInstance(activity).setChildYN("no");

        assertEquals("NO", DraririaSdk.getInstance().getChildYn());
    }

    @Test
    public void cloudFrontProxySendsTheNextCallToTheProxyUrl() throws Exception {
        // A second recording server acts as the proxy and is stopped in finally, so a failing
        // assertion does not leave it running.
        AdServer proxy = new AdServer(0);
        proxy.start();
        try {
            // The proxy URL is given as meta-data before initialization; only the
            // setUseCloudFrontProxy call after it switches requests over.
            putMetaData("drariria_proxy_server_url", proxy.getUrl());
            initializeSdkOk();

            Drariria.getOptionSetterInstance(activity).setUseCloudFrontProxy(true);
            // The callback ignores the result, since only where the request lands matters, and
            // that is awaited below.
            Drariria.getUnitStatus("rv-chartboost", (e, s) -> { });

            waitUntil("a call at the proxy", () -> !requestsTo(proxy, "/video-v2/status/unit/").isEmpty());
            assertEquals(AnalyticsReporter.getInstance().getAuthorization(),
                    requestsTo(proxy, "/video-v2/status/unit/rv-chartboost").get(0).authorization);
            assertTrue(requestsTo("/video-v2/status/unit/").isEmpty());
        } finally {
            proxy.stop();
        }
    }

    @Test
    public void userIdGoesOutBase64Encoded() {
        // Set before initialization, so the id is already there for the first unit request.
        Drariria.setUserId("u1");
        initializeSdkOk();

        Drariria.getRewardedVideoAdInstance(activity).load("rv-chartboost");

        AdServer.Recorded unitInfo = awaitRequest("/video-v2/v6/info/unit/rv-chartboost");
        // "u1" in Base64 begins "dTE", and the test expects "|" to follow at once, so any padding
        // is left out before the separator. The first argument shows the actual value if the
        // assertion fails.
        assertTrue(unitInfo.query.get("userId"), unitInfo.query.get("userId").startsWith("dTE|"));
    }
}
