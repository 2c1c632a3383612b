/*
 * Contract for one list row: the row builds its own view, names the calculation field it edits,
 * exposes navigation, input-screen and help details, and supplies the filter that decides whether
 * the adapter shows it.
 */
package com.intuit.mobile.taxcaster.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.intuit.mobile.taxcaster.calc.ICalcService;
import com.intuit.mobile.taxcaster.filter.Filter;

public interface ListItem {
	public View getView(LayoutInflater layoutInflater, View view, ViewGroup parent, Context context);

	public String getLabel();
	
	public ICalcService.FieldId getBinding();

	public boolean isNavigationList();

	public int getNavigationListId();
	
	public Class getInputActivity();
	
	public String getHelpTag();
	
	public String getHelpText();

	public Filter getVisibleFilter();
}
