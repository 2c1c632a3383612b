/*
 * Callback that receives the value that changed, invoked from AbstractValue.fireValueChanged.
 */
package com.intuit.mobile.taxcaster.filter;

public interface ValueListener<T>
{
	void valueChanged(Value<T> value);
}
