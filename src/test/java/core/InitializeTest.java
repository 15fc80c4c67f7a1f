/*
 * Tests of initialization as driven by SdkTestBase. Each case sets or removes a meta-data entry,
 * calls initializeSdk, and checks its boolean result, Drariria.isInitialized, and which requests
 * the recording AdServer saw.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendabex.drariria.core.Drariria;
import com.fendabex.drariria.core.network.AnalyticsReporter;

import org.junit.Test;

import adserver.AdServer;
import support.SdkTestBase;

/** Job 1: initialize from the host's meta-data. */
public class InitializeTest extends SdkTestBase {

    @Test
    public void initializeWithMetaDataOpensASession() {
        // Checked first so that the later true shows initializeSdk itself did the work.
        assertFalse(Drariria.isInitialized());

        assertTrue(initializeSdk());

        assertTrue(Drariria.isInitialized());
        AdServer.Recorded init = requestsTo("/session/init").get(0);
        assertEquals(String.valueOf(MEDIA_ID), init.form.get("mediaId"));
        assertEquals(activity.getPackageName(), init.form.get("packageName"));
        // The session request carried a non-empty advertising id value, and a successful init
        // leaves an authorization behind.
        assertFalse(init.form.get("adid").isEmpty());
        assertTrue(AnalyticsReporter.getInstance().getAuthorization().length() > 0);
    }

    @Test
    public void wrongSecretReportsFalse() {
        putMetaData("drariria_media_secret", "wrong-secret");

        assertFalse(initializeSdk());

        assertFalse(Drariria.isInitialized());
        // A refused secret costs exactly one session request, with no retry.
        assertEquals(1, requestsTo("/session/init").size());
    }

    @Test
    public void missingSecretReportsFalseWithoutAnyRequest() {
        putMetaData("drariria_media_secret", null);

        assertFalse(initializeSdk());

        assertFalse(Drariria.isInitialized());
        // A missing secret is caught before any network call is made.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void missingServerUrlReportsFalse() {
        putMetaData("drariria_server_url", null);

        assertFalse(initializeSdk());

        // With no server URL nothing is sent at all.
        assertTrue(server.requests().isEmpty());
    }
}
