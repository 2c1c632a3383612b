/*
 * Callbacks an activity gets for a field's new value or a failure message.
 */
package com.intuit.mobile.taxcaster.calc;

import com.intuit.mobile.taxcaster.calc.ICalcService.FieldId;

public interface INotifyActivity {
	void NotifyValueChanged (FieldId theField, String theValue);
	void NotifyFailure( String error );
}
