package com.intuit.mobile.taxcaster.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.identity.DeviceIdentityClient;

import java.text.DecimalFormat;

public class TCGeneralUtil {

        public static String deviceUUID = null;

        private static final int fractionCount = 2;
	public static String getDeviceIdFromDIS(Context ctx) {
            // Checked in order: the in-memory value, then the value saved in preferences, then the
            // identity service. Whatever the service returns is saved for later calls.
            if(deviceUUID==null) {
            deviceUUID = TCSharedPreferencesUtil.getDISDeviceUUID(ctx);
            if(TextUtils.isEmpty(deviceUUID)){

                    DeviceIdentityClient.setServiceAddress(System.getProperty("identity.url", "https://identity.example/deviceidentityservice/mobileidentity/"));
                    // Timeout set before the fetch, so a slow service call does not block for
                    // long.
                    DeviceIdentityClient.setServiceClientTimeout(5);
                    deviceUUID = DeviceIdentityClient.getDeviceTag(ctx);
                    Log.i(TCConstants.APPLICATION_NAME, "isDeviceTagTemp: " + DeviceIdentityClient.isDeviceTagTemp(ctx));
                    TCSharedPreferencesUtil.setDISDeviceUUID(ctx, deviceUUID);
                }
            }
            Log.i(TCConstants.APPLICATION_NAME, "DeviceId returned: " + deviceUUID);
            return deviceUUID;

	}
	
	/**
	 * Returns the device id
	 * 
	 * @param ctx
	 *            application context
	 * @return String: device id
	 */
	public static String getDeviceID(Context ctx) {
		
		String android_id = getSecureDeviceID(ctx);

		return android_id;
	}

	/**
	 * Returns Android Id of the device
	 * 
	 * @param ctx
	 *            application context
	 * @return String: device id
	 */
	
	private static String getSecureDeviceID(Context ctx){
		String secureId = null;
		try {
			// Falls back to the System table when the Secure lookup fails or returns null; returns
			// empty only if the fallback throws, and can still return null.
			secureId = Settings.Secure.getString(
					ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			DataCapture.trackError("Exception");
		}

		if(null == secureId){
			try{
				secureId = Settings.System.getString(
						ctx.getContentResolver(), Settings.System.ANDROID_ID);
			}catch(Exception e){
				DataCapture.trackError("Exception");
				secureId = TCConstants.KEY_EMPTY_STRING;
			}
		}

		return secureId;
	}

	/**
	 * Returns the MAC address
	 * 
	 * @param ctx
	 *            application context
	 * @return String: MAC address
	 */
	public static String getMACAddress(Context ctx) {
		WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	/**
	 *  This method will format currency format
	 *  
	 *  @param data
	 *    contains the data in string format
	 */
	public static String formatCurrency(String data){
		
		try {
			DecimalFormat decimalFormat = new DecimalFormat();
			decimalFormat.setMinimumFractionDigits(fractionCount);
			decimalFormat.setGroupingUsed(false);
			// An empty string is returned unchanged. Example: "1234.5" gives "1234.50" with no
			// grouping. Unparsable input gives "".
			if(data.length() > 0){
				data = decimalFormat.format(new Double(data));
			}
		} catch (Exception e) {
			DataCapture.trackError("Exception");
			data = TCConstants.KEY_EMPTY_STRING;
		}
		
		return data;
	}
	
	public static String formatCurrencyWithoutFraction(String data){
		
		try {
			DecimalFormat decimalFormat = new DecimalFormat();
			// Grouping stays on here, so 1234.5 formats as "1,234.5" in the default locale (no
			// fraction digits are forced, up to three are kept).
			decimalFormat.setMinimumFractionDigits(0);
			if(data.length() > 0){
				data = decimalFormat.format(new Double(data));
			}
		} catch (Exception e) {
			DataCapture.trackError("Exception");
			data = TCConstants.KEY_EMPTY_STRING;
		}
		
		return data;
	}

    public static String formatCurrencyWithoutFraction(Float data) {
        String returnString = TCConstants.KEY_EMPTY_STRING;
        try {
            // A null Float throws inside the try and yields "".
            returnString = formatCurrencyWithoutFraction(data.toString());
        }catch (Exception e) {
			DataCapture.trackError("Exception");
		}
        return returnString;
    }

    /**
	 * Formats a currency value without required fraction digits and prefixes
	 * the currency symbol.
	 * 
	 * @return formatted currency till 0 fraction digits
	 */
	public static String formatCurrencyAndAddSymbol(String data) {
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setMinimumFractionDigits(0);
		try {
			if (data.length() > 0) {
				data = decimalFormat.format(Double.parseDouble(data));
			}
		} catch (Exception e) {
			DataCapture.trackError("Exception");
			// Unparsable input prints as "$0", but an empty string gives just "$".
			data = "0";
		}

		return TCConstants.CURRENCY_SYMBOL + data;
	}

	/**
	 * Formats a currency value without required fraction digits and prefixes
	 * the currency symbol.
	 * 
	 * @return formatted currency till 0 fraction digits
	 */
	public static String formatCurrencyAndAddSymbol(Float data) {
		// A null argument throws a NullPointerException here; unlike the String overload, there is
		// no catch.
		String fullData = formatCurrencyAndAddSymbol( data.toString());

		return fullData;
	}

	/**
	 * Formats a currency value with at least two fraction digits.
	 */
	public static String formatPreviewCurrency(String data) {
		try {
			DecimalFormat decimalFormat = new DecimalFormat();
			// Grouping stays on, so 1234.5 gives "1,234.50"; bad input gives "0.00".
			decimalFormat.setMinimumFractionDigits(fractionCount);
			if (data.length() > 0) {
				data = decimalFormat.format(new Double(data));
			}
		} catch (Exception e) {
			DataCapture.trackError("Exception");
			data = "0.00";
		}
		return data;
	}

	public static String formatPreviewCurrencyNoFraction(String data) {
		try {
			DecimalFormat decimalFormat = new DecimalFormat();
			decimalFormat.setMinimumFractionDigits(0);
			if (data.length() > 0) {
				data = decimalFormat.format(new Double(data));
			}
		} catch (Exception e) {
			DataCapture.trackError("Exception");
			data = "0";
		}
		return data;
	}

	/**
	 * Formats a currency value with at least two fraction digits and prefixes
	 * the currency symbol.
	 */
	public static String formatPreviewCurrencyAndAddSymbol(String data) {
		return TCConstants.CURRENCY_SYMBOL + formatPreviewCurrency(data);
	}
	public static String formatPreviewCurrencyAndAddSymbolNoFraction(String data) {
		return TCConstants.CURRENCY_SYMBOL + formatPreviewCurrencyNoFraction(data);
	}
	
	/**
	 * This method checks for the file names specified in string arg - fileName in context of specified with ctx params
	 * 
	 * @param ctx
	 *            application context
	 * @param fileName
	 *            file name to be searched
	 * @return boolean true if file exists.
	 */
	public static Boolean fileExists(Context ctx, String fileName) {
		// Only files in the app's private files directory are searched; a null fileName throws
		// once any file exists.
		Boolean fileExists = false;
		String[] fileList = ctx.fileList();
		for (String fName : fileList) {
			if (fileName.equals(fName)) {
				fileExists = true;
				break;
			}
		}
		return fileExists;
	}

}
