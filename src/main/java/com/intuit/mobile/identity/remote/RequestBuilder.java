package com.intuit.mobile.identity.remote;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.intuit.mobile.identity.DeviceIdentityClient;
import com.intuit.mobile.identity.cache.IDCache;
import com.intuit.mobile.identity.generator.IDGenerator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {

	// JSON keys used in request payloads
	public static final String DIS_SERVICE_JSON_HARDWAREREF_KEY = "hardwareRef";
	public static final String DIS_SERVICE_JSON_HARDWAREREFFUNCTION_KEY = "hardwareRefFunction";
	public static final String DIS_SERVICE_JSON_OSVERSION_KEY = "osVersion";
	public static final String DIS_SERVICE_JSON_VERSION_KEY = "version";
	public static final String DIS_SERVICE_JSON_PROPERTIES_KEY = "properties";
	public static final String DIS_SERVICE_JSON_CHANNEL_KEY = "channel";
	public static final String DIS_SERVICE_JSON_ITAG_KEY = "itag";
	public static final String DIS_SERVICE_JSON_FINGERPRINT_KEY = "fingerprint";
	public static final String DIS_SERVICE_JSON_ASSIGNEDDATE_KEY = "assignedDate";
	public static final String DIS_SERVICE_JSON_DEVICEMODEL_KEY = "deviceModel";
	
	// JSON properties keys
	public static final String DIS_SERVICE_DEVICE_PROPERTY_ANDROID_ID_KEY = "android_id";

	// Expected lengths of the fingerprint and itag values.
	public static final int DIS_SERVICE_FINGERPRINT_LENGTH = 64;
	public static final int DIS_SERVICE_ITAG_LENGTH = 32;

	private static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	private static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Create a Map<String, String> containing environment information about
	 * the device, sent as the properties of the register payload.
	 * 
	 * @param context
	 * @return The map of properties. Empty if no properties are available.
	 */
	private static Map<String, String> getProperties(Context context) {
		Map<String, String> propertiesMap = new HashMap<String, String>();

		// A null Android ID leaves the map empty.
		String androidID = IDGenerator.getAndroidID(context);
		if (androidID != null) {
			propertiesMap.put(DIS_SERVICE_DEVICE_PROPERTY_ANDROID_ID_KEY,
					androidID);
		}

		return propertiesMap;
	}

	/**
	 * Create the payload for the register or resolve service calls.
	 * 
	 * @param context
	 * @return The payload map.
	 */
	public static Map<String, String> getRegisterParams(Context context) {

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put(RequestBuilder.DIS_SERVICE_JSON_HARDWAREREF_KEY, IDGenerator.getHardwareRef(context));
		paramMap.put(RequestBuilder.DIS_SERVICE_JSON_HARDWAREREFFUNCTION_KEY, IDGenerator.getHardwareRefFunction());
		paramMap.put(RequestBuilder.DIS_SERVICE_JSON_CHANNEL_KEY, DeviceIdentityClient.DIS_CLIENT_CHANNEL);
		paramMap.put(RequestBuilder.DIS_SERVICE_JSON_VERSION_KEY, DeviceIdentityClient.DIS_CLIENT_VERSION);
		paramMap.put(RequestBuilder.DIS_SERVICE_JSON_OSVERSION_KEY, RequestBuilder.getOSVersion());
		paramMap.put(RequestBuilder.DIS_SERVICE_JSON_DEVICEMODEL_KEY, RequestBuilder.getDeviceModel());
		
		return paramMap;
	}
	
	/**
	 * Create the payload for the resolve service call.
	 * 
	 * @param context
	 * @return The payload map.
	 */
	public static Map<String, String> getResolveParams(Context context) {
		
		// Starts from the register fields and adds the cached identity values, so a resolve
		// payload is a superset of the register payload without the properties object.
		Map<String, String> jsonMap = getRegisterParams(context);
		
		// The cached values are read with getNonNullId, so these keys are always present in the
		// resolve payload even before any identity has been stored.
		jsonMap.put(RequestBuilder.DIS_SERVICE_JSON_FINGERPRINT_KEY, 
				IDCache.instance().getNonNullId(IDCache.DIS_CLIENT_FINGERPRINT_KEY));
		
		jsonMap.put(RequestBuilder.DIS_SERVICE_JSON_ITAG_KEY, 
				IDCache.instance().getNonNullId(IDCache.DIS_CLIENT_ITAG_KEY));
		
		jsonMap.put(RequestBuilder.DIS_SERVICE_JSON_ASSIGNEDDATE_KEY, 
				IDCache.instance().getNonNullId(IDCache.DIS_CLIENT_ASSIGNEDDATE_KEY));
		
		return jsonMap;
	}
	
	/**
	 * Create the JSON payload for the /register service call.
	 * 
	 * @param context
	 * @return The payload JSON string.
	 */
	public static String buildRegisterPayload(Context context) {
		
		Map<String, String> jsonMap = getRegisterParams(context);
		JSONObject json = new JSONObject(jsonMap);
		
		// Add the properties key and map
		try {
			Map<String, String> propertiesMap = getProperties(context);
			// The properties key is omitted entirely when no Android ID is available, rather than
			// sent as an empty object.
			if (propertiesMap != null && !propertiesMap.isEmpty()) {
				JSONObject propObj = new JSONObject(propertiesMap);
				json.put(DIS_SERVICE_JSON_PROPERTIES_KEY, propObj);
			}
		} catch (JSONException je) {
			Log.e("DIS-CLIENT", je.getLocalizedMessage());
		}

		return json.toString();
	}

	/**
	 * Create the JSON payload for the /resolve service call.
	 * 
	 * @param context
	 * @return The payload JSON string.
	 */
	public static String buildResolvePayload(Context context) {
		
		Map<String, String> jsonMap = getResolveParams(context);
		JSONObject json = new JSONObject(jsonMap);
		
		return json.toString();
	}
	
	/**
	 * Create the payload appropriate for the requested service
	 * 
	 * @param context
	 * @param serviceName
	 * @return Payload JSON string.
	 */
	public static String buildPayloadForService(Context context, String serviceName) {
		
		// Compares by reference, so only the REGISTER and RESOLVE constants themselves match; an
		// equal string built elsewhere falls through to null.
		if (serviceName == RemoteService.REGISTER)
			return buildRegisterPayload(context);
		else if (serviceName == RemoteService.RESOLVE)
			return buildResolvePayload(context);

		// Any other service name yields null rather than a payload.
		return null;
	}
}
