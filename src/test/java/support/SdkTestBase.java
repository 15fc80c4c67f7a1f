/*
 * Gives Robolectric SDK tests a shared fixture. Before each test it wipes the SDK's static
 * singletons, starts a local AdServer on a port the OS picks, and writes that server's URL and the
 * media credentials into the application's manifest meta-data before building an Activity. After
 * each test it stops the server, wipes the singletons again and restores the default
 * uncaught-exception handler. The helpers pump the main looper while polling for listener
 * callbacks or recorded requests, and reach private fields by reflection.
 */
package support;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.fendabex.drariria.core.Drariria;
import com.fendabex.drariria.core.network.AnalyticsReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import analytics.ReportQueue;
import drariria.facade.DraririaSdk;

/**
 * Shared set-up for SDK tests: the ad-server stand-in on a free port, the host app's meta-data
 * pointing at it (media 1001 / "test-secret" from core.json), an Activity, and fresh SDK
 * singletons for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    public static final int MEDIA_ID = 1001;
    public static final String MEDIA_SECRET = "test-secret";
    /**
     * Bounds every waitUntil, await and awaitRequest call; at 10 ms per polling round, that is at
     * most about 1000 rounds.
     */
    public static final long TIMEOUT_MS = 10000;

    protected AdServer server;
    protected Activity activity;

    /**
     * Saved so that anything replacing the process-wide default handler during a test does not
     * carry into later tests.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void setUpSdk() throws Exception {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Resetting before the server starts means a singleton left behind by an earlier test
        // cannot leak into this one.
        resetSdk();
        // Port 0 lets the OS pick a free port, so getUrl, which reads the bound port, is called
        // only after start().
        server = new AdServer(0);
        server.start();
        // All three keys are written before the Activity is built and before any initialize call.
        putMetaData("drariria_media_id", MEDIA_ID);
        putMetaData("drariria_media_secret", MEDIA_SECRET);
        putMetaData("drariria_server_url", server.getUrl());
        activity = createActivity();
    }

    @After
    public void tearDownSdk() throws Exception {
        server.stop();
        // Resetting after the stop clears whatever this test's SDK calls left in the singletons.
        resetSdk();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /** The activity handed to the SDK; override for another Activity class. */
    protected Activity createActivity() {
        // setup() takes the Activity through create, start and resume, so the SDK receives a
        // resumed Activity.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Puts a value into the host app's manifest meta-data (Integer, String or Boolean); null
     * removes the key.
     */
    protected static void putMetaData(String key, Object value) {
        Context app = RuntimeEnvironment.getApplication();
        // Changes to this PackageInfo's ApplicationInfo show up in later package-manager lookups
        // made during the test.
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // metaData is null when the manifest declares none.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        if (value == null) {
            info.metaData.remove(key);
        } else if (value instanceof Integer) {
            info.metaData.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            info.metaData.putBoolean(key, (Boolean) value);
        } else {
            info.metaData.putString(key, String.valueOf(value));
        }
    }

    /** Drariria.initialize(activity, listener) and the listener's answer (fails on timeout). */
    protected boolean initializeSdk() {
        // The reference starts as null and await polls until it is non-null. It also carries the
        // answer across threads if the listener is called off the main thread.
        final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
        Drariria.initialize(activity, success -> result.set(success));
        return await(result);
    }

    /** initializeSdk() that must succeed. */
    protected void initializeSdkOk() {
        assertTrue("initialize reported false", initializeSdk());
    }

    /**
     * Runs the main looper, sleeping a little between rounds so background threads (HTTP calls,
     * AsyncTasks) can post, until the condition holds; fails after TIMEOUT_MS.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // Each round idles the looper and then checks the condition before checking the deadline,
        // so the condition is always checked at least once. fail throws, which ends the loop.
        while (true) {
            idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of looping on.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits (as waitUntil) for a callback to fill the reference, and returns its value. */
    public static <T> T await(AtomicReference<T> ref) {
        // A callback that delivers null cannot be told apart from no callback, and it ends in a
        // timeout.
        waitUntil("a callback", () -> ref.get() != null);
        return ref.get();
    }

    public static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The requests the server got whose path starts with the prefix, oldest first. */
    protected List<AdServer.Recorded> requestsTo(String pathPrefix) {
        return requestsTo(server, pathPrefix);
    }

    public static List<AdServer.Recorded> requestsTo(AdServer server, String pathPrefix) {
        List<AdServer.Recorded> found = new ArrayList<AdServer.Recorded>();
        // Works on the copy that server.requests() returns, so requests arriving later do not
        // change the result. The match is a plain string prefix, so "/session" also matches
        // "/session/init".
        for (AdServer.Recorded r : server.requests()) {
            if (r.path.startsWith(pathPrefix)) {
                found.add(r);
            }
        }
        return found;
    }

    /** Waits until the server got a request under the prefix and returns the first such. */
    protected AdServer.Recorded awaitRequest(String pathPrefix) {
        waitUntil("a request to " + pathPrefix, () -> !requestsTo(pathPrefix).isEmpty());
        // Returns the oldest match, which may come from earlier in the same test unless the
        // requests were cleared.
        return requestsTo(pathPrefix).get(0);
    }

    /** Sets a static field (test-only reach into singletons). */
    public static void setStatic(Class<?> type, String name, Object value) {
        // A null target makes Field.set write the static field.
        setField(type, null, name, value);
    }

    public static void setField(Class<?> type, Object target, String name, Object value) {
        try {
            // getDeclaredField finds only fields declared on exactly this class, not inherited
            // ones. A wrong name becomes an AssertionError.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object getField(Class<?> type, Object target, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Drops the SDK's process-wide state: the DraririaSdk and AnalyticsReporter singletons and
     * ReportQueue's open queue. Subclasses resetting more singletons override and call super.
     */
    protected void resetSdk() throws Exception {
        // These names must match the private static fields of those classes; renaming a field
        // breaks every test at set-up.
        setStatic(DraririaSdk.class, "instance", null);
        setStatic(AnalyticsReporter.class, "instance", null);
        setStatic(AnalyticsReporter.class, "api", null);

        // The ReportQueue singleton itself is kept, and only its queue and sending flag are reset.
        // Holding its monitor makes the close and both writes one step under that lock.
        ReportQueue reportQueue = ReportQueue.getInstance();
        synchronized (reportQueue) {
            Closeable queue = (Closeable) getField(ReportQueue.class, reportQueue, "queue");
            if (queue != null) {
                // Closing the queue before dropping the reference releases what it holds instead
                // of leaving that to the garbage collector.
                queue.close();
            }
            setField(ReportQueue.class, reportQueue, "queue", null);
            setField(ReportQueue.class, reportQueue, "sending", false);
        }
    }
}
