/*
 * The current theme prefix lives in a static field that applyThemeType sets and every look-up
 * reads, so the theme applies process-wide until the next call. Both look-ups build the name from
 * the theme prefix first and fall back to DEFAULT_PREFIX with the same suffix.
 */
package ui;

import android.content.Context;

import com.fendabex.drariria.util.ResId;

import java.util.Locale;

/**
 * Themed resources are named theme prefix + suffix, e.g. "nps_blue" + "_title_color". The theme
 * type of the unit picks the prefix ("GREEN" gives "nps_green"); a resource the theme lacks is
 * taken from the default theme.
 */
public class ResourceStyleUtils {
    private static final String DEFAULT_PREFIX = "nps_blue";
    private static String themePrefix = DEFAULT_PREFIX;

    public static void applyThemeType(String themeType) {
        if (themeType == null || themeType.isEmpty()) {
            themePrefix = DEFAULT_PREFIX;
        } else {
            // Lowercasing with Locale.US keeps the name independent of the device locale, which
            // matters for letters such as the Turkish dotted and dotless i.
            themePrefix = "nps_" + themeType.toLowerCase(Locale.US);
        }
    }

    public static int getBackgroundColor(Context context) {
        return getColorByName(context, "_bg_color");
    }

    public static int getColorByName(Context context, String suffix) {
        int id = ResId.getColorId(context, themePrefix + suffix);
        // An id of 0 means the current theme has no such colour, so the default prefix is tried
        // next.
        if (id == 0) {
            id = ResId.getColorId(context, DEFAULT_PREFIX + suffix);
        }
        return context.getResources().getColor(id);
    }

    public static int getDrawableByName(Context context, String suffix) {
        int id = ResId.getDrawableId(context, themePrefix + suffix);
        if (id == 0) {
            id = ResId.getDrawableId(context, DEFAULT_PREFIX + suffix);
        }
        // Unlike the colour look-up, this returns the id itself, which stays 0 when neither theme
        // has the drawable.
        return id;
    }

    public static int getThemedDrawableId(Context context, String suffix) {
        return getDrawableByName(context, suffix);
    }

    public static int getThemedColor(Context context, String suffix) {
        return getColorByName(context, suffix);
    }

    public static int getButtonBackgroundId(Context context) {
        return getDrawableByName(context, "_btn_bg");
    }
}
