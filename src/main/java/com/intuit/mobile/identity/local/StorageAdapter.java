package com.intuit.mobile.identity.local;

/**
 * Keeps the identity cache, one serialized string, between runs.
 */
public interface StorageAdapter {
	String readFromLocalStorage();

	/**
	 * Returns true only when the data was stored.
	 */
	boolean writeToLocalStorage(String data);
}
