/*
 * A singleton created eagerly in its static field. preload starts the advertising id load on a new
 * thread, and sendEvent forwards a named event with its Bundle to ReportQueue.
 */
package preload;

import android.content.Context;
import android.os.Bundle;

import com.fendabex.drariria.core.network.AnalyticsReporter;

import analytics.ReportQueue;

/**
 * Work done early for the SDK: the advertising id is fetched while the rest of initialize runs,
 * and events are queued as analytics reports.
 */
public class SdkPreloader {

    private static final SdkPreloader instance = new SdkPreloader();

    public static SdkPreloader getInstance() {
        return instance;
    }

    /**
     * Fetches the advertising id and limit-ad-tracking flag into AnalyticsReporter off the main
     * thread.
     */
    public void preload(final Context context) {
        // Each call starts a new thread and nothing waits for it, so the id may not be loaded yet
        // when preload returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyticsReporter.getInstance().loadAdvertisingId(context);
            }
        }).start();
    }

    public void sendEvent(String name, Bundle bundle) {
        ReportQueue.getInstance().enqueueReport(name, bundle);
    }
}
