package com.intuit.mobile.taxcaster.base.utils;

import android.content.Context;

/**
 * Persists the user's inputs in the file that DataStore.clearAllData clears.
 */
public class PreferenceUtils {

    /**
     * Null when the key was never set.
     */
    public static String getPersistedValue(Context context, String key) {
        return context.getSharedPreferences(Constants.USER_INPUT_DATA_FILE, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setPersistedValue(Context context, String key, String value) {
        // apply writes in the background, but a read right after already sees the value.
        context.getSharedPreferences(Constants.USER_INPUT_DATA_FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
