/*
 * Callback that receives the filter whose inputs changed; AbstractFilter implements it to relay
 * the change.
 */
package com.intuit.mobile.taxcaster.filter;

public interface FilterListener
{
	void filterChanged(Filter filter);
}
