package com.intuit.mobile.taxcaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService;
import com.intuit.mobile.taxcaster.util.Log;

import java.text.MessageFormat;

/*
 * RefundLabel widget
 * 
 * Widget for showing a real time indication of refund or balance due, based
 * on a user entering misc information on the form
 * 
 * Shows the amount as dollar text, animating between old and new values
 * (see onDraw method)
 * 
 */
public class RefundLabel extends TextView implements Animation.AnimationListener {

	private long myRefund;
    private String defRefundLabel; 
    private String defAmtDueLabel; 
    
    private PropertyAnimation refundAnimation = null;
	


    private static final String TAG = "RefundLabel";
    
    private void changeLabelColor(long amt)
    {
    	if(amt >= 0)
    	{
    		setTextColor(Color.GREEN);
    	
    	}else
    	{
    		setTextColor( getResources().getColor(R.color.ttRed));
    	}
    }
    
	
    private void initRefund()
    {
    	defRefundLabel = getResources().getString(R.string.defAmountRefund);
    	defAmtDueLabel = getResources().getString(R.string.defAmountOwe);
    	
    	String strBalDue = CalcService.Instance().getField(ICalcService.FieldId.BALANCE_DUE);
    	// A parse failure leaves the refund at 0.
    	myRefund = ParseRefundValue(strBalDue);
    }
	
	
	private long ParseRefundValue(String strBalDue)
	{
		long result = 0;
		try
		{
			
			double balDue = Double.parseDouble(strBalDue);			
			// A balance due is stored negated, so a refund is positive; 123.6 owed becomes -124.
			result = -Math.round(balDue);
		}
		catch(NumberFormatException exc)
		{
			// Track Error
			DataCapture.trackError("NumberFormatException");
			if (CalcService.SHOW_LOGS) {			
				Log.d(TAG, "RefundMeter.setBalDue(); " + exc.toString());				
			}
		}
		catch(Exception exc)
		{
			// Track Error
			DataCapture.trackError("Exception");
			if (CalcService.SHOW_LOGS) {			
				Log.d(TAG, exc.toString());
			}
		}
		
		return result;
	}
	
	
	
   public void setBalDue(String strBalDue, Boolean animate)
   {    	   
    	try
    	{
    		// ParseRefundValue catches NumberFormatException itself, so the catch below never runs
    		// and bad input becomes 0.
    		long refund = ParseRefundValue(strBalDue);
    
        	if (myRefund != refund) {
	            if ( animate ) {
	           		// Without animation, myRefund changes but nothing here calls invalidate, so
	           		// the text updates only on the next redraw.
	           		createAnimation(myRefund, refund);
	            }
	            myRefund = refund;
    		}
    	}
    	catch(NumberFormatException exc)
    	{
    		// Track Error
    		DataCapture.trackError("NumberFormatException");
			if (CalcService.SHOW_LOGS) {			
				Log.d(TAG, "RefundLabel.setBaldue(); " + exc.toString());	
			}
    	}

    }
    

	
	public void setRefundText(long refund)
	{
		StringBuilder refText = new StringBuilder("$");	
		// MessageFormat uses locale grouping, so 12345 shows as "$12,345", and a negative amount
		// shows as "$-124".
		String stringRefund = MessageFormat.format("{0}", refund);
		setText( refText.append(stringRefund));
	}
	
	/**
	 * This method creates an animation for the value of the RefundLabel.
	 * If the user does not want to see the animation, then this method does not
	 * get called.
	 */
    public void createAnimation(long oldRefund, long newRefund) {
    	refundAnimation = new PropertyAnimation(oldRefund, newRefund);
        refundAnimation.setDuration(1000);
        refundAnimation.setAnimationListener(this);
        refundAnimation.setInterpolator(new DecelerateInterpolator());
        setAnimation(refundAnimation);
        refundAnimation.startNow();
    }
    

    
    /*
     * Give an indication that the refund label animation has just
     * started
     */
    public void onAnimationStart(Animation anim) {
       	if (CalcService.SHOW_LOGS) {			
    		Log.d(TAG, "RefundMeter: animation start"); 
    	}
    }

    /*
     * Give an indication that the refund label animation has ended
     */
    public void onAnimationEnd(Animation anim) {
        if (CalcService.SHOW_LOGS) {			
        	Log.d(TAG, "RefundMeter: animation end"); 
        }
        
        if(refundAnimation != null)
        	refundAnimation = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
     */
    public void onAnimationRepeat(Animation anim) {

    }

    /**
     * @param context the instance of the application that is using the RefundLabel.
     */
    public RefundLabel(Context context) {
        super(context);
        initRefund();
        setFontStyle(context);
    }

    
    private void setFontStyle(Context context) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "AvenirLTPro-Light.ttf");
        this.setTypeface(tf);
	}

    public RefundLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRefund();
        setFontStyle(context);
    }

    public RefundLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRefund();
        setFontStyle(context);
    }


    
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The text is reset on every draw from the animated value or the stored one.
        long currentRefund = myRefund;
        if (refundAnimation != null) {
            currentRefund = refundAnimation.getCurrentPropertyValue();
        }
        setRefundText(currentRefund);
        super.onDraw(canvas);
    }

}
