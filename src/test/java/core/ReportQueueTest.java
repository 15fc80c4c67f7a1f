package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.fendabex.drariria.core.model.request.AnalyticData;
import com.fendabex.drariria.core.network.AnalyticsReporter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.List;

import adserver.AdServer;
import analytics.ReportQueue;
import support.SdkTestBase;

/** Job 8: reports queued in report_log.queue and flushed to /analytics/v2/report. */
public class ReportQueueTest extends SdkTestBase {

    @Before
    public void initialize() {
        initializeSdkOk();
    }

    private static void flush() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitUntil("the flush to finish",
                () -> !(Boolean) getField(ReportQueue.class, ReportQueue.getInstance(), "sending"));
    }

    @Test
    public void queuedReportReachesTheServerAndLeavesTheQueue() {
        Bundle params = new Bundle();
        params.putString("unitId", "rv-chartboost");
        params.putInt("count", 3);
        assertTrue(ReportQueue.getInstance().enqueueReport("testEvent", params));

        flush();

        AdServer.Recorded post = requestsTo("/analytics/v2/report").get(0);
        assertEquals(AnalyticsReporter.getInstance().getAuthorization(), post.authorization);
        JsonObject report = JsonParser.parseString(post.body).getAsJsonObject();
        assertEquals(MEDIA_ID, report.get("reportSource").getAsInt());
        JsonObject entry = report.getAsJsonArray("entries").get(0).getAsJsonObject();
        assertEquals("testEvent", entry.get("event").getAsString());
        assertEquals("rv-chartboost", entry.getAsJsonObject("params").get("unitId").getAsString());
        assertEquals(3, entry.getAsJsonObject("params").get("count").getAsInt());
        assertTrue(ReportQueue.getInstance().getQueuedItems().isEmpty());
    }

    @Test
    public void refusedPostKeepsTheReport() {
        server.refuse("/analytics/v2/report", 500);
        ReportQueue.getInstance().enqueueReport("testEvent", new Bundle());

        flush();

        assertEquals(1, requestsTo("/analytics/v2/report").size());
        assertEquals("testEvent", ReportQueue.getInstance().getQueuedItems().get(0).getEvent());
    }

    @Test
    public void flushPostsBatchesOfTen() {
        for (int i = 0; i < 12; i++) {
            ReportQueue.getInstance().enqueueReport("e" + i, new Bundle());
        }

        flush();

        List<AdServer.Recorded> posts = requestsTo("/analytics/v2/report");
        assertEquals(2, posts.size());
        assertEquals(10, JsonParser.parseString(posts.get(0).body).getAsJsonObject().getAsJsonArray("entries").size());
        assertEquals("e10", JsonParser.parseString(posts.get(1).body).getAsJsonObject()
                .getAsJsonArray("entries").get(0).getAsJsonObject().get("event").getAsString());
        assertTrue(ReportQueue.getInstance().getQueuedItems().isEmpty());
    }

    @Test
    public void queueKeepsTheNewestHundred() {
        for (int i = 0; i < 105; i++) {
            ReportQueue.getInstance().enqueueReport("e" + i, new Bundle());
        }

        List<AnalyticData> items = ReportQueue.getInstance().getQueuedItems();
        assertEquals(100, items.size());
        assertEquals("e5", items.get(0).getEvent());
        assertEquals("e104", items.get(99).getEvent());
    }
}
