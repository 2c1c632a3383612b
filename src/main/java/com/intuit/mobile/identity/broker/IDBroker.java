/*
 * Serves the device fingerprint and ITAG from IDCache, deciding per request whether a cached value
 * is usable, whether temporary IDs are old enough to resolve with the service, or whether fresh
 * local IDs must be generated and registered. Service address, timeout and temp-ID age are static
 * settings shared by every caller; the constructor fills only those still null, from app string
 * resources or built-in defaults. init must run before instance(), and callService ties the
 * service callback to the caller either through a latch (blocking) or a
 * DeviceIdentityClientCallback (non-blocking).
 */
package com.intuit.mobile.identity.broker;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.intuit.mobile.identity.DeviceIdentityClientCallback;
import com.intuit.mobile.identity.cache.IDCache;
import com.intuit.mobile.identity.generator.IDGenerator;
import com.intuit.mobile.identity.local.ContentProviderStorageAdapter;
import com.intuit.mobile.identity.remote.RemoteService;
import com.intuit.mobile.identity.remote.RemoteServiceCallback;
import com.intuit.mobile.identity.remote.RequestBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The IDBroker class does the work of determining if a server-side lookup can be attempted,
 * managing data in the ID cache, preparing data payloads for communication with the
 * server-side API and calling out to the appropriate RemoteService endpoints.
 *
 * This class should generally not be called directly.  It is used by DeviceIdentityClient
 * public static methods only.
 */
public class IDBroker {

    private static final String DIS_CLIENT_TAG = "DIS-CLIENT";

    private static final String DIS_STORAGE_KEY_FP = "mdis_fingerprint";
    private static final String DIS_STORAGE_KEY_ITAG = "mdis_itag";
    private static final String DIS_STORAGE_KEY_ASSIGNEDDATE = "mdis_assignedDate";
    private static final String DIS_STORAGE_KEY_TEMP = "mdis_temp";
    /**
     * Expected ID lengths: getID treats a cached value of any other length as missing, but after a
     * blocking service call it only rejects values shorter than this.
     */
    private static final int DIS_LENGTH_FP = 64;
    private static final int DIS_LENGTH_ITAG = 32;

    /**
     * Kept as strings because they share the resource lookup with the address and are then parsed
     * by Integer.valueOf; a non-numeric resource value makes the constructor throw
     * NumberFormatException.
     */
    private static final String DEFAULT_MAX_SERVICE_TIMEOUT_SECONDS = "5"; // 5 sec default timeout
    private static final String DEFAULT_MIN_KEEP_TEMP_IDS_SECONDS = "300"; // 5 min default wait between temp ID requests
    private static final String DEFAULT_REMOTE_SERVICE_ADDRESS = "https://device-identity.example/deviceidentityservice/mobileidentity/";

    /**
     * Written only inside init while holding the IDBroker class lock.
     */
    static IDBroker instance;

    /**
     * Created lazily on the first service call with whatever address is set then; once non-null,
     * setServiceAddress no longer changes the address.
     */
    private static RemoteService remoteService = null;
    private static String remoteServiceAddress = null;
    private static Integer maxServiceTimeoutSeconds = null;
    private static Integer minKeepTempIDsSeconds = null;

    private Context context;

    /**
     * Because only null settings are filled in, values set earlier through the static setters win.
     * Example: setServiceTimeout(30) before the first init leaves maxServiceTimeoutSeconds at 30
     * and skips the resource lookup.
     */
    protected IDBroker(Context context) {
        this.context = context;
        if (minKeepTempIDsSeconds == null) {
            minKeepTempIDsSeconds = Integer.valueOf(getStringFromContextOrDefault(context, "dis_min_keep_temp_ids_seconds", DEFAULT_MIN_KEEP_TEMP_IDS_SECONDS));
        }
        if (maxServiceTimeoutSeconds == null) {
            maxServiceTimeoutSeconds = Integer.valueOf(getStringFromContextOrDefault(context, "dis_max_service_timeout_seconds", DEFAULT_MAX_SERVICE_TIMEOUT_SECONDS));
        }
        if (remoteServiceAddress == null) {
            remoteServiceAddress = getStringFromContextOrDefault(context, "dis_service_address", DEFAULT_REMOTE_SERVICE_ADDRESS);
        }

        ContentProviderStorageAdapter.init(context);
    }

    /**
     * The first Context passed in is kept for the life of the instance; later calls return the
     * same broker and ignore their argument.
     */
    public static IDBroker init(Context context) {
        synchronized (IDBroker.class) {
            if (instance == null) {
                instance = new IDBroker(context);
            }
        }
        return instance;
    }

    /**
     * Returns null when init has not run yet, so callers are expected to call init first.
     */
    public static IDBroker instance() {
        if (instance == null) {
            Log.e(DIS_CLIENT_TAG, "Attempt to retrieve uninitialized broker instance.");
        }
        return instance;
    }

