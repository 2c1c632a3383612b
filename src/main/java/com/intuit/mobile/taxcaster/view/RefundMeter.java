/*
 * Draws a gauge needle over the view's image, rotated by an angle that grows with the current
 * refund amount. The amount is read from the calculator's balance-due field at construction, and
 * later from setBalDue. A balance due is negated, so a refund turns the needle one way and an
 * amount owed turns it the other way. When setBalDue asks for animation, a one-second
 * PropertyAnimation supplies in-between amounts. onDraw turns these into angles until
 * onAnimationEnd clears the animation.
 */
package com.intuit.mobile.taxcaster.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.intuit.mobile.analytics.datacapture.DataCapture;
import com.intuit.mobile.taxcaster.R;
import com.intuit.mobile.taxcaster.calc.CalcService;
import com.intuit.mobile.taxcaster.calc.ICalcService;
import com.intuit.mobile.taxcaster.util.Log;

/*
 * RefundMeter widget
 * 
 * Widget for showing a real time indication of refund or balance due, based
 * on a user entering misc information on the form
 * 
 * Includes methods for animated repaint and drawing the rotated needle
 * onto the canvas (see onDraw method)
 * 
 */
public class RefundMeter extends ImageView implements Animation.AnimationListener {

    /**
     * Refund amount at which the needle would reach 90 degrees; getRotationalRefund stops it at 80
     * degrees before that point.
     */
    private long maxRefund = 5500;

	/**
	 * Refund in whole dollars: positive for a refund, negative for an amount owed. It holds the
	 * latest target even while an animation is running.
	 */
	private long myRefund;
	/**
	 * Kept from the constructor so onDraw can pass it to getSizeName.
	 */
	public Context context;
    private PropertyAnimation refundAnimation = null;

    private static final String TAG = "RefundMeter";
	
    /**
     * Starts the needle at the calculator's current value, so the first draw needs no setBalDue
     * call.
     */
    private void initRefund()
    {
    	String strBalDue = CalcService.Instance().getField(ICalcService.FieldId.BALANCE_DUE);
    	myRefund = ParseRefundValue(strBalDue);
    }
	
	
	private long ParseRefundValue(String strBalDue)
	{
		long result = 0;
		try
		{
			
			double balDue = Double.parseDouble(strBalDue);			
			// Negating turns a balance due into a signed refund: "1234.56" gives -1235, and
			// "-300.4" gives 300.
			result = -Math.round(balDue);
		}
		catch(NumberFormatException exc)
		{
			// Track Error
			DataCapture.trackError("NumberFormatException");
			if (CalcService.SHOW_LOGS) {			
				Log.d(TAG, exc.toString());				
			}
		}
		
		// Text that is not a number is tracked as an error and reads as 0, which gives a rotation
		// of 0 degrees.
		return result;
	}
	
	

	
   public void setBalDue(String strBalDue, Boolean animate)
   { 
    	try
    	{
    		long refund = ParseRefundValue(strBalDue);
    
        	// An unchanged value does nothing, so repeated calls with the same amount neither
        	// restart the animation nor redraw.
        	if (myRefund != refund) {
	            if ( animate ) {
	           		// The animation starts from the old value, so it must be created before
	           		// myRefund is overwritten.
	           		createAnimation(myRefund, refund);
	            }
	            myRefund = refund;
	            // Needed in both cases; without animation, this is what makes the needle jump to
	            // the new angle.
	            invalidate();
    		}
    	}
    	catch(NumberFormatException exc)
    	{
    		// Track Error
    		DataCapture.trackError("NumberFormatException");
			if (CalcService.SHOW_LOGS) {			
				Log.d(TAG, "RefundMeter.setBalDue(); " + exc.toString());	
			}
    	}
    	catch(Exception exc) {
    		// Track Error
    		DataCapture.trackError("Exception");
    		if (CalcService.SHOW_LOGS) {
    			Log.d(TAG, "RefundMeter.setBalDue(); " + exc.toString());
    		}
    	}

    }
    
    private float getRotationalRefund(long refund) {
    	// Determine the rotation for the refund meter given the current refund amount.
    	// maxRefund is used as the maximum refund value.
    	float deg = 90.0f * (refund / (float)maxRefund);
    	// Worked example: 2750 gives 90 * 0.5 = 45 degrees; 5000 gives about 81.8 and is held at
    	// 80; -1000 gives about -16.4.
    	if (deg > 80.0f) {
    		deg = 80.0f;
    	} 
    	if (deg < -80.0f) {
    		deg = -80.0f;
    	}
    	return deg;
    }
	
