package com.intuit.mobile.identity.remote;

import org.json.JSONObject;

/**
 * Receives the identity service's answer, null when the request failed.
 */
public interface RemoteServiceCallback {
	/**
	 * Runs on the request's worker thread, also when the answer is null.
	 */
	void onSuccess(JSONObject postResponse);
}
