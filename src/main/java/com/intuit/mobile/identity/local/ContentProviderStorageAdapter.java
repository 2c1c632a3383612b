package com.intuit.mobile.identity.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The identity cache in the shared preferences that the app's DeviceId reads too. Reads before
 * init give nothing and writes before init are dropped.
 */
public class ContentProviderStorageAdapter implements StorageAdapter {
	/**
	 * The file name and key must match what DeviceId reads; renaming either loses the cached
	 * identity.
	 */
	static final String PREFERENCES_NAME = "dis_shared_preferences";
	static final String DATA_KEY = "data";

	private static final ContentProviderStorageAdapter instance = new ContentProviderStorageAdapter();
	private Context context;

	public static ContentProviderStorageAdapter init(Context context) {
		// The application context is kept, so this singleton never holds on to an activity.
		instance.context = context.getApplicationContext();
		return instance;
	}

	public static ContentProviderStorageAdapter instance() {
		return instance;
	}

	@Override
	public String readFromLocalStorage() {
		SharedPreferences preferences = preferences();
		return preferences == null ? null : preferences.getString(DATA_KEY, null);
	}

	@Override
	public boolean writeToLocalStorage(String data) {
		SharedPreferences preferences = preferences();
		// commit writes synchronously and reports success; false also when init was never called.
		return preferences != null && preferences.edit().putString(DATA_KEY, data).commit();
	}

	private SharedPreferences preferences() {
		return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
