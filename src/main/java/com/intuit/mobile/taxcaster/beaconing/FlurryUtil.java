package com.intuit.mobile.taxcaster.beaconing;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.intuit.mobile.taxcaster.util.Configuration;

/**
 * Screen views and user actions reported to Flurry.
 */
public class FlurryUtil {

    public static void init(Context context) {
        // Must run before any event is logged; the application calls it in onCreate.
        new FlurryAgent.Builder().build(context, Configuration.getFlurryPubID());
    }

    public static void sendFlurryActionEvent(String action) {
        FlurryAgent.logEvent(action);
    }

    /**
     * Views and actions are logged the same way, by name only.
     */
    public static void sendFlurryViewEvent(String view) {
        FlurryAgent.logEvent(view);
    }
}
