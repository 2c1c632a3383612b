/*
 * Supplies fixed application settings as static members. These are analytics identifiers, the
 * preferences file name, a production flag and two endpoint strings. It also reads the app's
 * version name and version code from the package manager on first request and caches them in
 * static fields for later calls.
 */
package com.intuit.mobile.taxcaster.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.intuit.mobile.analytics.datacapture.DataCapture;

public class Configuration {

    private static final String TAG = Configuration.class.getName();

    private static final String FLURRY_PUB_ID = "YOUR_FLURRY_PUB_ID";
    private static final String FLURRY_PUB_ID_AMAZON = "YOUR_FLURRY_PUB_ID_AMAZON";
    private static final String BEACON_APP_ID = "YOUR_BEACON_APP_ID";
    private static final String BEACON_APP_ID_AMAZON = "YOUR_BEACON_APP_ID_AMAZON";
    
	/* Preferences file name */
	public static final String PREFS_NAME = "TaxCasterPrefsFile";

    /**
     * Returns the first of the two app id constants; the other is not read here.
     */
    public static String getBeaconAppId() {
    	return BEACON_APP_ID;
    }

    public static String getFlurryPubID() {
    	return FLURRY_PUB_ID;
    }

    /**
     * Always returns false.
     */
    public static boolean isProductionConfiguration() {
        return false;
    }

    /**
     * A null value means not yet loaded. If the lookup fails, the field stays null and the next
     * call tries again.
     */
    private static String appVersionName = null;

    public static String getAppVersionName(Context appContext) {
        if (appVersionName == null) {
            loadAppVersionName(appContext);
        }

        Log.v(TAG, "Application version is " + appVersionName);
        return appVersionName;
    }

    private static void loadAppVersionName(Context appContext) {
        String packageName = appContext.getPackageName();

        try {
            // Flags of 0 request only the basic package info, which is enough for versionName.
            appVersionName = appContext.getPackageManager().getPackageInfo(
                    packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DataCapture.trackError("NameNotFoundException");
            Log.e(TAG, "Unable to load appVersionName", e);
        }
    }

    /**
     * -1 means not yet loaded. A failed lookup leaves it at -1, so each later call retries the
     * lookup.
     */
    private static int appVersionCode = -1;

    public static int getAppVersionCode(Context appContext) {
        if (appVersionCode == -1) {
            loadAppVersionCode(appContext);
        }

        Log.v(TAG, "Application code is " + appVersionCode);
        return appVersionCode;
    }

    private static void loadAppVersionCode(Context appContext) {
        String packageName = appContext.getPackageName();

        try {
            appVersionCode = appContext.getPackageManager().getPackageInfo(
                    packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DataCapture.trackError("NameNotFoundException");
            Log.e(TAG, "Unable to load appVersionCode", e);
        }
    }

    public static String getBeaconPostUrl() {
        // A system property can override the default endpoint; the property is read on every call.
        return System.getProperty("beacon.url", "https://beacon.example/eventmanager/EventManagerServiceEndpoint");
    }
    
    public static String getBeaconSoapActionUrl() {
        return "http://soap.example/metrix/eventmanager/addEvents";
    }
}
