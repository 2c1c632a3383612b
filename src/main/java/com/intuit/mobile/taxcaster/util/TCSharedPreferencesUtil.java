/*
 * Saves and reads one device id string in the app-private preferences file, under the key held in
 * Constants.DIS_DEVICE_ID.
 */
package com.intuit.mobile.taxcaster.util;

import android.content.Context;
import android.content.SharedPreferences;

public class TCSharedPreferencesUtil {

    private static final String SHARED_PREFS_FILE = "TaxCasterPrefs";

    public static String getDISDeviceUUID(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_FILE,
                Context.MODE_PRIVATE);
        // Returns null until setDISDeviceUUID has stored a value.
        return settings.getString(Constants.DIS_DEVICE_ID, null);
    }

    public static void setDISDeviceUUID(Context context, String deviceUUID) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Constants.DIS_DEVICE_ID, deviceUUID);
        // commit writes the change synchronously instead of in the background.
        editor.commit();
    }

}
