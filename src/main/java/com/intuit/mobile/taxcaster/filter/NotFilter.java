/*
 * Inverts one wrapped filter and relays its change events. The filter must be set before evaluate
 * is called.
 */
package com.intuit.mobile.taxcaster.filter;

public class NotFilter extends AbstractFilter
{
	private Filter filter;
	
	@Override
	public boolean evaluate()
	{
		return !getFilter().evaluate();
	}

	public Filter getFilter()
	{
		return filter;
	}

	public void setFilter(Filter filter)
	{
		Filter oldFilter = this.filter;
		this.filter = filter;
		configureListeners(oldFilter, filter);
	}
}
