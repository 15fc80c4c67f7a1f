/*
 * Enforces a minimum version for each mediation adapter. verifyVersion picks a threshold through
 * its switch and throws VersionException, with text from buildErrorMessage, when isVersionAtLeast
 * rejects the version. AdapterInfo.loadAdapter calls it after reading the adapter's VERSION_NAME.
 * A name with no case leaves isValid false and is always rejected.
 */
package drariria.facade;

public class VersionChecker {

    /**
     * Checked exception that AdapterInfo.loadAdapter declares and passes on to its caller.
     */
    public static class VersionException extends Exception {
        public VersionException(String msg) {
            super(msg);
        }
    }

    public static void verifyVersion(String version, String adapterName) throws VersionException {
        boolean isValid = false;
        switch (adapterName) {
            case "admob": {
                isValid = isAdmobValid(version);
            }
            break;
            case "ironsource": {
                isValid = isIronSourceValid(version);
            }
            break;
            case "vungle": {
                isValid = isVungleValid(version, adapterName);
            }
            break;
            case "chartboost": {
                isValid = isChartboostValid(version);
            }
            break;
            case "fan": {
                isValid = isFanValid(version);
            }
            break;
            case "mobvista": {
                isValid = isMobvistaValid(version);
            }
            break;
            case "tapjoy": {
                isValid = isTapjoyValid(version);
            }
            break;
            case "unityads": {
                isValid = isUnityAdsValid(version);
            }
            break;
            // These two names share one threshold through fall-through.
            case "max":
            case "applovin": {
                isValid = isAppLovinValid(version);
            }
            break;
            case "pangle": {
                isValid = isPangleValid(version);
            }
            break;
            case "adcolony": {
                isValid = isAdColonyValid(version);
            }
            break;
            // These two names reuse the same check as the first case.
            case "admobdf":
            case "admanager":{
                isValid = isAdmobValid(version);
            }
        }

        // A null version also lands here, since isVersionAtLeast returns false for null.
        if (!isValid) {
            throw new VersionException(buildErrorMessage(version, adapterName));
        }
    }

    private static boolean isAdmobValid(String version) {
        return isVersionAtLeast(version, "19.4.0.2");
    }

    private static boolean isIronSourceValid(String version) {
        return isVersionAtLeast(version, "7.0.3.1");
    }

    private static boolean isVungleValid(String version, String adapterName) {
        return isVersionAtLeast(version,"6.8.0.2");
    }

    private static boolean isChartboostValid(String version) {
        return isVersionAtLeast(version, "8.2.9.0");
    }

    private static boolean isFanValid(String version) {
        return isVersionAtLeast(version, "6.1.0.2");
    }

    private static boolean isMobvistaValid(String version) {
        return isVersionAtLeast(version, "13.1.1.3");
    }

    private static boolean isTapjoyValid(String version) {
        return isVersionAtLeast(version, "12.7.1.1");
    }

    private static boolean isUnityAdsValid(String version) {
        return isVersionAtLeast(version, "3.5.0.2");
    }

    private static boolean isAppLovinValid(String version) {
        return isVersionAtLeast(version, "9.14.9.0");
    }

    private static boolean isPangleValid(String version) {
        return isVersionAtLeast(version, "4.6.0.3.0");
    }

    private static boolean isAdColonyValid(String version) { return isVersionAtLeast(version, "4.3.0.1"); }

    /**
     * Compares dot-separated numeric parts left to right, and the first unequal part decides;
     * missing parts on the shorter side count as 0. E.g. "2.1" against "2.0.9": 2 equals 2, then 1
     * > 0 returns true. "2.0" against "2.0.0" ties on every part and reaches the final return
     * true, so equal versions pass.
     */
    private static boolean isVersionAtLeast(String version, String baseVersion) {
        if (version == null) {
            return false;
        }
        try {
            // Strip off "-snapshot"
            int idx = version.indexOf("-snapshot");
            if (idx > 0) {
                version = version.substring(0, idx);
            }
            // Strip off "-alpha1"
            idx = version.indexOf("-alpha");
            // Runs after the snapshot strip, so "1.0-alpha2-snapshot" first becomes "1.0-alpha2"
            // and then "1.0".
            if (idx > 0) {
                version = version.substring(0, idx);
            }

            // split takes a regex, so the dot is escaped; unescaped it would match every
            // character.
            String[] a = version.split("\\.");
            String[] b = baseVersion.split("\\.");

            int n = Math.max(a.length, b.length);
            for (int i = 0; i < n; i++) {
                int ai = 0;
                int bi = 0;
                if (i < a.length) {
                    ai = Integer.parseInt(a[i]);
                }
                if (i < b.length) {
                    bi = Integer.parseInt(b[i]);
                }
                if (ai < bi) {
                    return false;
                }
                if (ai > bi) {
                    return true;
                }
            }
        } catch (Exception ignore) {
        }

        // Same
        return true;
    }

    /**
     * E.g. name "foo" and version "1.0" give "foo:1.0 is invalid version Please check the
     * version!"; a null version prints as "null".
     */
    private static String buildErrorMessage(String version, String adapterName) {
        return adapterName + ":" + version + " is invalid version Please check the version!";
    }
}
