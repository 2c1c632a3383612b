/*
 * Holds the state shared by a list row: label, three help strings, icon, visibility filter,
 * navigation list id, input activity, help tag, background name, click method name and a
 * calculation field binding, with a plain getter and setter for each. Subclasses supply getView.
 * They read binding, background and onclick directly because those fields are protected.
 * getFieldValue fetches the bound field's current text from the shared CalcService instance.
 */
package com.intuit.mobile.taxcaster.list;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService;
import com.intuit.mobile.taxcaster.filter.Filter;

public abstract class AbstractListItem implements ListItem
{
	private String label;
	private String helpTitle;
	private String helpHint;
	private String helpText;
	private Filter visibleFilter;
	private Bitmap icon;
	/**
	 * Protected so subclasses can test and pass it without the getter; null means the row is
	 * unbound.
	 */
	protected ICalcService.FieldId binding;
	/**
	 * Zero, the default, marks a row with no navigation list; see isNavigationList.
	 */
	private int navigationListId;
	private Class inputActivity;
	private String helptag;
	protected String background;
	protected String onclick;
	
	private Resources resources;
	
	/**
	 * Stores the resources used by the item.
	 * @param resources
	 */
	public AbstractListItem(Resources resources)
	{
		this.resources = resources;
	}
	
	public Resources getResources()
	{
		return resources;
	}
	
	@Override
	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setHelp(String htitle, String hhint, String htext)
	{
		this.helpTitle = htitle;
		this.helpHint = hhint;
		this.helpText = htext;
	}
	
	public String getHelpTitle()
	{
		return this.helpTitle;
	}
	
	public String getHelpHint()
	{
		return this.helpHint;
	}

	@Override
	public String getHelpText()
	{
		return helpText;
	}

	public Bitmap getIcon()
	{
		return icon;
	}

	public void setIcon(Bitmap icon)
	{
		this.icon = icon;
	}

	@Override
	public ICalcService.FieldId getBinding() 
	{
		return binding;
	}

	public void setBinding(ICalcService.FieldId field) 
	{
		this.binding = field;
	}

	@Override
	public int getNavigationListId()
	{
		return navigationListId;
	}

	public void setNavigationListId(int navigationListId)
	{
		this.navigationListId = navigationListId;
	}
	
	/**
	 * Any positive id counts as a navigation list, so 0 or a negative id means the row is not one.
	 */
	@Override
	public boolean isNavigationList()
	{
		return getNavigationListId() > 0;
	}
	
	@Override
	public Class getInputActivity()
	{
		return inputActivity;
	}

	public void setInputActivity(Class inputActivity)
	{
		this.inputActivity = inputActivity;
	}

	@Override
	public Filter getVisibleFilter()
	{
		return visibleFilter;
	}

	public void setVisibleFilter(Filter visibleFilter)
	{
		this.visibleFilter = visibleFilter;
	}

	/**
	 * Returns null when no binding is set, otherwise whatever string CalcService holds for the
	 * field, which may be empty.
	 */
	protected String getFieldValue()
	{
		String val = null;
		
		if(binding != null)
		{
			val = CalcService.Instance().getField(binding);
		}
		
		return val;
	}

	@Override
	public String getHelpTag() 
	{
		return helptag;
	}

	public void setHelpTag(String helpTag) 
	{
		this.helptag = helpTag;
	}
	
	public String getBackground()
	{
		return background;
	}

	public void setBackground(String background)
	{
		this.background = background;
	}
	
	public String getOnClick()
	{
		return onclick;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

}
