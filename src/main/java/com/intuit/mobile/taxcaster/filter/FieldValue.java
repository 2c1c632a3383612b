/*
 * Exposes a calculator field as a typed, listenable value. get reads the field's current text from
 * the CalcService singleton and converts it with the parser chosen for the constructor's type.
 * setField moves the field subscription, so each change to the field is re-fired to this value's
 * listeners.
 */
package com.intuit.mobile.taxcaster.filter;

import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.FieldListener;
import com.intuit.mobile.taxcaster.calc.ICalcService.FieldId;

public class FieldValue extends AbstractValue<Comparable> implements FieldListener
{
	private ValueParser parser;

	private FieldId field;
	
	/**
	 * An unsupported type fails here, at construction, rather than on the first get.
	 */
	public FieldValue(Class classType)
	{
		parser = ValueParser.getInstance(classType);
	}
	
	@Override
	public Comparable get()
	{
		return parser.parse(CalcService.Instance().getField(field));
	}
	
	public FieldId getField()
	{
		return field;
	}

	public void setField(FieldId field)
	{
		FieldId oldField = this.field;
	
		this.field = field;
		configureListeners(oldField, field);
	}

	protected void configureListeners(FieldId oldField, FieldId newField)
	{
		if ( oldField != null )
		{
			CalcService.Instance().removeFieldListener(this, oldField);
		}
		if ( newField != null )
		{
			CalcService.Instance().addFieldListener(this, newField);
		}
	}	
	
	@Override
	public void valueChanged(FieldId field)
	{
		fireValueChanged();
	}
}
