/*
 * Renders a list row as a single button whose background drawable and click action are named by
 * the item's background and onclick strings. The click action is a public no-argument method found
 * by reflection on the Context's class and invoked on that Context when the button is pressed.
 */
package com.intuit.mobile.taxcaster.list;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;

import java.lang.reflect.Method;

public class ButtonListItem extends AbstractListItem {

	public ButtonListItem(Resources resources) 
	{
		super(resources);
	}

	@Override
	public View getView(LayoutInflater inflater, View converView, ViewGroup parent, Context context)
	{
		ButtonViewHolder holder = getViewHolder(converView);
		if(holder == null)
		{
			converView = inflater.inflate(R.layout.list_item_button, parent, false);
			holder = new ButtonViewHolder();
			holder.button = converView.findViewById(R.id.button);
			converView.setTag(holder);
		}
		// Background and click setup run for every item, so a recycled view takes the
		// drawable and listener of the item it now shows.
		if(this.background != null)
		{
			// The name is resolved among this package's drawable resources, e.g. background
			// "btn_blue" looks up com.intuit.mobile.taxcaster:drawable/btn_blue.
			int resID = context.getResources().getIdentifier("com.intuit.mobile.taxcaster:drawable/" + this.background, null, null);
			holder.button.setBackgroundDrawable(context.getResources().getDrawable(resID));
		}
		if(this.onclick != null)
		{
			
			Method method = null;
			try {
				// getMethod finds only public methods, inherited ones included, and here only
				// those taking no arguments; a failed lookup is tracked and leaves method null, so
				// the listener below does nothing.
				method = context.getClass().getMethod(this.onclick);
			} catch (SecurityException e) {
				DataCapture.trackError("SecurityException");
			} catch (NoSuchMethodException e) {
				DataCapture.trackError("NoSuchMethodException");
			}
			
			ClickListener listen = new ClickListener(context, method);
			holder.button.setOnClickListener(listen);
			
		}
		
		return converView;
	}
	
	static class ClickListener implements View.OnClickListener
	{
		private Method method;
		private Context context;
		
		public ClickListener(Context context, Method method)
		{
			this.method = method;
			this.context = context;
		}
		@Override
		public void onClick(View v) 
		{
			if(method != null)
			{
				try 
				{
					// An exception thrown by the call is tracked and swallowed, so a failing
					// action does not propagate out of the click.
					method.invoke(context);
				} 
				catch (Exception e) 
				{
					DataCapture.trackError("Exception");
				}
			}
		}
		
	}

	static class ButtonViewHolder
	{
		Button button;
	}
	
	/**
	 * Returns null unless the tag is a ButtonViewHolder, which makes getView inflate a new button
	 * layout.
	 */
	private ButtonViewHolder getViewHolder(View convertView)
	{
		ButtonViewHolder holder = null;
		
		if(convertView != null)
		{
			Object tag = convertView.getTag();
			
			if(tag instanceof ButtonViewHolder)
			{
				holder = (ButtonViewHolder)convertView.getTag();
			}
		}
		
		return holder;
	}

}
