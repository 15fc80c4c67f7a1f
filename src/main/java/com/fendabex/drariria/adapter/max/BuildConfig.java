package com.fendabex.drariria.adapter.max;

/**
 * Version of the max adapter package, read by AdapterInfo through reflection. No build step
 * generates it here, so it is kept by hand and must not fall below VersionChecker's minimum.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "12.6.1.0";

    public BuildConfig() {
    }
}
