/*
 * Appends an endpoint name to a fixed root address and starts a PostTask with that URL, payload
 * and callback, logging rather than throwing any exception raised while starting it.
 */
package com.intuit.mobile.identity.remote;

import android.util.Log;

public class RemoteService {

	public static final String REGISTER = "register";
	public static final String RESOLVE = "resolve";
	
	private String serviceRootAddress;

	public RemoteService(String rootAddress) {
		serviceRootAddress = rootAddress;
	}

	public void postToServiceEndpoint(String endPoint, String idSvcPayload, RemoteServiceCallback callback) {

		try {
			String url = serviceRootAddress + endPoint;
			new PostTask(url, idSvcPayload, callback).execute();
		}
		catch (Exception e) {
			Log.e("DIS-CLIENT", e.getLocalizedMessage());
		}
	}
}
