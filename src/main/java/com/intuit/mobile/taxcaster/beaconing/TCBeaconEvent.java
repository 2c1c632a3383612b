package com.intuit.mobile.taxcaster.beaconing;

import java.util.HashMap;

/**
 * This class represents a beacon including event name, event key/value pairs
 * Any '&' and ',' in the event name or property values will be removed from the POST
 */

public class TCBeaconEvent {
	
	// The name associated with this event
	private String name;
	
	// A hashmap of any key/value pairs associated with this event
	private HashMap<String,String> properties = null;
	
	/**
	 * Constructor for the class
	 * 
	 * @param anEventName - Name of event associate with this beacon
	 * 
	 */
	public TCBeaconEvent (String anEventName) {
		
		// set the name and clean it up
		this.name = cleanUpEventName(anEventName);

	}
	
	/**
	 * Adds a key/value pair to the internal hashmap
	 * 
	 * @param aKey - a string representing the key
	 * @param aValue - a string representing the value
	 * 
	 */
	public void addProperty(String aKey, String aValue) {
		
		// if we don't yet have a property hashmap, instantiate it
		if (this.properties == null) {
			// The map is created on the first call even when the key or value is null, so
			// getProperties is non-null after any addProperty call.
			properties = new HashMap<String, String>();
		}
		
		// add the property only if the key and value are non-null
		if (aKey != null && aValue != null) {
			// The key is stored unchanged and only the value is stripped. A repeated key replaces
			// the earlier value.
			this.properties.put(aKey, cleanUpProperty(aValue));
		}

	}
	
	/**
	 * Set all properties with a hashmap
	 * 
	 * @param aPropertyHash - a hashmap containing keys and values representing properties
	 * 
	 */
	public void setProperties(HashMap<String,String> aPropertyHash) {
		
		// The caller's map is stored as is, and later addProperty calls write into it. Passing
		// null puts the event back in its no-properties state.
		properties = aPropertyHash;
		
	}
	
	/**
	 * Private method to clean up our event name
	 * 
	 * @param anEventName - Name of event associate with this beacon
	 * 
	 * @return The cleaned up event name as a string
	 * 
	 */
	private String cleanUpEventName(String anEventName) {
		
		// Remove ampersands, spaces, commas and apostrophes from our event name
		String cleanText = anEventName.replaceAll("&", "");
		// These are literal single characters, so they are safe as regex patterns. For example,
		// "Referral Tracking, A&B" becomes "ReferralTrackingAB".
		cleanText = cleanText.replaceAll(",", "");
		cleanText = cleanText.replaceAll(" ", "");
		cleanText = cleanText.replaceAll("'", "");		
		
		return cleanText;
	}
	
	/**
	 * Strips '&' and ',' so a value cannot split the posted key/value list. For example, "a&b,c"
	 * becomes "abc".
	 */
	private String cleanUpProperty(String aProperty) {
		
		// Remove ampersands, commas from our property values
		String cleanText = aProperty.replaceAll("&", "");
		cleanText = cleanText.replaceAll(",", "");
		
		return cleanText;
	}	
	
	/**
	 * Return the name associated with this beacon
	 * 
	 * @return name as a string
	 * 
	 */
	public String getName() {
		
		return name;
		
	}
	
	/**
	 * Return a hashmap containing key/value pairs associated with this beacon
	 * 
	 * @return the property hashmap
	 * 
	 */
	public HashMap<String, String> getProperties() {
		
		// Returns the live map, or null if no property was ever added or set.
		return properties;
		
	}
	
}
