/*
 * Callback telling a listener that a given tax field's value changed.
 */
package com.intuit.mobile.taxcaster.calc;

import com.intuit.mobile.taxcaster.calc.ICalcService.FieldId;

public interface FieldListener {
	public void valueChanged(FieldId theField);
}
