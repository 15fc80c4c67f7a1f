/*
 * Static holder that setup fills from the host app's own package info and meta-data. The getters
 * only return what setup stored. So before setup runs, or if the package lookup fails on the first
 * call, debug mode reads false and both override values read null, which leaves isOverrideEnabled
 * false.
 */
package common;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import logging.Logger;

/**
 * What the host app says about the environment, read once at initialize: whether it is a debug
 * build, and media credentials that replace the ones passed to initialize (meta-data
 * drariria_override_media_id and drariria_override_media_secret, both needed).
 */
public class AppEnvironment {

    private static boolean debugMode;
    private static String overrideMediaId;
    private static String overrideMediaSecret;

    /**
     * Each call overwrites all three fields from the current package info, so the getters are only
     * meaningful after it has run once.
     */
    public static void setup(Activity activity) {
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            debugMode = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

            Bundle metaData = applicationInfo.metaData;
            // Uses get rather than getString so that a value the platform parsed as a number is
            // still accepted; String.valueOf turns an integer 1234 into "1234".
            Object mediaId = metaData == null ? null : metaData.get("drariria_override_media_id");
            overrideMediaId = mediaId == null ? null : String.valueOf(mediaId);
            // Read with getString only, so a non-string value reads as null, and then
            // isOverrideEnabled returns false.
            overrideMediaSecret = metaData == null ? null : metaData.getString("drariria_override_media_secret");
        } catch (PackageManager.NameNotFoundException e) {
            // On this failure the fields keep whatever they held before, which is false and null
            // on a first call.
            Logger.exception("can't read the application info", e);
        }
    }

    public static boolean isOverrideEnabled() {
        return overrideMediaId != null && overrideMediaSecret != null;
    }

    public static String getOverrideMediaId() {
        return overrideMediaId;
    }

    public static String getOverrideMediaSecret() {
        return overrideMediaSecret;
    }

    /**
     * Whether the host app is a debuggable build.
     */
    public static boolean isDebugMode() {
        return debugMode;
    }
}
