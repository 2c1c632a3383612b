/*
 * Loads every filter from the filters XML resource once, at construction, and looks filters up by
 * id. An unknown id is reported to DataCapture and raises a RuntimeException instead of returning
 * null.
 */
package com.intuit.mobile.taxcaster.filter;

import android.content.res.Resources;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;

import java.util.Map;

public class FilterRegistry
{
	private Map<String,Filter> filters;
	
	public FilterRegistry(Resources resources)
	{
		filters = XmlFilterParser.newInstance(resources).parse(R.xml.filters);
	}
	
	public Filter findFilter(String filterId)
	{
		Filter filter = filters.get(filterId);
		if ( filter == null )
		{
			DataCapture.trackError("RuntimeException");
			throw new RuntimeException("Filter not found: " + filterId);
		}
		return filter;
	}
}
