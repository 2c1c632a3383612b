/*
 * Base for filter nodes that relay change notifications upward. Each node listens to the filters
 * or values it depends on, and when any of them changes it tells its own listeners that it
 * changed. Subclasses rewire their sources through configureListeners whenever a child is
 * replaced.
 */
package com.intuit.mobile.taxcaster.filter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFilter implements Filter, FilterListener, ValueListener<Comparable>
{
	private List<FilterListener> listeners = new ArrayList<FilterListener>();

	@Override
	public void addListener(FilterListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public void removeListener(FilterListener listener)
	{
		listeners.remove(listener);
	}
	
	/**
	 * Detaches from the old source before attaching to the new one. Either may be null, for
	 * example on the first set, when there is no old source.
	 */
	protected void configureListeners(Filter oldFilter, Filter newFilter)
	{
		if ( oldFilter != null )
		{
			oldFilter.removeListener(this);
		}
		if ( newFilter != null )
		{
			newFilter.addListener(this);
		}
	}
	
	protected void configureListeners(Value<Comparable> oldValue, Value<Comparable> newValue)
	{
		if ( oldValue != null )
		{
			oldValue.removeListener(this);
		}
		if ( newValue != null )
		{
			newValue.addListener(this);
		}
	}

	@Override
	public void filterChanged(Filter filter)
	{
		fireFilterChanged();
	}

	@Override
	public void valueChanged(Value<Comparable> value)
	{
		fireFilterChanged();
	}
	
	protected void fireFilterChanged()
	{
		for ( FilterListener listener : listeners )
		{
			listener.filterChanged(this);
		}
	}
}
