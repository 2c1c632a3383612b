package com.intuit.mobile.taxcaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A radio button for segmented control. 
 *
 */
public class SegmentedControlButton extends RadioButton {

	/**
	 * Trims this many pixels from the top and bottom of the drawn background, and is added to the
	 * text baseline in onDraw.
	 */
	private static final int HEIGHT_OFFSET = 5;
	private float textX;
	/**
	 * Kept so onDraw can load the font from this context's assets.
	 */
	private Context context;

	public SegmentedControlButton(Context context) {
		super(context);
		this.context = context;
	}

	public SegmentedControlButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SegmentedControlButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
	}

	/**
	 * Draws the background and label itself; the label is centred horizontally at textX, which
	 * onSizeChanged sets.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		//the text view will be the radio button text which is the value 
		//of the radiobutton.
		String text = getText().toString();
		Paint mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);

		// Measured before setTextSize, so this is the width of "x" at the paint's default size,
		// not at the button's text size.
		float currentHeight = mTextPaint.measureText("x");
	
		mTextPaint.setTextSize(getTextSize());
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// The font is loaded from assets on every draw; the asset must exist under this exact
		// name.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "AvenirLTPro-Light.ttf");
		mTextPaint.setTypeface(tf);
		//get the button rectangle
		Rect tempRect = new Rect(0,HEIGHT_OFFSET, getWidth() - 1,
				getHeight() - HEIGHT_OFFSET);
		//if checked, YES gets a blue background and NO a gray one
		if (isChecked()) {
			//this button is for YES
			if (text.equals("YES")) {
				// Both gradient stops are the same colour, so this fills a flat colour; the NO and
				// unchecked branches work the same way.
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFF1D90C2,
		                0xFF1D90C2});
				gd.setBounds(tempRect);
				gd.draw(canvas);	
				mTextPaint.setColor(Color.WHITE);
			}
			//this button is for NO
			else if (text.equals("NO")) {
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFFA6A6A6,
		                0xFFA6A6A6});
				gd.setBounds(tempRect);
				gd.draw(canvas);	
				mTextPaint.setColor(Color.WHITE);
			}
			//any other button
			else {
				// Checked buttons whose label is neither "YES" nor "NO" get coloured text and no
				// background.
				mTextPaint.setColor(Color.parseColor("#007ac9"));
			}
		} 
		else {
			//this button is for YES or NO
			if (text.equals("YES") || text.equals("NO")) {
				// Unchecked YES or NO buttons keep the paint's default colour for their text.
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFFE4E6E7,
		                0xFFE4E6E7});
				gd.setBounds(tempRect);
				gd.draw(canvas);				
			} else {
				mTextPaint.setColor(Color.WHITE);
			}
		}

		float Xpos = 0;
		// Baseline = half the height + measured "x" width + offset; for a 60 px button and an 8 px
		// "x", that is 30 + 8 + 5 = 43.
		float Ypos = getHeight()/2+currentHeight+HEIGHT_OFFSET;
		
		canvas.drawText(text, this.textX+Xpos, Ypos, mTextPaint);
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Half the new width, used as the centre x because the paint is centre-aligned; for w =
		// 200, textX is 100.
		this.textX = w * 0.5f;
	}
}
