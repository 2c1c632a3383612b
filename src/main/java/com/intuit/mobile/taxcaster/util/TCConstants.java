/*
 * Gathers shared string constants for the app. These are key names, separator strings, the
 * application name in two spellings, the currency symbol, a content type and two timestamp
 * patterns.
 */
package com.intuit.mobile.taxcaster.util;

public class TCConstants {
	public static final String KEY_EMPTY_STRING = "";
	public static final String KEY_EMPTY_SPACE = " ";
	public static final String KEY_HYPHEN = "-";
	public static final String KEY_PROFILE = "Start";
	public static final String KEY_SURVEY = "Survey";
	public static final String KEY_SCREEN = "Screen";
	public static final String KEY_DEVICE = "Device";
	public static final String KEY_APP_VERSION = "AppVersion";
	public static final String KEY_DEVICE_FAMILY = "Family";
	public static final String KEY_OS = "OS";
	/**
	 * Read from the system property once when the class initializes, so its value depends on the
	 * running platform.
	 */
	public static final String KEY_NEW_LINE = System.getProperty("line.separator");
	public static final String APPLICATION_NAME = "TaxCaster";
	public static final String CURRENCY_SYMBOL = "$";
	public static final String APP_NAME = "TAXCASTER";
	public static final String KEY_SESSION_ID = "sessionId";
	public static final String KEY_SESSION_DURATION = "TotalSessionDurationInSeconds";
	public static final String CONTENT_TYPE_TEXT_XML = "text/xml";
        /**
         * The Z pattern letter prints the formatter's zone offset, such as -0800.
         */
        public static final String BEACON_TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        /**
         * Here 'Z' is a quoted literal, so the output always ends in the letter Z whatever time
         * zone the formatter uses.
         */
        public static final String BEACON_UTC_TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

}
