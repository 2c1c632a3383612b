/*
 * A boolean condition that can announce when its result may have changed.
 */
package com.intuit.mobile.taxcaster.filter;

public interface Filter
{
	boolean evaluate();
	void addListener(FilterListener listener);
	void removeListener(FilterListener listener);
}
