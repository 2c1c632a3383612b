package com.intuit.mobile.taxcaster.util;

import com.intuit.mobile.analytics.datacapture.DataCapture;

public class NumberUtil {

	/**
	 * Private constructor to keep this class from being instantiated.
	 */
	private NumberUtil() {
	}

	/**
	 * Parses a string that can include leading zeros and then returns a String
	 * which is representing the same integer without leading zeros.
	 * 
	 * @param value
	 *            string value to be formatted
	 * @return formatted string value
	 */
	public static String removeZeroLeadInt(String value) {
		// Any unparsable input, including null or an empty string, returns "0". Example: "007"
		// gives "7".
		int nValue=0;
		try{
			nValue = Integer.parseInt(value);
		}catch(NumberFormatException nfe){
			DataCapture.trackError("NumberFormatException");
		}
		return Integer.toString(nValue);
		
	}
}
