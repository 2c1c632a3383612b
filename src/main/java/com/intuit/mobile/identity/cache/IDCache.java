/*
 * Keeps one process-wide map of string identifiers, loaded from the storage adapter on first
 * access and written back only when persist is called. Every accessor goes through getCache, so
 * the first read, write or removal triggers the load. The map is stored as a JSON object whose
 * values are strings.
 */
package com.intuit.mobile.identity.cache;

import android.util.Log;

import com.intuit.mobile.identity.local.ContentProviderStorageAdapter;
import com.intuit.mobile.identity.local.StorageAdapter;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IDCache {
	public static final String DIS_CLIENT_ITAG_KEY = "mdis_itag";
	public static final String DIS_CLIENT_RANDOMREF_KEY = "mdis_randomRef";
	public static final String DIS_CLIENT_FINGERPRINT_KEY = "mdis_fingerprint";
	public static final String DIS_CLIENT_ASSIGNEDDATE_KEY = "mdis_assignedDate";
	public static final String DIS_CLIENT_TEMP_KEY = "mdis_temp";
	public static final String DIS_CLIENT_SAVINGVERSION_KEY = "mdis_savingVersion";
	
	private static IDCache instance;
	private static StorageAdapter storageAdapter = ContentProviderStorageAdapter.instance();

	/**
	 * Shared static map, null until the first getCache call and then reused for the rest of the
	 * process.
	 */
	static HashMap<String, String> disHash = null;

	protected IDCache() {
	}

	public static IDCache instance() {
		synchronized(IDCache.class) {
			if (instance == null) {
				instance = new IDCache();
			}
		}
		return instance;
	}

	private synchronized HashMap<String, String> getCache() {
		if (null == disHash) {
			disHash = initFromLocalStorage();
		}
		return disHash;
	}
	
	public synchronized String getId(String key) {
		return getCache().get(key);
	}

	public synchronized String getNonNullId(String key) {
		// Absent keys give an empty string rather than null, but a key stored with a null value
		// still returns null.
		return (getCache().containsKey(key) ? disHash.get(key) : "");
	}
	
	public synchronized void setId(String key, String value) {
		getCache().put(key, value);
	}

	public synchronized void clearId(String key) {
		getCache().remove(key);
	}
	
	public synchronized HashMap<String, String> getCacheCopy() {
		// Shallow clone that callers can iterate without holding this object's lock.
		return (HashMap<String, String>) getCache().clone();
	}

	// Load Persisted Identifiers from Local Storage

	private HashMap<String, String> initFromLocalStorage() {
		String fileContents = storageAdapter.readFromLocalStorage();
		return deserializeData(fileContents);
	}
	
	public void persist() {
		// Setting this key first loads the map if needed and makes it non-empty, so serializeData
		// always builds a JSON object on this path.
		setId(DIS_CLIENT_SAVINGVERSION_KEY, "1.0");
		
		String data = serializeData();
		storageAdapter.writeToLocalStorage(data);
	}

	private String serializeData() {
		String data = "";

		// A null or empty map is written as an empty string.
		if (disHash != null && disHash.isEmpty() == false) {
			JSONObject json = new JSONObject(disHash);
			data = json.toString();
		}
		
		return data;
	}

	private HashMap<String, String> deserializeData(String data) {
		HashMap<String, String> tempMap = new HashMap<String, String>();

		// A null read leaves the map empty, and a parse failure is logged and also yields an empty
		// map.
		if (data != null) {
			try {
				JSONObject json = new JSONObject(data);
				Iterator<String> keys = json.keys();
				String tempKey = "";

				while (keys != null && keys.hasNext()) {
					tempKey = keys.next();
					tempMap.put(tempKey, (String) json.get(tempKey));
				}
			} catch (JSONException e) {
				Log.e("DIS-CLIENT", e.getLocalizedMessage());
			}
		}
		
		return tempMap;
	}

}
