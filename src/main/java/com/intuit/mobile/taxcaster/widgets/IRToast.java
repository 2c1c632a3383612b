package com.intuit.mobile.taxcaster.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.intuit.mobile.taxcaster.R;

/**
 * A class which shows a visor on the screen.
 * 
 *
 */
public class IRToast extends Toast {

	/**
	 * Error message.
	 */
	public static final int ErrorType = 2;
	/**
	 * Informative message.
	 */
	public static final int InfoType = 1;

	/**
	 * Creates an IRToast.
	 * The visor is located at the top of the screen.
	 * 
	 * @param context
	 *            The context to use
	 * @param message
	 *            The text to show.
	 */
	public IRToast(Context context, String message) {

		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so the toast owns this view through setView.
		View layout = inflater.inflate(R.layout.validation_dialog, null);
		TextView text = layout
				.findViewById(R.id.validationDialogText);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "AvenirLTPro-Light.ttf");
		text.setTypeface(tf);
		
		text.setText(message);

		setView(layout);
		setDuration(IRToast.LENGTH_LONG);
		// Runs after setView so gravity and text size apply to the inflated layout.
		setVisorOffSetAndFont(context, text);
	}

	/**
	 * Creates an IRToast of specific type.
	 *  
	 * @param context
	 *            The context to use.
	 * @param message
	 *            The text to show.
	 * @param visorType
	 *            The type of the visor.
	 */

	public IRToast(Context context, String message, int visorType) {

		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.validation_dialog, null);
		TextView text = layout
				.findViewById(R.id.validationDialogText);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "AvenirLTPro-Light.ttf");
		text.setTypeface(tf);
		
		text.setText(message);

		setView(layout);
		setDuration(IRToast.LENGTH_LONG);
		setVisorOffSetAndFont(context, text);

		// Only InfoType changes the background; ErrorType and any other value keep the colour from
		// the layout.
		switch (visorType) {
		case InfoType:
			// Assumes the root with this id is a RelativeLayout; any other type throws
			// ClassCastException.
			RelativeLayout ll = layout
					.findViewById(R.id.validationDialogRoot);
			ll.setBackgroundColor(context.getResources().getColor(
					R.color.title_bg_color));
			break;
		case ErrorType:
			break;

		}

	}

	/**
	 * Sets the offset and font for different resolutions.
	 *  
	 * @param context
	 *            The context to use.
	 * @param text
	 *            The text view for setting the font size.
	 */

	public void setVisorOffSetAndFont(Context context, TextView text) {

		// Never changed, so the visor always spans from the left edge.
		int xOffset = 0;
		int yOffset = 0;
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		// Offset and text size are chosen per exact density bucket; a density not listed here
		// falls to default.
		switch (dpi) {
		case DisplayMetrics.DENSITY_LOW: // 120
			yOffset = 35;
			text.setTextSize(9.0F);
			break;

		case DisplayMetrics.DENSITY_MEDIUM: // 160
			yOffset = 48;
			text.setTextSize(10.0F);
			break;
		case DisplayMetrics.DENSITY_TV: // 213
			yOffset = 75;
			text.setTextSize(10.0F);
			break;
		case DisplayMetrics.DENSITY_HIGH: // 240
			yOffset = 72;
			text.setTextSize(10.0F);
			break;

		case DisplayMetrics.DENSITY_XHIGH: // 320
			yOffset = 95;
			text.setTextSize(10.0F);
			break;
		// Returning skips setGravity, so the toast keeps its system position and the text keeps
		// its layout size.
		default:
			// other densities keep the default gravity
			return;
		}

		// FILL_HORIZONTAL stretches the visor across the screen width, pinned yOffset pixels below
		// the top.
		setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, xOffset, yOffset);

	}

	/**
	 * Sets the text for the visor message.
	 *  
	 * @param text
	 *            The text on the visor.
	 */
	@Override
	public void setText(CharSequence text) {
		// Looks up the label in the current view; if that id is missing, the call silently does
		// nothing.
		TextView tv = getView().findViewById(R.id.validationDialogText);

		if (tv != null) {
			tv.setText(text);
		}
	}

}
