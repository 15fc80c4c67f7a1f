/*
 * Two static look-ups: whether a package is installed, asked of PackageManager, and the height of
 * a 16:9 frame derived from the screen width.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package and screen-size look-ups for the offerwall lists and the sponsorship detail.
 */
public class PackageChecker {

    public static boolean isInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed or
            // not visible to this app, and that maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Height in px of the detail's image frame: the screen width at a 16:9 ratio.
     */
    public static int getItemFrameHeight(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The multiplication comes first in integer arithmetic, so a width of 1080 px gives 9720 /
        // 16 = 607 px with the fraction dropped.
        return width * 9 / 16;
    }
}
