package com.intuit.mobile.taxcaster.base.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Resolves resource names from the screen JSON; 0 when the name is empty or unknown.
 */
public class ResourceUtils {

    public static int getStringResourceIdByName(Context context, String name) {
        return getResourceIdByName(context, name, "string");
    }

    public static int getDrawableResourceIdByName(Context context, String name) {
        return getResourceIdByName(context, name, "drawable");
    }

    private static int getResourceIdByName(Context context, String name, String type) {
        // Null or empty gives 0 without a lookup.
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        // getIdentifier gives 0 for an unknown name and looks only in this app's package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
