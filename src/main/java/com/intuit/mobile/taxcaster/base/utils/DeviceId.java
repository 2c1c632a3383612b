/*
 * Supplies a device identifier that is cached in a static field for the life of the process. The
 * first fetchDeviceId call looks it up on a background thread. It prefers a stored tag, then an
 * advertising ID, then a GUID from the "data" JSON in preferences, and creates and saves a new
 * GUID when none exists. It then stores the result under the advertising ID key and calls the
 * listener on that thread. Later calls answer at once on the caller's thread.
 */
package com.intuit.mobile.taxcaster.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceId {
    public static final String SHARED_PREFERENCES_NAME = "dis_shared_preferences";
    /**
     * Static, so every instance shares one ID once any fetch finishes; null means no lookup has
     * finished yet.
     */
    private static String mDeviceId;

    public interface OnDeviceIdFetchedListener {
        public void onDeviceIdFetched(String deviceId);
    }

    public static final String SHARED_PREFERENCE_ADVERTISING_ID_KEY = "advertising_id";
    public static final String SHARED_PREFERENCE_GUID_KEY = "guid";
    public static final String SHARED_PREFERENCE_TAG_KEY = "mdis_itag";
    public static final String SHARED_PREFERENCE_DATA_KEY = "data";

    /**
     * Read by getDeviceIdOrLocal. It is set by fetchDeviceId or setContext and must be set before
     * that method is called directly.
     */
    private Context mContext;

    public void fetchDeviceId(Context context, final OnDeviceIdFetchedListener listener) {
        this.mContext = context;

        // Two calls made before the first lookup ends each start their own thread, and each
        // notifies its own listener.
        if(mDeviceId == null){
            new Thread(() -> {
                // One lookup at a time, so a second early caller reads the GUID the first stored.
                synchronized (DeviceId.class) {
                    mDeviceId = getDeviceIdOrLocal();
                }
                mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                        .edit()
                        .putString(SHARED_PREFERENCE_ADVERTISING_ID_KEY, mDeviceId)
                        .commit();

                if(listener != null){
                    // The listener runs on the worker thread, so UI work inside it has to be
                    // posted to the main thread.
                    listener.onDeviceIdFetched(mDeviceId);
                }
            })
                    .start();
        }
        else {
            if(listener != null){
                listener.onDeviceIdFetched(mDeviceId);
            }
        }
    }

    public String getDeviceIdOrLocal() {
        SharedPreferences intuitSharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String jsonData = intuitSharedPreferences.getString(SHARED_PREFERENCE_DATA_KEY, null);
        Map<String, String> dataMap = deserializeData(jsonData);
        String fetchValue = dataMap.get(SHARED_PREFERENCE_TAG_KEY);
        if (fetchValue == null) {
            fetchValue = dataMap.get(SHARED_PREFERENCE_ADVERTISING_ID_KEY);
            if (fetchValue == null) {
                fetchValue = dataMap.get(SHARED_PREFERENCE_GUID_KEY);
                if (fetchValue == null) {
                    fetchValue = createGuid();
                    // The new GUID replaces the whole data string, so afterwards only this one key
                    // is stored there.
                    writeToSharedPreferences(intuitSharedPreferences, SHARED_PREFERENCE_GUID_KEY, fetchValue);
                }
            }
        }

        return fetchValue;
    }

    public String createGuid() {
        return UUID.randomUUID().toString();
    }

    private void writeToSharedPreferences(SharedPreferences sharedPreferences, String key, String value) {
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        String jsonData = "{" + key + ":" + value + "}";
        sharedPreferencesEditor.putString(SHARED_PREFERENCE_DATA_KEY, jsonData);
        sharedPreferencesEditor.apply();
    }

    private Map<String, String> deserializeData(String value) {
        Map<String, String> deserializedMap = new HashMap<>();
        if (value == null) {
            return deserializedMap;
        }

        try {
            JSONObject jsonObject = new JSONObject(value);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator != null && iterator.hasNext()) {
                String key = iterator.next();
                // Each value must be a JSON string. A number or object fails the cast with
                // ClassCastException, which is not the JSONException caught below.
                String val = (String) jsonObject.get(key);
                deserializedMap.put(key, val);
            }
        } catch (JSONException jsonException) {
            Log.e("DIS-CLIENT", jsonException.getLocalizedMessage());
        }

        return deserializedMap;
    }

    public void setContext(Context context){
        this.mContext = context;
    }

}