    /**
     * On success the RemoteService is built at the new url right away, which locks that address in
     * for every later call.
     */
    public static boolean setServiceAddress(String url) {
        if (remoteService != null) {
            Log.i(DIS_CLIENT_TAG, "Service has already been initialized to " + remoteServiceAddress);
        } else {
            remoteServiceAddress = url;
            if (getRemoteService() != null) {
                return true;
            }
            remoteService = null;
            remoteServiceAddress = null;
            Log.i(DIS_CLIENT_TAG, "Service could not be initialized to " + remoteServiceAddress);
        }
        return false;
    }

    private static String getServiceAddress() {
        return remoteServiceAddress;
    }

    private static RemoteService getRemoteService() {
        if (remoteService == null) {
            remoteService = new RemoteService(getServiceAddress());
        }
        return remoteService;
    }

    /**
     * Out-of-range values are logged and ignored, keeping the previous timeout.
     */
    public static void setServiceTimeout(int seconds) {
        if (seconds > 0 && seconds <= 300) {
            maxServiceTimeoutSeconds = seconds;
        } else {
            Log.e(DIS_CLIENT_TAG, "setServiceTimeout must be called with value between 1-300");
        }
    }

    /**
     * Upper bound is 24 hours in seconds; out-of-range values keep the previous setting.
     */
    public static void setMinTimeToKeepTempIDs(int seconds) {
        if (seconds > 0 && seconds <= 86400) {
            minKeepTempIDsSeconds = seconds;
        } else {
            Log.e(DIS_CLIENT_TAG, "setMinTimeToKeepTempIDs must be called with value between 1-86400");
        }
    }

    public void getFingerprintAndCallback(DeviceIdentityClientCallback diCallback) {
        getID(DIS_STORAGE_KEY_FP, DIS_LENGTH_FP, diCallback);
    }

    public void getItagAndCallback(DeviceIdentityClientCallback diCallback) {
        getID(DIS_STORAGE_KEY_ITAG, DIS_LENGTH_ITAG, diCallback);
    }

    public String getFingerprintBlocking() {
        return getID(DIS_STORAGE_KEY_FP, DIS_LENGTH_FP, null);
    }

    public String getItagBlocking() {
        return getID(DIS_STORAGE_KEY_ITAG, DIS_LENGTH_ITAG, null);
    }

    /**
     * Returns the cached ID when present and of the right length. Example: temp IDs assigned ten
     * minutes ago, default keep time 300 seconds, network up and both IDs cached, so the cached
     * value is dropped and resolve is called; if the fingerprint or ITAG is missing, register is
     * used instead.
     */
    private String getID(String idKey, int idLength, DeviceIdentityClientCallback diCallback) {

        boolean bDoResolveOperation = false;

        String idValue = IDCache.instance().getId(idKey);  // check cached ids first
        if (clientIdsAreTemp() && _haveInternetAccess() && _shouldAttemptResolve()) {
            Log.i(DIS_CLIENT_TAG, "Device contains temporary IDs.  Attempting to resolve.");
            bDoResolveOperation = true;
            idValue = null;
            // resolve cannot be called unless we have the FP and Itag.  Make sure boths of those values are there.
            String fp = IDCache.instance().getId(DIS_STORAGE_KEY_FP);
            String itag = IDCache.instance().getId(DIS_STORAGE_KEY_ITAG);
            if (fp == null || fp.length() == 0 || itag == null || itag.length() == 0) {
                Log.i(DIS_CLIENT_TAG, "Fingerprint or itag is empty.  Will call register instead of resolve");
                bDoResolveOperation = false;
            }
        }

        // A wrong-length cache entry, such as a 31-character ITAG, is treated the same as no
        // entry.
        if (idValue == null || idValue.length() != idLength) {

            if (bDoResolveOperation) {
                // temporary FP and itag are present.  Call resolve
                callService(RemoteService.RESOLVE, diCallback, idKey);
            } else {
                // call register
                generateLocalIds();
                // Local temp IDs are stored before register, so a blocking caller that times out
                // still reads these values back from the cache.
                callService(RemoteService.REGISTER, diCallback, idKey);
            }

            // In callback mode the method returns null and the ID reaches the caller only through
            // diCallback.
            if (diCallback != null) {
                // callback was passed in, so the ID is delivered through the callback.  Return null
                idValue = null;
            } else {
                // callback was not passed in, waited for the service or the timeout.  Get cached value
                idValue = IDCache.instance().getId(idKey);
                if (idValue == null || idValue.length() < idLength) {
                    idValue = "";
                    Log.e(DIS_CLIENT_TAG, "Could not retrieve ID: " + idKey);
                }
            }
        } else if (diCallback != null) {
            // A cache hit invokes the callback synchronously on the calling thread.
            diCallback.onSuccess(idValue);
        }
        return idValue;
    }

