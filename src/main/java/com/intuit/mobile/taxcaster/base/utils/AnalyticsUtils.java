/*
 * Sends analytics events through the DataCapture library, using static state shared by the whole
 * process. Until init runs, sendBeacons queues each event in mPendingEvents. init sets up
 * DataCapture once, sends and clears that queue, reads the locale and marks the class ready; after
 * that, events go out at once. Every event carries the app type, device type and device ID, plus
 * the screen, language and caller properties that each sender adds.
 */
package com.intuit.mobile.taxcaster.base.utils;

import android.content.Context;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.analytics.datacapture.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticsUtils {
    private static final String APP_ID = "com.intuit.taxcaster";
    private static final String APP_NAME = "TaxCaster";

    //event names
    public static final String EVENT_NAME_PAGE_VIEW = "PageView";
    public static final String EVENT_NAME_CLICK = "click";
    public static final String EVENT_NAME_LAUNCH_APP = "LaunchApp";

    //beacon property names
    public static final String PROPERTY_SEQUENCE_ID = "event.properties.event_sequence_number";
    public static final String PROPERTY_SCREEN_ID = "event.screen_id";
    public static final String PROPERTY_LANGUAGE = "event.properties.language";
    public static final String PROPERTY_APP_TYPE = "event.properties.app_type";
    public static final String PROPERTY_DEVICE_TYPE = "event.device_type";

    public static final String PROPERTY_DEVICE_ID = "event.properties.advertising_id";
    public static final String PROPERTY_UI_ELEMENT_ID = "event.properties.ui_element.id";

    public static final String PROPERTY_EVENT_CATEGORY = "event.event_category";
    public static final String PROPERTY_EVENT_ACTION = "event.event_action";

    public static final String PROPERTY_REFUND_AMOUNT = "event.refund_amount.cy";
    public static final String PROPERTY_PREVIOUS_YEAR_REFUND_AMOUNT = "event.refund_amount.previous";

    //type of app
    public static final String PROPERTY_VALUE_APP_TYPE_INSTALLED = "installed";
    public static final String PROPERTY_VALUE_APP_TYPE_INSTANT_APP = "instantApp";

    public static final String PROPERTY_VALUE_APP_DEVICE_TYPE_CHROMEBOOK = "chromebook";
    public static final String PROPERTY_VALUE_APP_DEVICE_TYPE_DEVICE = "phone-tablet";

    /**
     * Both flags are set by init and read by sendBeacons, so events queued before init are built
     * with the false defaults: "installed" and "phone-tablet".
     */
    private static boolean isInstantApp = false;
    private static boolean isChromeBook = false;

    private static String mLocale;
    private static String mDeviceId;
    private static String mScreenId;
    private static boolean isInitialized = false;

    /**
     * Holds events built before init; init sends them, then empties the list.
     */
    private static ArrayList<Event> mPendingEvents = new ArrayList<>();

    public static void init(Context context, String deviceId, boolean instantApp){
        // Later calls return here, so the first context, device ID and instant-app flag stay in
        // effect.
        if(isInitialized){
            return;
        }

        isInstantApp = instantApp;

        DataCapture.initialize(context);
        DataCapture.setDeviceID(deviceId);
        mDeviceId = deviceId;
        DataCapture.setAppID(APP_ID);
        DataCapture.setAppName(APP_NAME);

        isInitialized = true;

        isChromeBook = context.getPackageManager().hasSystemFeature(Constants.CHROMEBOOK_FEATURE);

        DataCapture.setServerURL(Constants.ANALYTICS_URL + "mobile-clickstream");

        DataCapture.enableTracking();

        // send the events queued before initialization
        Iterator<Event> iterator = mPendingEvents.iterator();
        Event event;
        while (iterator.hasNext()){
            event = iterator.next();
            try {
                Map<String, String> properties = event.getProperties();

                // A positive sequence ID is added as a property; a zero or negative one is left
                // out.
                if(event.getSequenceId() > 0){
                    properties.put(PROPERTY_SEQUENCE_ID, Long.toString(event.getSequenceId()));
                }

                DataCapture.trackEvent(event.getName(), properties);
            } catch (SecurityException e) {}
        }

        // The locale is read only after the queue is sent, so queued events keep the language
        // value they had when built, which is null unless setLocale ran earlier.
        mLocale = LocaleManager.getLanguage(context);

        // The list is cleared after the loop rather than during it, which keeps the iterator
        // valid.
        mPendingEvents.clear();
    }

    public static void setLocale(String locale){
        mLocale = locale;
    }

    public static void setScreenId(String screenId){
        mScreenId = screenId;
    }

    /**
     * Click events use the screen stored by setScreenId and the current locale. The category key
     * is left out when eventCategory is null.
     */
    public static boolean sendClickEventBeacons(String uiId, String eventCategory, Map<String, String> properties){
        Map<String, String> beacons = new HashMap<String, String>();
        beacons.put(PROPERTY_UI_ELEMENT_ID, uiId);
        beacons.put(PROPERTY_SCREEN_ID, mScreenId);
        beacons.put(PROPERTY_LANGUAGE, mLocale);

        if(eventCategory != null){
            beacons.put(PROPERTY_EVENT_CATEGORY, eventCategory);
        }

        return sendBeacons(beacons, EVENT_NAME_CLICK, properties);
    }

    public static boolean sendClickEventBeacons(String uiId, Map<String, String> properties){
        return sendClickEventBeacons(uiId, null, properties);
    }

    /**
     * Page views take the screen ID from the caller rather than the stored one, and this does not
     * update the stored screen.
     */
    public static boolean sendPageViewEventBeacons(String screenId, Map<String, String> properties){
        Map<String, String> beacons = new HashMap<String, String>();
        beacons.put(PROPERTY_SCREEN_ID, screenId);
        beacons.put(PROPERTY_LANGUAGE, mLocale);

        return sendBeacons(beacons, EVENT_NAME_PAGE_VIEW, properties);
    }

    /**
     * Launch events get no language key.
     */
    public static boolean sendLaunchExternalAppsBeacons(String eventCategory, String eventAction, Map<String, String> properties){
        Map<String, String> beacons = new HashMap<String, String>();
        beacons.put(PROPERTY_SCREEN_ID, mScreenId);
        beacons.put(PROPERTY_EVENT_CATEGORY, eventCategory);
        beacons.put(PROPERTY_EVENT_ACTION, eventAction);

        return sendBeacons(beacons, EVENT_NAME_LAUNCH_APP, properties);
    }

    /**
     * Adds the common keys, then sends or queues the event. Caller properties are merged after the
     * app and device type, so they can replace those values. The device ID is written last, so it
     * replaces any caller value under the same key. Returns true only when DataCapture.trackEvent
     * returns without a SecurityException; a queued event returns false.
     */
    private static boolean sendBeacons(Map<String, String> beacons, String eventName, Map<String, String> properties){
        if(isInstantApp){
            beacons.put(PROPERTY_APP_TYPE, PROPERTY_VALUE_APP_TYPE_INSTANT_APP);
        }
        else{
            beacons.put(PROPERTY_APP_TYPE, PROPERTY_VALUE_APP_TYPE_INSTALLED);
        }

        if(isChromeBook){
            beacons.put(PROPERTY_DEVICE_TYPE, PROPERTY_VALUE_APP_DEVICE_TYPE_CHROMEBOOK);
        }
        else{
            beacons.put(PROPERTY_DEVICE_TYPE, PROPERTY_VALUE_APP_DEVICE_TYPE_DEVICE);
        }

        if(properties != null){
            beacons.putAll(properties);
        }

        beacons.put(PROPERTY_DEVICE_ID, mDeviceId);

        boolean result = false;
        if(isInitialized){
            try {
                DataCapture.trackEvent(eventName, beacons);

                result = true;
            } catch (SecurityException e) {}
        }
        else {
            Event event = new Event(eventName, beacons);
            mPendingEvents.add(event);
        }

        return result;
    }
}
