package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the install-attribution service's SDK, which no registry serves: it keeps and logs
 * the install and the events it is told of instead of sending them.
 */
public class MobileAppTracker {
    private static MobileAppTracker instance;
    private final String packageName;
    private final List<String> measured = new ArrayList<>();

    private MobileAppTracker(String packageName) {
        this.packageName = packageName;
    }

    public static synchronized MobileAppTracker init(Context context) {
        if (instance == null) {
            instance = new MobileAppTracker(context.getPackageName());
        }
        return instance;
    }

    public synchronized void measureInstall() {
        measureEvent("install");
    }

    public synchronized void measureEvent(String event) {
        measured.add(event);
        Log.i("MobileAppTracker", packageName + " " + event);
    }
}
