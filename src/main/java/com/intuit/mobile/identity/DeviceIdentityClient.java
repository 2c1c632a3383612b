package com.intuit.mobile.identity;

import android.content.Context;
import android.util.Log;

import com.intuit.mobile.identity.broker.IDBroker;
import com.intuit.mobile.identity.cache.IDCache;
import com.intuit.mobile.identity.generator.IDGenerator;
import com.intuit.mobile.identity.remote.RemoteService;
import com.intuit.mobile.identity.remote.RequestBuilder;

public class DeviceIdentityClient {

    private static final String DIS_CLIENT_TAG = "DIS-CLIENT";

    /**
     * The Channel that this client reports to DIS.
     */
    public static final String DIS_CLIENT_CHANNEL = "MOBILE_ANDROID";

    public static final String DIS_CLIENT_VERSION = "1.0";

    /**
     * Allows the caller to set a custom remote service address.  If not set, the address
     * configured in the app resources or a built-in default is used.
     *
     * @param url of the service
     * @return true if the service address was set.  False if the service was already initialized
     *         or could not be initialized.
     */
    public static boolean setServiceAddress(String url){
        return IDBroker.setServiceAddress(url);
    }

    /**
     * Allows the caller to set the maximum time that blocking calls will wait for the service.
     * Allowed values are 1-300 seconds.
     *
     * @param secondsToWait to wait
     */
    public static void setServiceClientTimeout(int secondsToWait) {
        IDBroker.setServiceTimeout(secondsToWait);
    }

    /**
     * The client may hold temporary IDs.  These temp IDs will be resolved if the client
     * calls getFingerprint OR getDeviceTag, network access is available and a minimum
     * amount of time has elapsed since the temp IDs were assigned.
     *
     * setMinTimeToKeepTempIDs allows the caller to set this time value.
     *
     * The allowed range is 1 second to 24 hours.
     * The default value is 5 minutes.
     *
     * @param secondsToKeepIDs that should elapse before attempting to resolve temporary IDs
     */
    public static void setMinTimeToKeepTempIDs(int secondsToKeepIDs) {
        IDBroker.setMinTimeToKeepTempIDs(secondsToKeepIDs);
    }

    /**
     * Returns the device identifier (ITAG).  A cached value is returned when available; otherwise
     * the service is called and locally generated IDs are used as a fallback.
     * <p>
     * This call blocks until the service returns or the service timeout elapses.
     *
     * @param context
     * @return ITAG string, or an empty string if it could not be retrieved
     */
    public static String getDeviceTag(Context context) {
        // A null context yields null, while a failed lookup inside the broker yields an empty
        // string, so callers should check for both.
        String myItag = null;
        if (context == null) {
            Log.e(DIS_CLIENT_TAG, "Called getDeviceTag with NULL Context");
        } else {
            // Every entry point calls init first because IDBroker.instance() and IDCache are only
            // usable after it; only the first context passed is kept.
            IDBroker.init(context);
            myItag = IDBroker.instance().getItagBlocking();
        }
        return myItag;
    }

    /**
     * Functions in the same way as getDeviceTag, except this call returns immediately and
     * invokes a delegate to pass the ID to the caller when it is available.
     *
     * @param context
     * @param diCallback
     */
    public static void getDeviceTagNonBlocking(Context context, final DeviceIdentityClientCallback diCallback) {
        // A null callback only logs; nothing is started and nothing is returned.
        if (diCallback == null) {
            Log.e(DIS_CLIENT_TAG, "Called getDeviceTagNonBlocking with NULL DeviceIdentityClientCallback");
        } else {
            // With a null context the callback still fires, with null, so a caller waiting on it
            // is not left hanging.
            if (context == null) {
                Log.e(DIS_CLIENT_TAG, "Called getDeviceTagNonBlocking with NULL Context");
                diCallback.onSuccess(null);
                return;
            }
            IDBroker.init(context);
            IDBroker.instance().getItagAndCallback(diCallback);
        }
    }

    /**
     * This method is provided for debugging and diagnostic purposes.  It allows the caller to determine if
     * it has been assigned temporary IDs.  Developers should note that it is NOT necessary to call this method
     * in order to receive temporary IDs.
     * @param context
     * @return True if the device is currently storing temporary IDs.
     */
    public static boolean isDeviceTagTemp(Context context) {
        boolean ret = false;
        if (context == null) {
            Log.e(DIS_CLIENT_TAG, "Called isDeviceTagTemp with NULL Context.  Returning FALSE.");
        } else {
            IDBroker.init(context);
            // Reads only the stored temp flag, so it makes no network call and never generates
            // IDs.
            ret = IDBroker.clientIdsAreTemp();
        }
        return ret;
    }

    /**
     * Clears the stored fingerprint associated with this client.
     * Subsequent calls to getFingerprint will cause a new fingerprint to be retrieved from
     * the server or generated locally.
     *
     * @param context
     */
    public static void clearFingerprint(Context context) {
        if (context == null) {
            Log.e(DIS_CLIENT_TAG, "Called clearFingerprint with NULL Context.");
        } else {
            IDBroker.init(context);
            IDCache.instance().clearId(IDCache.DIS_CLIENT_FINGERPRINT_KEY);
        }
    }

