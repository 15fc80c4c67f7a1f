/*
 * Drives Drariria.getUnitStatus against the recording server and checks which status paths it asks
 * and what it answers. The callback stores its error and status, and getUnitStatus blocks until a
 * status arrives, so each test reads both only after the answer.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.core.Drariria;
import com.fendabex.drariria.model.UnitStatus;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import support.SdkTestBase;

/** Job 2: getUnitStatus, video first, then offerwall. */
public class UnitStatusTest extends SdkTestBase {

    /**
     * Set by the callback; await watches this one, so a status object must arrive even on failure.
     */
    private final AtomicReference<UnitStatus> status = new AtomicReference<UnitStatus>();
    private final AtomicReference<DraririaError> error = new AtomicReference<DraririaError>();

    @Before
    public void initialize() {
        initializeSdkOk();
    }

    private void getUnitStatus(String unitId) {
        // The error is stored before the status, so it is already visible when await sees the
        // status.
        Drariria.getUnitStatus(unitId, (e, s) -> {
            error.set(e);
            status.set(s);
        });
        await(status);
    }

    @Test
    public void videoUnitAnswersItsStatus() {
        getUnitStatus("rv-chartboost");

        assertNull(error.get());
        assertEquals("rv-chartboost", status.get().getUnitId());
        assertTrue(status.get().isActive());
        // The video path gets the SDK's media id as its mediaId query value.
        assertEquals(String.valueOf(MEDIA_ID), requestsTo("/video-v2/status/unit/rv-chartboost").get(0).query.get("mediaId"));
    }

    @Test
    public void unitTheVideoPathRefusesFallsBackToOfferwall() {
        getUnitStatus("ow-main");

        assertNull(error.get());
        assertEquals("ow-main", status.get().getUnitId());
        // Exactly one try per path: video first, then offerwall after the video path refuses.
        assertEquals(1, requestsTo("/video-v2/status/unit/ow-main").size());
        assertEquals(1, requestsTo("/offerwall/v1/status/unit/ow-main").size());
    }

    @Test
    public void unitBothPathsRefuseIsAnInvalidRequest() {
        getUnitStatus("no-such-unit");

        assertSame(DraririaError.INVALID_REQUEST, error.get());
        // A failed lookup still hands back a status, only with no unit id.
        assertNull(status.get().getUnitId());
    }

    @Test
    public void serverDownIsANetworkError() {
        // With the server stopped the request cannot connect, which is reported as a network
        // error, not an invalid request.
        server.stop();

        getUnitStatus("rv-chartboost");

        assertSame(DraririaError.NETWORK_ERROR, error.get());
    }
}