	/**
	 * This method creates an animation for the foreground of the RefundMeter.
	 * If the user does not want to see the animation, then this method does not
	 * get called.
	 */
    public void createAnimation(long oldRefund, long newRefund) {
    	// No interpolator is set here, so the in-between amounts follow the default Animation
    	// interpolator.
    	refundAnimation = new PropertyAnimation(oldRefund, newRefund);
        refundAnimation.setDuration(1000);
        refundAnimation.setAnimationListener(this);
        setAnimation(refundAnimation);
        refundAnimation.startNow();
    }
    

    
    /*
     * Give an indication that the refund meter animation has just
     * started
     */
    public void onAnimationStart(Animation anim) {
       	if (CalcService.SHOW_LOGS) {			
    		Log.d(TAG, "RefundMeter: animation start"); 
    	}
    }

    /*
     * Give an indication that the refund meter animation has ended
     */
    public void onAnimationEnd(Animation anim) {
        if (CalcService.SHOW_LOGS) {			
        	Log.d(TAG, "RefundMeter: animation end"); 
        }
        // Clearing this makes onDraw fall back to myRefund, which already holds the final amount.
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
     * @param context the instance of the application that is using the RefundMeter.
     */
    public RefundMeter(Context context) {
        super(context);
        this.context = context;
        initRefund();
    }

    public RefundMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initRefund();
    }

    public RefundMeter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initRefund();
    }

    public String getSizeName(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;

        // The mask keeps only the screen-size bits of the layout flags, so the switch can match
        // them against the size constants.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        String sizeName;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                sizeName = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                sizeName = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                sizeName = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                sizeName = "xlarge";
                break;
            default:
                sizeName = "undefined";
        }
        return sizeName;
    }
    
    
    protected double getDeviceSizeInInches()
    {
        DisplayMetrics dm = new DisplayMetrics();
        
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        

        windowManager.getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
    	return Math.sqrt(x+y);
    }
    
    public String getScreenDensity() {
        // Densities other than the four listed return an empty string.
        int density = getResources().getDisplayMetrics().densityDpi;
        String s = new String("");
        switch (density) {
        case DisplayMetrics.DENSITY_LOW:
              s = "LOW-DENSITY";
              break;

        case DisplayMetrics.DENSITY_MEDIUM:
              s =  "MEDIUM-DENSITY";
              break;

        case DisplayMetrics.DENSITY_HIGH:
              s =  "HIGH-DENSITY";
              break;

        case DisplayMetrics.DENSITY_XHIGH:
              s =  "XHIGH-DENSITY";
              break;

        }
        return s;
    }

    
    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the needle is painted on top of it.
        super.onDraw(canvas);

        Bitmap needle = BitmapFactory.decodeResource(getResources(), R.drawable.tempo_needle);
        // Centres the needle horizontally in the view.
        int offSetX = (getWidth() / 2) - (needle.getWidth() / 2);
        int offSetY = 0;

        if(getSizeName(context).equals("xlarge")) {
          if(getScreenDensity().equals("XHIGH-DENSITY")) {
            offSetY = 70;
          } else if(getScreenDensity().equals("HIGH-DENSITY")) {
            offSetY = 70;
          } else if(getScreenDensity().equals("MEDIUM-DENSITY")) {
            offSetY = 70;
          }
        } else if(getSizeName(context).equals("large")) {
          if(getScreenDensity().equals("XHIGH-DENSITY")) {
            offSetY = 71;
          } else if(getScreenDensity().equals("HIGH-DENSITY")) {
            offSetY = 71;
          } else if(getScreenDensity().equals("MEDIUM-DENSITY")) {
            offSetY = 70;
          }
        } else if(getSizeName(context).equals("normal")) {
          if(getScreenDensity().equals("XHIGH-DENSITY")) {
            offSetY = 36;
          } else if(getScreenDensity().equals("HIGH-DENSITY")) {
            offSetY = 36;
          } else if(getScreenDensity().equals("MEDIUM-DENSITY")) {
            offSetY = 52;
          }
        }
        offSetY = 23;

        // During an animation the in-between amount is drawn; otherwise the stored target is
        // drawn.
        long displayRefund = myRefund; 
        if (refundAnimation != null) {
            displayRefund = refundAnimation.getCurrentPropertyValue();
        }
        // The rotation pivots on the bottom centre of the view, so the needle swings about that
        // point; positive angles turn clockwise on an Android canvas.
        canvas.rotate(getRotationalRefund(displayRefund),getWidth() / 2,getHeight());
        canvas.drawBitmap(needle,offSetX,offSetY,null);
    }
    
}