    /**
     * Clears the stored ITAG associated with this client.
     * Subsequent calls to getDeviceTag will cause a new ITAG to be retrieved from
     * the server or generated locally.
     *
     * @param context
     */
    public static void clearItag(Context context) {
        if (context == null) {
            Log.e(DIS_CLIENT_TAG, "Called clearItag with NULL Context.");
        } else {
            IDBroker.init(context);
            IDCache.instance().clearId(IDCache.DIS_CLIENT_ITAG_KEY);
        }
    }

    /**
     * Returns a hardware reference string for this device.
     *
     * @param context
     * @return Hardware Reference string
     */
    public static String getHardwareRef(Context context) {
        String hardwareRef = null;
        if (context == null) {
            Log.e(DIS_CLIENT_TAG, "Called getHardwareRef with NULL Context");
        } else {
            // This path does not initialize the broker, so it can be called before any other
            // method.
            hardwareRef = IDGenerator.getHardwareRef(context);
        }
        return hardwareRef;
    }

    /**
     * Generates client IDs locally and persists to client storage.
     * <p>
     * Calling this method will overwrite any existing client IDs on the device.
     *
     * @param context
     * @return True if operation succeeds.
     */
    public static boolean generateLocalIds(Context context) {
        boolean ret = false;
        if (context == null) {
            Log.e(DIS_CLIENT_TAG, "Called generateLocalIds with NULL Context.  Returning FALSE.");
        } else {
            IDBroker.init(context);
            // Overwrites both IDs, marks them temporary and stamps the assigned time, so a later
            // lookup may try resolve once the minimum keep time has passed.
            ret = IDBroker.instance().generateLocalIds();
        }
        return ret;
    }

    /**
     * Returns the device fingerprint.  A cached value is returned when available; otherwise
     * the service is called and locally generated IDs are used as a fallback.
     * <p>
     * This call blocks until the service returns or the service timeout elapses.
     *
     * @param context
     * @return fingerprint string, or an empty string if it could not be retrieved
     */
    public static String getFingerprint(Context context) {
        String myFingerprint = null;
        if (context == null) {
            Log.e(DIS_CLIENT_TAG, "Called getFingerprint with NULL Context");
        } else {
            IDBroker.init(context);
            myFingerprint = IDBroker.instance().getFingerprintBlocking();
        }
        return myFingerprint;
    }

    /**
     * Functions in the same way as getFingerprint, except this call returns immediately and
     * invokes a delegate to pass the fingerprint to the caller when it is available.
     *
     * @param context
     * @param diCallback
     */
    public static void getFingerprintNonBlocking(Context context, final DeviceIdentityClientCallback diCallback) {
        if (diCallback == null) {
            Log.e(DIS_CLIENT_TAG, "Called getFingerprintNonBlocking with NULL DeviceIdentityClientCallback");
        } else {
            if (context == null) {
                Log.e(DIS_CLIENT_TAG, "Called getFingerprintNonBlocking with NULL Context");
                diCallback.onSuccess(null);
                return;
            }
            IDBroker.init(context);
            IDBroker.instance().getFingerprintAndCallback(diCallback);
        }
    }

    /**
     * This method will build a payload that is sent to DIS when the caller invokes 'register'.
     * This method is provided for diagnostics.  It is not necessary to call it to send register.
     *
     * @param context
     * @return register JSON payload
     */
    public static String showRegisterJSON(Context context) {
        String registerJSONPayload = null;
        if (context == null) {
            Log.e(DIS_CLIENT_TAG, "Called showRegisterJSON with NULL Context");
        } else {
            IDBroker.init(context);
            // Init runs first so that storage is set up before the payload is built from it.
            registerJSONPayload = RequestBuilder.buildRegisterPayload(context);
        }
        return registerJSONPayload;
    }

    /**
     * This method will build a payload that is sent to DIS when the caller invokes 'resolve'.
     * This method is provided for diagnostics.  It is not necessary to call it to send resolve operations.
     *
     * @param context
     * @return resolve JSON payload
     */
    public static String showResolveJSON(Context context) {
        String resolveJSONPayload = null;
        if (context == null) {
            Log.e(DIS_CLIENT_TAG, "Called showResolveJSON with NULL Context");
        } else {
            IDBroker.init(context);
            resolveJSONPayload = RequestBuilder.buildResolvePayload(context);
        }
        return resolveJSONPayload;
    }

    /**
     * Sends a register request to the DIS backend.
     * If the request fails with an error, temporary local IDs are generated.
     *
     * @param context
     */
    public static void registerDevice(Context context) {
        if (context == null) {
            Log.e(DIS_CLIENT_TAG, "Called registerDevice with NULL Context");
        } else {
            IDBroker.init(context);
            // With no callback the call waits for the answer for up to the service timeout before
            // returning.
            IDBroker.instance().callService(RemoteService.REGISTER, null, null);
        }
    }

    /**
     * Sends a resolve request to the DIS backend.
     * If the request fails with an error, temporary local IDs are generated.
     *
     * @param context
     */
    public static void resolveDevice(Context context) {
        if (context == null) {
            Log.e(DIS_CLIENT_TAG, "Called resolveDevice with NULL Context");
        } else {
            IDBroker.init(context);
            // Resolve is sent even if no fingerprint or ITAG is stored; getID instead falls back
            // to register in that case.
            IDBroker.instance().callService(RemoteService.RESOLVE, null, null);
        }
    }

}
