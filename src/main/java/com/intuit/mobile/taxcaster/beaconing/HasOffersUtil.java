package com.intuit.mobile.taxcaster.beaconing;

import android.content.Context;

import com.mobileapptracker.MobileAppTracker;

/**
 * Install and recommendation events reported to the install-attribution service.
 */
public class HasOffersUtil {

    public static void beaconInstalltoHasOffer(Context context) {
        // Initialises the tracker on every call before reporting.
        MobileAppTracker.init(context).measureInstall();
    }

    public static void beaconToHasOffer(Context context, String event) {
        MobileAppTracker.init(context).measureEvent(event);
    }
}
