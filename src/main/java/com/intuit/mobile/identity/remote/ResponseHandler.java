/*
 * Decides from a register or resolve response whether to store the fingerprint and itag the
 * service returned, or to keep or generate local temporary IDs, and records the outcome in
 * IDCache. A null response, a result other than SUCCESS, or a missing fingerprint or itag all lead
 * to the local path, which marks the IDs as temporary. The service path marks them as not
 * temporary. Every call ends by stamping the assigned date with the current time and persisting
 * the cache.
 */
package com.intuit.mobile.identity.remote;

import android.util.Log;

import com.intuit.mobile.identity.broker.IDBroker;
import com.intuit.mobile.identity.cache.IDCache;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler {

	public static final String DIS_SERVICE_JSON_FINGERPRINT_KEY = "fingerprint";
	public static final String DIS_SERVICE_JSON_ITAG_KEY = "itag";
	public static final String DIS_SERVICE_JSON_CATEGORY_KEY = "category";
	public static final String DIS_SERVICE_JSON_DESCRIPTION_KEY = "description";
	public static final String DIS_SERVICE_JSON_SOURCE_KEY = "source";
	public static final String DIS_SERVICE_JSON_RESULT_KEY = "result";
	public static final String DIS_SERVICE_JSON_ERROR_KEY = "error";
	public static final String DIS_SERVICE_JSON_CODE_KEY = "code";

	// Further response keys; these are not read by this class.
	public static final String DIS_SERVICE_JSON_CHANNEL_KEY = "channel";
	public static final String DIS_SERVICE_JSON_VERSION_KEY = "version";
	public static final String DIS_SERVICE_JSON_OSVERSION_KEY = "osVersion";
	public static final String DIS_SERVICE_JSON_HARDWAREREFFUNCTION_KEY = "hardwareRefFunction";
	public static final String DIS_SERVICE_JSON_HARDWAREID_KEY = "hardwareRef";
	public static final String DIS_SERVICE_JSON_ASSIGNEDDATE_KEY = "assignedDate";
	public static final String DIS_SERVICE_JSON_VENDORID_KEY = "vendorId";
	public static final String DIS_SERVICE_JSON_ADVERTISERID_KEY = "advertiserId";
	public static final String DIS_SERVICE_JSON_DEVICEMODEL_KEY = "deviceModel";
	public static final String DIS_SERVICE_JSON_PROPERTIES_KEY = "properties";

	/**
	 * Parse the JSON response from the DIS service register and resolve calls
	 * 
	 * @param response
	 */
	public static void handleResponse(JSONObject response) {

		// Starts true so that every failure path falls through to local IDs, including a null
		// response or an exception below.
		boolean persistIDsLocally = true;

		/*
		 * Fall back to local IDs if the request failed, or if it succeeded
		 * but a fingerprint and itag aren't returned in the response payload.
		 */
		if (response == null) {
			Log.e("DIS-CLIENT", "Request to service failed with unknown error.");
		} else {
			try {
				// A response with no result key is treated like SUCCESS; only an explicit other
				// value counts as an error.
				if (response.has(ResponseHandler.DIS_SERVICE_JSON_RESULT_KEY)
						&& !response.getString(ResponseHandler.DIS_SERVICE_JSON_RESULT_KEY)
								.equalsIgnoreCase("SUCCESS")) {
					// If the error key is absent, getString throws, the catch below logs it, and
					// the local path is still taken.
					String errorMessage = response
							.getString(ResponseHandler.DIS_SERVICE_JSON_ERROR_KEY);
					Log.e("DIS-CLIENT", errorMessage);
				} else {
					persistIDsLocally = false;
				}
			} catch (Exception e) {
				Log.e("DIS-CLIENT", e.getLocalizedMessage());
			}
		}

		if (!persistIDsLocally) {
			try {
				// Persist the fingerprint and itag received from the service.
				IDCache.instance().setId(IDCache.DIS_CLIENT_FINGERPRINT_KEY, response.getString(DIS_SERVICE_JSON_FINGERPRINT_KEY));
				// If the itag is missing after the fingerprint was stored, the new fingerprint
				// stays in the cache, and the local path below checks it together with the old
				// itag.
				IDCache.instance().setId(IDCache.DIS_CLIENT_ITAG_KEY, response.getString(DIS_SERVICE_JSON_ITAG_KEY));
				IDCache.instance().setId(IDCache.DIS_CLIENT_TEMP_KEY, "FALSE");
			} catch (JSONException e) {
				Log.e("DIS-CLIENT", e.getLocalizedMessage());
				persistIDsLocally = true;
			}
		}
		if (persistIDsLocally) {
			String fp = IDCache.instance().getId(IDCache.DIS_CLIENT_FINGERPRINT_KEY);
			String itag = IDCache.instance().getId(IDCache.DIS_CLIENT_ITAG_KEY);
			if (fp == null || fp.length() == 0 ||
				itag == null || itag.length() == 0) {
				Log.i("DIS-CLIENT", "Fingerprint or itag is empty.  Will generate new temporary IDs");
				// Local generation runs only when either cached ID is empty; existing IDs are
				// reused but still flagged as temporary.
				IDBroker.instance().generateLocalIds();
			}
			IDCache.instance().setId(IDCache.DIS_CLIENT_TEMP_KEY, "TRUE");
		}
		
		// Update the assigned date to now.
		IDCache.instance().setId(IDCache.DIS_CLIENT_ASSIGNEDDATE_KEY, IDBroker.getCurrentTimeAsISO8601());

		try {
			IDCache.instance().persist();
		} catch (Exception e) {
			Log.e("DIS-CLIENT", e.getLocalizedMessage());
		}
	}
}
