package com.intuit.mobile.identity.remote;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a JSON payload to the identity service on a worker thread, stores what it answers through
 * ResponseHandler and then tells the callback, which also wakes a caller waiting for this request.
 */
public class PostTask {
	/**
	 * Applies to connecting and to each read separately, so one request can take longer than 10
	 * seconds.
	 */
	private static final int TIMEOUT_MILLIS = 10000;

	private final String url;
	private final String jsonPayload;
	private final RemoteServiceCallback callback;

	public PostTask(String url, String jsonPayload, RemoteServiceCallback callback) {
		this.url = url;
		this.jsonPayload = jsonPayload;
		this.callback = callback;
	}

	/**
	 * Each call starts its own thread; the handler and the callback run on it, not on the main
	 * thread.
	 */
	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject response = post();
				// The answer is stored before the callback runs, so a caller woken by it finds it
				// in the cache; a failed request passes null here too.
				ResponseHandler.handleResponse(response);
				if (callback != null) {
					callback.onSuccess(response);
				}
			}
		}, "DIS-PostTask").start();
	}

	private JSONObject post() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(jsonPayload.getBytes(StandardCharsets.UTF_8));
			}
			// Any status but 200 is a failure and gives null, the same as an I/O or parse error.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("DIS-CLIENT", "Service answered " + connection.getResponseCode());
				return null;
			}
			// The body must be one JSON object; an array or plain text fails as JSONException.
			return new JSONObject(read(connection.getInputStream()));
		} catch (IOException | JSONException e) {
			Log.e("DIS-CLIENT", "Request to " + url + " failed: " + e);
			return null;
		} finally {
			// Also runs on the early null return for a bad status.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = stream.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
