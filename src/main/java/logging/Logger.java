/*
 * Static wrappers over android.util.Log that send every message under the TAG constant, so all
 * output can be filtered by one logcat tag. debug and log both write at debug level, and exception
 * and logException both write at error level with the throwable's stack trace.
 */
package logging;

import android.util.Log;

/**
 * The SDK's one log. Messages go to logcat under one tag.
 */
public class Logger {
    private static final String TAG = "Drariria";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void exception(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void logException(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    /**
     * Whether analytics reporting is switched off. Nothing switches it off.
     */
    public static boolean isDisabled() {
        return false;
    }
}
