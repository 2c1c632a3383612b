/*
 * Renders a yes/no list row bound to a CalcService field and writes the user's answer back to it.
 * getView reuses a recycled view through the holder kept in its tag. It restores the stored value
 * into a radio group and, on API 14 and later, a switch, then attaches listeners. The switch only
 * drives the radio buttons; the group's BooleanChangeListener is what stores "true" or "false".
 * For the FS_HeadOfHousehold field, choosing yes while FS_Married is "false" or empty first shows
 * a confirmation dialog.
 */
package com.intuit.mobile.taxcaster.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.activity.BooleanActivity;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService;
import com.intuit.mobile.taxcaster.util.Log;

@SuppressLint("NewApi")
public class BooleanListItem extends AbstractListItem
{
	/**
	 * These static fields are overwritten by every getView call, so they refer to the last row
	 * bound across all instances; the Head of Household dialogs take their Activity from con.
	 */
	public static View aView;
	public static BooleanViewHolder boolHolder;
	public static Context con;
	
	public BooleanListItem(Resources resources)
	{
		super(resources);
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, Context context)
	{
		// A null holder means either there is no view to reuse or the recycled view belongs to
		// another row type, and it forces a fresh inflate.
		BooleanViewHolder holder = getViewHolder(convertView);
		con = context;
		aView = convertView;
		if(holder == null)
		{
			convertView = inflater.inflate(R.layout.list_item_boolean, parent, false);
			holder = new BooleanViewHolder();
			holder.label = convertView.findViewById(R.id.label);
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "AvenirLTPro-Light.ttf");
			holder.label.setTypeface(tf);
			holder.label.setTextColor(Color.BLACK);
			holder.icon = convertView.findViewById(R.id.icon);
			holder.optionGroup = convertView.findViewById(R.id.option);
			holder.yesOption = holder.optionGroup.findViewById(R.id.yesOption);
			holder.noOption = holder.optionGroup.findViewById(R.id.noOption);
			holder.booleanContainer = convertView.findViewById(R.id.boolean_container);
			// The switch is looked up only on API 14 and later; on older devices icsSwitch stays
			// null, so every later use repeats this version check.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				holder.icsSwitch = convertView.findViewById(R.id.booleanSwitch);
			}
			convertView.setTag(holder);
			aView = convertView;
		}
		
		aView = convertView;
		final BooleanViewHolder tempHolder = holder;
		
		boolHolder = tempHolder;
		
		//Remove any existing listeners to prevent recycling issues.
		holder.optionGroup.setOnCheckedChangeListener(null);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			holder.icsSwitch.setOnCheckedChangeListener(null);
		}
		
		// The checked state below is set while no listeners are attached, so restoring the stored
		// value neither writes it back to CalcService nor opens the confirmation dialog.
		holder.label.setText(getLabel());
		holder.icon.setImageBitmap(getIcon());
		
		String value = getFieldValue();
		// An empty hope field defaults to true, in the service and in this row.
		if(this.binding == ICalcService.FieldId.QUALIFY_FOR_HOPE && "".equals(value))
		{
			CalcService.Instance().setField(ICalcService.FieldId.QUALIFY_FOR_HOPE, "true");
			value = "true";
		}
		Log.i("TaxCaster", this.binding.getUri() + " is " + Boolean.parseBoolean(value));
	
		// Only the text "true", in any letter case, checks Yes; null, empty or any other text
		// checks No.
		if(value != null && Boolean.parseBoolean(value))
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				holder.icsSwitch.setChecked(true);
			}
			holder.yesOption.setChecked(true);
		}
		else
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				holder.icsSwitch.setChecked(false);
			}
			holder.noOption.setChecked(true);
		}

		
		// Copied into a final local so the anonymous switch listener can read it.
		final ICalcService.FieldId binding = getBinding();
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			 // The switch does not write the field itself: checking a radio button fires the
			 // group's BooleanChangeListener attached below, which stores the value. On API 14 and
			 // later that listener never shows the dialog, so this one does.
			 holder.icsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					if(isChecked)
					{
						tempHolder.yesOption.setChecked(true);
						// An empty FS_Married field is read as "false", so an unanswered marital
						// status counts as not married.
						String married = "".equals(CalcService.Instance().getField(ICalcService.FieldId.valueOf("FS_Married"))) ? "false" : CalcService.Instance().getField(ICalcService.FieldId.valueOf("FS_Married"));
						if (binding.name().equals("FS_HeadOfHousehold") && isChecked && married.equals("false"))
						{
							//Show dialog
							Activity activity = (Activity) con;
							
							
							AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(activity);
		
			
							dlgAlert.setMessage("Only answer yes if you were not married and " +
					 				"maintained a household for your dependents in 2014.");
							dlgAlert.setTitle("Are you sure you want to claim Head of Household?");
							dlgAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Yes only reasserts the checked state already set above.
									if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
									{
										tempHolder.icsSwitch.setChecked(true);
									}
									tempHolder.yesOption.setChecked(true);
									
								}
							});
							dlgAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// No unchecks the switch and selects No, which fires the group
									// listener and stores "false".
									if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
									{
										tempHolder.icsSwitch.setChecked(false);
									}
									tempHolder.noOption.setChecked(true);
									
								}
							});
							dlgAlert.setCancelable(true);
							 
							dlgAlert.create().show();
						}
					}
					else
					{
						tempHolder.noOption.setChecked(true);
					}
					
				}
			});
		}
		// A new listener on every bind carries this item's binding, so a recycled view writes to
		// the field of the row it now shows.
		BooleanChangeListener listener = new BooleanChangeListener(getBinding());
		holder.optionGroup.setOnCheckedChangeListener(listener);
		holder.booleanContainer.setOnClickListener(bindClickListener(context));
		return convertView;
	}

	/**
	 * Tapping the row container opens BooleanActivity, passing the label, the three help strings
	 * and the binding enum as extras.
	 */
	View.OnClickListener bindClickListener(final Context context)
	{
		
		return new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(context, BooleanActivity.class);
				intent.putExtra("label", getLabel());
				intent.putExtra("helpHint", getHelpHint());
				intent.putExtra("helpText", getHelpText());
				intent.putExtra("helpTitle", getHelpTitle());
				intent.putExtra("binding", getBinding());
				context.startActivity(intent);
				
				
			}
		};
	}

	static class BooleanViewHolder
	{
		TextView label;
		ImageView icon;
		RadioButton yesOption;
		RadioButton noOption;
		RadioGroup optionGroup;
		LinearLayout booleanContainer;
		Switch icsSwitch;
	}
	
	/**
	 * Writes the radio choice to the bound field as "true" or "false"; does nothing when the row
	 * has no binding.
	 */
	static class BooleanChangeListener implements RadioGroup.OnCheckedChangeListener 
	{
		boolean b;
		
		public BooleanChangeListener(ICalcService.FieldId binding) 
		{
			this.binding = binding;
		}

		ICalcService.FieldId binding;
		
		@Override
		public void onCheckedChanged(final RadioGroup group, final int checkedId) 
		{
			if(binding != null)
			{
				final boolean yesSelected;
				// Any checked id other than the Yes button, including -1 when the group is
				// cleared, counts as No.
				if(checkedId == R.id.yesOption)
				{
					yesSelected = true;
				}
				else
				{
					yesSelected = false;
				}
				
				
				String married = "".equals(CalcService.Instance().getField(ICalcService.FieldId.valueOf("FS_Married"))) ? "false" : CalcService.Instance().getField(ICalcService.FieldId.valueOf("FS_Married"));
				// The dialog path runs only below API 14, where no switch exists; on newer devices
				// the switch listener shows its own dialog and this branch writes at once.
				if (binding.name().equals("FS_HeadOfHousehold") && yesSelected && married.equals("false") && Build.VERSION.SDK_INT < 14)
				{
					//Show dialog
					Activity activity = (Activity) con;
					AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(activity);
					
					dlgAlert.setMessage("Only answer yes if you were not married and " +
			 				"maintained a household for your dependents in 2014.");
					dlgAlert.setTitle("Are you sure you want to claim Head of Household?");
					// The value is written only when OK is pressed; cancelling the dialog selects
					// No again, so the screen and the service agree.
					dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int id) {
							CalcService.Instance().setField(binding, Boolean.toString(yesSelected));
						}
					});
					dlgAlert.setCancelable(true);
					dlgAlert.setOnCancelListener(dialog -> group.check(R.id.noOption));
					dlgAlert.create().show();
				}
				else
				{
					CalcService.Instance().setField(binding, Boolean.toString(yesSelected));
				}
			}
		}
	}
	
	/**
	 * Returns the holder only when the view's tag is a BooleanViewHolder, otherwise null.
	 */
	public static BooleanViewHolder getViewHolder(View convertView)
	{
		BooleanViewHolder holder = null;
		
		if(convertView != null)
		{
			Object viewHolder = convertView.getTag();
			
			if(viewHolder instanceof BooleanViewHolder)
			{
				holder = (BooleanViewHolder)convertView.getTag();
			}
		}
		
		return holder;
	}
}
