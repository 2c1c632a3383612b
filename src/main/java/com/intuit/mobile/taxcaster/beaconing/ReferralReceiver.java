/*
 * Handles the Play Store install-referrer broadcast by turning the referrer query string into
 * properties of a ReferralTracking beacon event, marking whether a referrer was present, and
 * passing the event to BeaconUtil to queue and send.
 */
package com.intuit.mobile.taxcaster.beaconing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This class receives the referral information from the Google Play Store and sends a beacon for tracking purpose
 */
public class ReferralReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
		// Touch the extras so that a bundle which cannot be unparcelled aborts here
		try {
			Bundle extras = intent.getExtras();			
	    	if (extras != null) {
	    	    if (extras.containsKey(null)) {
	            }
	        }
	    } catch(Exception e) {
	    	return;
	    }
		
		if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
			TCBeaconEvent referralEvt = new TCBeaconEvent("ReferralTracking");
			String referrerString = intent.getStringExtra("referrer");
			String originalString = "";
			try {
				// Encoded before decoding so the raw form is kept; a null referrer throws here,
				// which leaves originalString empty.
				originalString = URLEncoder.encode(referrerString, "UTF-8");
			} catch (Exception e) {
				//ignore
			}
			if (referrerString != null && referrerString.length() != 0) {
				referralEvt.addProperty("Referrer", "Present");
				try {
					// If this decode fails, a UTF-8 decode is tried, and if that also fails no
					// beacon is sent.
					referrerString = URLDecoder.decode(referrerString, "x-www-form-urlencoded");
				} catch(Exception e) {
					try {
						referrerString = URLDecoder.decode(referrerString, "UTF-8");
					} catch (Exception f) {
						return;
					}
				}
				referrerString = StringEscapeUtils.unescapeHtml(referrerString);
				String pairs[] = referrerString.split("&");
				for (String pair: pairs) {
					// Only the text before a second '=' is kept and pairs without a value are
					// dropped, so "a=1&b&c=2=3" adds a=1 and c=2.
					String parts[] = pair.split("=");
					if (parts.length > 1) {
						referralEvt.addProperty(parts[0], parts[1]); 
					}
				}
				referralEvt.addProperty("original", originalString);
			}
			else {
				referralEvt.addProperty("Referrer", "Empty");
			}
			
			BeaconUtil.getInstance().addBeaconEvent(referralEvt);
			BeaconUtil.getInstance().sendBeacon(context);
		}
	}
}
