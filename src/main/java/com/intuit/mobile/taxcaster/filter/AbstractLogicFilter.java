/*
 * Holds the two operand filters for binary logic filters. Each setter moves this node's listener
 * from the replaced filter to the new one, so changes in either operand propagate upward.
 */
package com.intuit.mobile.taxcaster.filter;

public abstract class AbstractLogicFilter extends AbstractFilter
{
	private Filter leftFilter;
	private Filter rightFilter;
	
	public Filter getLeftFilter()
	{
		return leftFilter;
	}
	public void setLeftFilter(Filter leftFilter)
	{
		Filter oldFilter = this.leftFilter;
		this.leftFilter = leftFilter;
		configureListeners(oldFilter, leftFilter);
	}
	public Filter getRightFilter()
	{
		return rightFilter;
	}
	public void setRightFilter(Filter rightFilter)
	{
		Filter oldFilter = this.rightFilter;
		this.rightFilter = rightFilter;
		configureListeners(oldFilter, rightFilter);
	}
}
