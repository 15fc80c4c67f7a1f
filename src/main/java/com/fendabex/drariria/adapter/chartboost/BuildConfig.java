package com.fendabex.drariria.adapter.chartboost;

/**
 * Version of the chartboost adapter package, read by AdapterInfo through reflection. No build step
 * generates it here, so it is kept by hand and must not fall below VersionChecker's minimum.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "9.3.1.0";

    public BuildConfig() {
    }
}
