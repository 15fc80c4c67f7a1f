package com.fendabex.drariria.adapter.admob;

/**
 * Version of the admob adapter package, read by AdapterInfo through reflection. No build step
 * generates it here, so it is kept by hand and must not fall below VersionChecker's minimum.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "22.3.0.4";

    public BuildConfig() {
    }
}
