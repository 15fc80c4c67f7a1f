/*
 * Three independent checks, each read fresh on every call from build properties, the file system
 * or the debugger. Nothing is cached except the lazily created singleton. getInstance is
 * synchronized so that concurrent first calls share one instance.
 */
package common;

import android.content.Context;
import android.os.Build;
import android.os.Debug;

import java.io.File;

/**
 * Tells whether the device is rooted, an emulator, or being debugged. The offerwall sends the
 * combined answer with its client validation.
 */
public class DeviceEnvironmentChecker {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"
    };

    private static DeviceEnvironmentChecker instance;

    public static synchronized DeviceEnvironmentChecker getInstance() {
        if (instance == null) {
            instance = new DeviceEnvironmentChecker();
        }
        return instance;
    }

    public boolean isRooted() {
        // Build tags containing test-keys count as rooted before any file is probed.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        // Any single existing path is enough, and the loop returns at the first one found.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * context is not read; only Build fields decide, and any one match makes the result true.
     */
    public boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk_gphone");
    }

    /**
     * Only a debugger attached at the moment of the call counts, unlike
     * AppEnvironment.isDebugMode, which reads the build flag.
     */
    public boolean isDebuggable() {
        return Debug.isDebuggerConnected();
    }
}
