package com.intuit.mobile.identity;

/**
 * Receives an identifier once the identity service has answered.
 */
public interface DeviceIdentityClientCallback {
	/**
	 * Takes the device tag as a string once the identity service has given one.
	 */
	void onSuccess(String id);
}
