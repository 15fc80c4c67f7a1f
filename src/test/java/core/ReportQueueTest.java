/*
 * Tests of ReportQueue, the file-backed queue of analytics reports flushed to the report endpoint.
 * Every test starts from an initialized SDK. flush runs the scheduled send and waits on
 * ReportQueue's private sending flag. duringFirstPost wraps the service API in reflection proxies
 * so a test can change the queue after the first post has been answered but before the sender goes
 * on. postedEvents rebuilds the order of events the server received. The cases cover success,
 * refusal, batch size, the 100-report cap, and a queue that is changed or dropped mid-send.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.fendabex.drariria.core.model.request.AnalyticData;
import com.fendabex.drariria.core.network.AnalyticsReporter;
import com.fendabex.drariria.core.network.DraririaService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;

import java.io.Closeable;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import adserver.AdServer;
import analytics.ReportQueue;
import support.SdkTestBase;

import retrofit2.Call;

/** Job 8: reports queued in report_log.queue and flushed to /analytics/v2/report. */
public class ReportQueueTest extends SdkTestBase {

    @Before
    public void initialize() {
        initializeSdkOk();
    }

    private static void flush() {
        // Idling the main looper for 20 s of fake time releases main-thread work posted with a
        // delay up to then. The send finishes on another thread, so the flag is polled until it
        // clears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitUntil("the flush to finish",
                () -> !(Boolean) getField(ReportQueue.class, ReportQueue.getInstance(), "sending"));
    }

    /** Runs whilePosting on the sending thread once the first report post has been answered. */
    private static void duringFirstPost(Runnable whilePosting) {
        // The real service is kept, and every call is handed on to it; only the Call of the first
        // postAnalyticsReport is wrapped.
        DraririaService api = AnalyticsReporter.getApi();
        AtomicBoolean first = new AtomicBoolean(true);
        // This swaps AnalyticsReporter's static api field, the one getApi read above, for a
        // dynamic proxy of DraririaService, so the queue's sender uses the wrapper.
        setStatic(AnalyticsReporter.class, "api", Proxy.newProxyInstance(DraririaService.class.getClassLoader(),
                new Class<?>[] {DraririaService.class}, (proxy, method, args) -> {
                    Object call = method.invoke(api, args);
                    // getAndSet(false) means only the first report post is wrapped; later posts
                    // and all other methods pass straight through.
                    if (!method.getName().equals("postAnalyticsReport") || !first.getAndSet(false)) {
                        return call;
                    }
                    return Proxy.newProxyInstance(Call.class.getClassLoader(), new Class<?>[] {Call.class},
                            (callProxy, callMethod, callArgs) -> {
                                // The real call runs first, so whilePosting runs with the server's
                                // answer already received but not yet handled by the sender. Only
                                // the synchronous execute triggers the hook.
                                Object result = callMethod.invoke(call, callArgs);
                                if (callMethod.getName().equals("execute")) {
                                    whilePosting.run();
                                }
                                return result;
                            });
                }));
    }

    private static void enqueue(String prefix, int count) {
        for (int i = 0; i < count; i++) {
            ReportQueue.getInstance().enqueueReport(prefix + i, new Bundle());
        }
    }

    private List<String> postedEvents() {
        List<String> events = new ArrayList<String>();
        for (AdServer.Recorded post : requestsTo("/analytics/v2/report")) {
            // Events are gathered from each post's entries array, in the order requestsTo lists
            // the posts and then in entry order.
            JsonParser.parseString(post.body).getAsJsonObject().getAsJsonArray("entries")
                    .forEach(e -> events.add(e.getAsJsonObject().get("event").getAsString()));
        }
        return events;
    }

    /**
     * from is inclusive and to is exclusive, so names("e", 0, 3) gives e0, e1 and e2.
     */
    private static List<String> names(String prefix, int from, int to) {
        List<String> names = new ArrayList<String>();
        for (int i = from; i < to; i++) {
            names.add(prefix + i);
        }
        return names;
    }

    @Test
    public void queuedReportReachesTheServerAndLeavesTheQueue() {
        Bundle params = new Bundle();
        params.putString("unitId", "rv-chartboost");
        params.putInt("count", 3);
        assertTrue(ReportQueue.getInstance().enqueueReport("testEvent", params));

        flush();

        AdServer.Recorded post = requestsTo("/analytics/v2/report").get(0);
        // The post carries the session authorization obtained at initialization.
        assertEquals(AnalyticsReporter.getInstance().getAuthorization(), post.authorization);
        JsonObject report = JsonParser.parseString(post.body).getAsJsonObject();
        // reportSource carries the media id from the meta-data.
        assertEquals(MEDIA_ID, report.get("reportSource").getAsInt());
        JsonObject entry = report.getAsJsonArray("entries").get(0).getAsJsonObject();
        assertEquals("testEvent", entry.get("event").getAsString());
        // Bundle values keep their types in params: a string stays a string and an int stays a
        // number.
        assertEquals("rv-chartboost", entry.getAsJsonObject("params").get("unitId").getAsString());
        assertEquals(3, entry.getAsJsonObject("params").get("count").getAsInt());
        // A successful answer removes the sent report from the queue.
        assertTrue(ReportQueue.getInstance().getQueuedItems().isEmpty());
    }

    @Test
    public void refusedPostKeepsTheReport() {
        // A 500 answer means the report is posted once in this flush and stays queued for a later
        // one.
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
        // Twelve reports go out as batches of 10 and 2 in one flush, and the second batch starts
        // at e10, so order holds across batches.
        assertEquals(2, posts.size());
        assertEquals(10, JsonParser.parseString(posts.get(0).body).getAsJsonObject().getAsJsonArray("entries").size());
        assertEquals("e10", JsonParser.parseString(posts.get(1).body).getAsJsonObject()
                .getAsJsonArray("entries").get(0).getAsJsonObject().get("event").getAsString());
        assertTrue(ReportQueue.getInstance().getQueuedItems().isEmpty());
    }

    @Test
    public void queueKeepsTheNewestHundred() {
        // Each report past 100 pushes out the oldest, so e0 to e4 go and e5 to e104 remain, oldest
        // first.
        for (int i = 0; i < 105; i++) {
            ReportQueue.getInstance().enqueueReport("e" + i, new Bundle());
        }

        List<AnalyticData> items = ReportQueue.getInstance().getQueuedItems();
        assertEquals(100, items.size());
        assertEquals("e5", items.get(0).getEvent());
        assertEquals("e104", items.get(99).getEvent());
    }

    @Test
    public void reportsPushedOutAtTheCapWhilePostingLeaveTheRestQueued() {
        // The three new reports push out the three oldest, which are in the batch being posted.
        enqueue("e", 100);
        duringFirstPost(() -> enqueue("n", 3));

        flush();

        List<String> expected = names("e", 0, 100);
        expected.addAll(names("n", 0, 3));
        // For this to hold, the sender must remove only the seven reports of its batch still
        // queued, e3 to e9. Removing ten from the head would also drop e10 to e12, which have not
        // been sent yet.
        assertEquals(expected, postedEvents());
        assertTrue(ReportQueue.getInstance().getQueuedItems().isEmpty());
    }

    @Test
    public void queueRebuiltWhilePostingKeepsItsNewReports() {
        // The batch goes with the old file; the reports queued after the rebuild are all sent.
        enqueue("e", 12);
        duringFirstPost(() -> {
            ReportQueue queue = ReportQueue.getInstance();
            // recreateQueue is private, so it is reached by reflection and run while holding the
            // queue's monitor.
            synchronized (queue) {
                try {
                    Method recreate = ReportQueue.class.getDeclaredMethod("recreateQueue");
                    recreate.setAccessible(true);
                    recreate.invoke(queue);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
            enqueue("n", 12);
        });

        flush();

        // e0 to e9 are the batch already posted. e10 and e11 were left in the old file and are
        // never sent, and n0 to n11 from the new file all follow.
        List<String> expected = names("e", 0, 10);
        expected.addAll(names("n", 0, 12));
        assertEquals(expected, postedEvents());
    }

    @Test
    public void queueDroppedAsTheSendStartsEndsTheFlush() throws Exception {
        ReportQueue reportQueue = ReportQueue.getInstance();
        reportQueue.enqueueReport("e0", new Bundle());
        // The send task is held where it fetches the authorization while the queue is dropped,
        // as enqueueReport does when it can't rebuild it.
        synchronized (getField(AnalyticsReporter.class, null, "lock")) {
            reportQueue.sendPendingReports();
            // Polls every thread's stack for one that is BLOCKED with a SendReportTask frame,
            // which proves the task reached the lock before the queue is dropped.
            waitUntil("the send task to wait", () -> Thread.getAllStackTraces().entrySet().stream()
                    .anyMatch(t -> t.getKey().getState() == Thread.State.BLOCKED && Arrays.stream(t.getValue())
                            .anyMatch(f -> f.getClassName().endsWith("SendReportTask"))));
            synchronized (reportQueue) {
                ((Closeable) getField(ReportQueue.class, reportQueue, "queue")).close();
                // The queue is closed and cleared under its monitor. Leaving the outer block then
                // frees the lock, and the task resumes to find no queue.
                setField(ReportQueue.class, reportQueue, "queue", null);
            }
        }

        // The send has to end and clear sending without failing, and no post may reach the server.
        waitUntil("the flush to finish", () -> !(Boolean) getField(ReportQueue.class, reportQueue, "sending"));
        assertTrue(requestsTo("/analytics/v2/report").isEmpty());
    }
}
