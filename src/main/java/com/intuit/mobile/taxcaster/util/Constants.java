/*
 * Holds one shared string constant whose value is its own name.
 */
package com.intuit.mobile.taxcaster.util;

public class Constants {
    public static final String DIS_DEVICE_ID = "DIS_DEVICE_ID";
}
