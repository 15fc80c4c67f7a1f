/*
 * WARN-level lines on a tag of their own, so developers can filter logcat for them alone.
 */
package com.fendabex.drariria.util;

import android.util.Log;

/**
 * Log lines meant for the host app's developers, under their own tag.
 */
public class OpenLogger {
    private static final String TAG = "DraririaOpen";

    public static void logw(String msg) {
        Log.w(TAG, msg);
    }
}
