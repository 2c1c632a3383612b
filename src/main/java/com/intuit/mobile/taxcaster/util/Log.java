package com.intuit.mobile.taxcaster.util;

/**
 * The app's logging, on android.util.Log, each level switched by LogEnable.
 */
public class Log {

    /**
     * Each level reads its LogEnable flag at call time, so a changed flag applies to the next
     * call.
     */
    public static void d(String tag, String message) {
        if (LogEnable.debugLoggingEnabled) {
            android.util.Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (LogEnable.infoLoggingEnabled) {
            android.util.Log.i(tag, message);
        }
    }

    public static void v(String tag, String message) {
        if (LogEnable.verboseLoggingEnabled) {
            android.util.Log.v(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (LogEnable.warnLoggingEnabled) {
            android.util.Log.w(tag, message);
        }
    }

    /**
     * The throwable forms log the stack trace under the same switch as the plain message.
     */
    public static void w(String tag, String message, Throwable throwable) {
        if (LogEnable.warnLoggingEnabled) {
            android.util.Log.w(tag, message, throwable);
        }
    }

    public static void e(String tag, String message) {
        if (LogEnable.errorLoggingEnabled) {
            android.util.Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (LogEnable.errorLoggingEnabled) {
            android.util.Log.e(tag, message, throwable);
        }
    }
}
