/*
 * Static helpers that read app and device facts through whatever Context they are given and keep
 * no state beyond constants. Saved longs all live in one private preferences file, and a UserAgent
 * takes its facts once, when built.
 */
package com.fendabex.drariria.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.List;

import logging.Logger;

public class Utils {

    /**
     * A constant, so getSdkVersion reports only what this line says.
     */
    private static final String SDK_VERSION = "1.0.0";

    /**
     * One file shared by loadLong and saveLong; a different name would start from empty values.
     */
    private static final String PREFS_NAME = "drariria_prefs";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * The version of the Unity plugin wrapping the SDK, from the host's meta-data
     * drariria_unity_sdk_version; "" when the host has none.
     */
    public static String getUnitySdkVersion(Context context) {
        try {
            // GET_META_DATA is needed, or metaData comes back null.
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            // Read with get, not getString, since a numeric manifest value is stored as a number:
            // android:value="5" arrives as Integer 5, and String.valueOf gives "5".
            if (metaData != null && metaData.get("drariria_unity_sdk_version") != null) {
                return String.valueOf(metaData.get("drariria_unity_sdk_version"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.exception("can't read the application info", e);
        }
        return "";
    }

    /**
     * Whether a process of this app is what the user sees now.
     */
    public static boolean isApplicationInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // No activity service, or a null process list below, counts as not in the foreground.
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process named exactly as the package at FOREGROUND importance counts, so a
            // merely visible app, or a foreground process whose name has a :suffix, gives false.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A long kept in the SDK's shared preferences; 0 when never saved.
     */
    public static long loadLong(Context context, String key) {
        // A key stored as another type makes getLong throw ClassCastException.
        return prefs(context).getLong(key, 0);
    }

    public static void saveLong(Context context, String key, long value) {
        // apply saves to disk in the background; loadLong sees the value at once.
        prefs(context).edit().putLong(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static UserAgent getUserAgent(Context context) {
        // A new UserAgent on each call, so the installer is looked up afresh.
        return new UserAgent(context);
    }

    /**
     * What the server is told about the device and where the app came from.
     */
    public static class UserAgent {
        private final String installerName;
        private final String model;

        UserAgent(Context context) {
            String installer = null;
            try {
                // Throws IllegalArgumentException if the package isn't installed, and returns null
                // when no installer was recorded, as for an adb install.
                installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            } catch (IllegalArgumentException e) {
                Logger.exception("can't get the installer name", e);
            }
            // So getInstallerName never returns null.
            this.installerName = installer == null ? "" : installer;
            this.model = Build.MODEL;
        }

        /**
         * The package of the store that installed the app; "" when installed otherwise.
         */
        public String getInstallerName() {
            return installerName;
        }

        public String getModel() {
            return model;
        }
    }
}
