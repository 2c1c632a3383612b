package com.intuit.mobile.taxcaster.filter;

/**
 * A fixed value written in a filter document; listeners hear when it is set again.
 */
public class LiteralValue<T> extends AbstractValue<T>
{
	private T value;

	@Override
	public T get()
	{
		return value;
	}

	public void set(T value)
	{
		this.value = value;
		// Listeners are told on every set, even when the value is unchanged.
		fireValueChanged();
	}
}
