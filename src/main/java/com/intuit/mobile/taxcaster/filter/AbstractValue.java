/*
 * Listener bookkeeping for values. Subclasses call fireValueChanged after their underlying data
 * changes, and each registered listener is passed this value in registration order.
 */
package com.intuit.mobile.taxcaster.filter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractValue<T> implements Value<T>
{
	private List<ValueListener<T>> listeners = new ArrayList<ValueListener<T>>();
	
	@Override
	public void addListener(ValueListener<T> listener)
	{
		listeners.add(listener);
	}

	@Override
	public void removeListener(ValueListener<T> listener)
	{
		listeners.remove(listener);
	}

	protected void fireValueChanged()
	{
		for ( ValueListener<T> listener : listeners )
		{
			listener.valueChanged(this);
		}		
	}
}
