// Stand-in for Chartboost (com.chartboost.sdk): plain, for running the SDK's adapters without the real SDK.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.callbacks.StartCallback;

/**
 * SDK entry point. startWithAppId always succeeds: isSdkStarted turns true and the callback gets
 * a null StartError on the main looper.
 */
public final class Chartboost {
    private static volatile boolean started;
    private static volatile LoggingLevel loggingLevel = LoggingLevel.NONE;

    private Chartboost() {
    }

    /**
     * The appId and appSignature are ignored, so start always succeeds, whereas the real SDK can
     * report a StartError for invalid credentials.
     */
    public static void startWithAppId(Context context, String appId, String appSignature,
                                      StartCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            started = true;
            if (callback != null) callback.onStartCompleted(null);
        });
    }

    public static boolean isSdkStarted() {
        return started;
    }

    public static void setLoggingLevel(LoggingLevel level) {
        loggingLevel = level;
    }
}
