/*
 * A readable value of type T whose changes listeners can observe.
 */
package com.intuit.mobile.taxcaster.filter;

public interface Value<T>
{
	T get();
	void addListener(ValueListener<T> listener);
	void removeListener(ValueListener<T> listener);
}
