/*
 * Each public method fixes the resource type string, then getIdentifier searches the host's
 * package for the name.
 */
package com.fendabex.drariria.util;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package, where the SDK's resources are merged.
 * 0 when there is no such resource.
 */
public class ResId {

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return get(context, name, "color");
    }

    private static int get(Context context, String name, String type) {
        // getIdentifier is a slow name search, so repeated lookups should keep the id; a 0 result
        // passed to inflate or getString throws Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
