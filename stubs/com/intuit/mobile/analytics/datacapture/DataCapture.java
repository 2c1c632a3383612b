package com.intuit.mobile.analytics.datacapture;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's analytics SDK, which is not served: it keeps and logs the events,
 * page views and errors it is given instead of sending them. Called from worker threads too.
 */
public class DataCapture {
    private static final String TAG = "DataCapture";
    private static final List<Event> events = new ArrayList<>();
    private static final Map<String, String> settings = new HashMap<>();

    public static synchronized void initialize(Context context) {
        settings.put("package", context.getPackageName());
    }

    public static synchronized void setDeviceID(String deviceId) {
        settings.put("deviceId", deviceId);
    }

    public static synchronized void setAppID(String appId) {
        settings.put("appId", appId);
    }

    public static synchronized void setAppName(String appName) {
        settings.put("appName", appName);
    }

    public static synchronized void setServerURL(String url) {
        settings.put("serverUrl", url);
    }

    public static synchronized void enableTracking() {
        settings.put("tracking", "enabled");
    }

    public static synchronized void trackEvent(String name, Map<String, String> properties) {
        events.add(new Event(name, new HashMap<>(properties)));
        Log.i(TAG, name + " " + properties);
    }

    public static void trackEvent(String name) {
        trackEvent(name, new HashMap<String, String>());
    }

    public static void trackPageView(String page) {
        trackEvent("pageView", Map.of("page", page));
    }

    public static void trackError(String error) {
        trackEvent("error", Map.of("message", String.valueOf(error)));
    }

    /** What was tracked so far, oldest first. */
    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
