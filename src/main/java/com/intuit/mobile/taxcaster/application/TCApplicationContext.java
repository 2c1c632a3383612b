package com.intuit.mobile.taxcaster.application;

import android.app.Application;
import android.os.SystemClock;

import com.intuit.mobile.taxcaster.beaconing.FlurryUtil;
import com.intuit.mobile.taxcaster.calc.TaxEngine;

/**
 * The app: knows when it started, starts Flurry and loads the embedded calculation before any
 * screen asks for it.
 */
public class TCApplicationContext extends Application {
    private static TCApplicationContext instance;
    private long startTime;

    public static TCApplicationContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance works for code run later in startup; it returns null before
        // onCreate.
        instance = this;
        startTime = SystemClock.elapsedRealtime();
        FlurryUtil.init(this);
        // Must be set before loadJavascriptFromFile reads the embedded calculation.
        TaxEngine.sharedAssetManager = getAssets();
        TaxEngine.loadJavascriptFromFile();
    }

    public long getElapsedSeconds() {
        // Whole seconds, rounded down; elapsedRealtime ignores wall-clock changes.
        return (SystemClock.elapsedRealtime() - startTime) / 1000;
    }
}
