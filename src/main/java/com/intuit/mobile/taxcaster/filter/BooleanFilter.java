/*
 * Passes only when its value yields Boolean true. A null result counts as false, and changes to
 * the value are relayed to this filter's listeners.
 */
package com.intuit.mobile.taxcaster.filter;

public class BooleanFilter extends AbstractFilter
{
	private Value<Comparable> value;
	
	@Override
	public boolean evaluate()
	{
		Boolean result = (Boolean)getValue().get();
		return (result != null) && result;
	}

	public Value<Comparable> getValue()
	{
		return value;
	}

	public void setValue(Value<Comparable> value)
	{
		Value<Comparable> oldValue = this.value;
		this.value = value;
		configureListeners(oldValue, value);
	}
}