    /**
     * Synchronized on the broker, so service calls run one at a time; a blocking call holds the
     * lock while it waits up to the timeout.
     */
    public synchronized void callService(final String service, final DeviceIdentityClientCallback diCallback, final String idKey) {
        try {
            Log.d(DIS_CLIENT_TAG, service + " called");
            // Each request has its own latch, so only its own answer wakes the waiting caller.
            final CountDownLatch answered = new CountDownLatch(1);
            // The response handler only releases the latch and hands the caller whatever the cache
            // holds for idKey at that moment.
            getRemoteService().postToServiceEndpoint(service, RequestBuilder.buildPayloadForService(context, service), new RemoteServiceCallback() {
                @Override
                public void onSuccess(JSONObject postResponse) {
                    answered.countDown();
                    if (diCallback != null) {
                        Log.d(DIS_CLIENT_TAG, service + " returned");
                        diCallback.onSuccess(IDCache.instance().getId(idKey));
                    }
                }
            });
            if (diCallback == null) {
                // A timeout just ends the wait with no exception, so it does not trigger the
                // local-ID fallback below; the caller reads the cache as it stands.
                answered.await(maxServiceTimeoutSeconds, TimeUnit.SECONDS);
                Log.d(DIS_CLIENT_TAG, service + " returned");
            }
        } catch (Exception e) {
            Log.e(DIS_CLIENT_TAG, service + " failed: " + e);
            // Any failure, including an interrupted wait, falls back to fresh temporary local IDs,
            // which a waiting callback then receives.
            generateLocalIds();
            if (diCallback != null) {
                diCallback.onSuccess(IDCache.instance().getId(idKey));
            }
        }
    }

    public String generateLocalFingerprint() {
        Log.i(DIS_CLIENT_TAG, "Generating temporary local Fingerprint.");
        return IDGenerator.generateFingerprint(context);
    }

    public String generateLocalItag() {
        Log.i(DIS_CLIENT_TAG, "Generating temporary local Itag.");
        return IDGenerator.generateItag();
    }

    /**
     * Overwrites both IDs, stamps the assignment time and marks them temporary before persisting,
     * which makes _shouldAttemptResolve start its waiting period from now; returns true whenever
     * it completes.
     */
    public boolean generateLocalIds() {
        Log.i(DIS_CLIENT_TAG, "Generating temporary local IDs.");
        IDCache.instance().setId(DIS_STORAGE_KEY_FP, generateLocalFingerprint());
        IDCache.instance().setId(DIS_STORAGE_KEY_ITAG, generateLocalItag());
        IDCache.instance().setId(DIS_STORAGE_KEY_ASSIGNEDDATE, getCurrentTimeAsISO8601());
        IDCache.instance().setId(DIS_STORAGE_KEY_TEMP, "TRUE");
        IDCache.instance().persist();
        return true;
    }

    public static String getCurrentTimeAsISO8601() {
        // The ZZ pattern writes a numeric zone offset such as -0800; getDateFromISO8601Format
        // parses with the same pattern so stored values round-trip.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.US);
        return formatter.format(new Date());
    }

    /**
     * Returns null when the text does not parse; _shouldAttemptResolve treats that as due for
     * resolve.
     */
    protected Date getDateFromISO8601Format(String dateString) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.US);
        Date date = null;
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            Log.e(DIS_CLIENT_TAG, e.getLocalizedMessage());
        }
        return date;
    }

    public static boolean clientIdsAreTemp() {
        String idsAreTemp = IDCache.instance().getId(DIS_STORAGE_KEY_TEMP);
        // A missing flag counts as not temporary; the comparison ignores case.
        return (idsAreTemp != null) ? idsAreTemp.equalsIgnoreCase("TRUE") : false;
    }

    public static String getStringFromContextOrDefault(Context context, String key, String defaultValue) {
        String result = defaultValue;
        try {
            // getIdentifier returns 0 for an undefined resource, and getString(0) throws
            // Resources.NotFoundException, which falls through to the default.
            result = context.getString(context.getResources().getIdentifier(
                    key, "string", context.getPackageName()));
            if (result == null) {
                result = defaultValue;
            }
        } catch (Resources.NotFoundException nfe) {
            // resource not defined; use the default value
            result = defaultValue;
        }
        return result;
    }

    private boolean _haveInternetAccess() {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Counts a network that is still connecting as available.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Resolve is due when IDs are temporary and the assignment time is missing, empty, unparsable,
     * or at least minKeepTempIDsSeconds old.
     */
    private boolean _shouldAttemptResolve() {
        boolean shouldAttemptResolve = false;
        if (clientIdsAreTemp()) {
            String assignedTime = IDCache.instance().getId(DIS_STORAGE_KEY_ASSIGNEDDATE);
            if (assignedTime != null && assignedTime.length() != 0) {
                Date assignedDate = getDateFromISO8601Format(assignedTime);
                if (assignedDate == null) {
                    shouldAttemptResolve = true;
                } else {
                    long now = System.currentTimeMillis();
                    // Example: with the default 300 seconds the threshold is 300000 ms, so IDs
                    // assigned 240000 ms ago are kept; the 86400-second maximum gives 86400000,
                    // which still fits in an int.
                    if ((now - assignedDate.getTime()) >= (minKeepTempIDsSeconds * 1000)) {
                        shouldAttemptResolve = true;
                    }
                }
            } else {
                shouldAttemptResolve = true;
            }
        }
        return shouldAttemptResolve;
    }
}
