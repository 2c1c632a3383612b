/*
 * Holds compile-time boolean switches, one per log level plus one for raw printing, and all of
 * them are false. Being static final constants, their values are inlined wherever they are read.
 */
package com.intuit.mobile.taxcaster.util;

public class LogEnable {

	public static final boolean infoLoggingEnabled = false;
	public static final boolean warnLoggingEnabled = false;
	public static final boolean errorLoggingEnabled = false;
	public static final boolean verboseLoggingEnabled = false;
	public static final boolean debugLoggingEnabled = false;
        public static final boolean rawPrintingEnabled = false;
}
