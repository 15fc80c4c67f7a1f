// Stand-in for Google Mobile Ads (com.google.android.gms.ads): plain, for running the SDK's adapters without the real SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry point. initialize always succeeds: the status map's "com.google.android.gms.ads.MobileAds"
 * entry turns READY and the listener is called on the main looper.
 */
public class MobileAds {
    private static final String SDK_KEY = "com.google.android.gms.ads.MobileAds";

    private static volatile boolean ready;
    private static volatile RequestConfiguration requestConfiguration =
            new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null) {
                listener.onInitializationComplete(getInitializationStatus());
            }
        });
    }

    /** The SDK entry is NOT_READY until initialize has completed, READY after. */
    public static InitializationStatus getInitializationStatus() {
        // Only the SDK's own entry is listed, with latency 0, while the real map also holds one
        // entry per mediation adapter.
        final AdapterStatus status = new Status(ready ? AdapterStatus.State.READY
                : AdapterStatus.State.NOT_READY);
        Map<String, AdapterStatus> map = new LinkedHashMap<>();
        map.put(SDK_KEY, status);
        final Map<String, AdapterStatus> result = Collections.unmodifiableMap(map);
        return () -> result;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    private static final class Status implements AdapterStatus {
        private final State state;

        Status(State state) {
            this.state = state;
        }

        @Override
        public State getInitializationState() {
            return state;
        }

        @Override
        public int getLatency() {
            return 0;
        }
    }
}
