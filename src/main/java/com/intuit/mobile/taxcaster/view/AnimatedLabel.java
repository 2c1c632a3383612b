/*
 * Shows a number between a prefix and a suffix text, and animates it from a start value to an end
 * value over one second with a bouncing curve. animateValue stores the texts and the target, then
 * starts a PropertyAnimation. Each onDraw reads the animation's current value and rewrites the
 * text. onAnimationEnd drops the animation and writes the exact end value.
 */
package com.intuit.mobile.taxcaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import java.text.NumberFormat;

/*
 * Label for an amount / value of some sort, shown between a pre- and
 * post-text.  The label will animate from a start to an end value
 * 
 */
public class AnimatedLabel extends TextView implements Animation.AnimationListener {
	
	/**
	 * Non-null only while an animation runs; onDraw checks it to decide whether to rewrite the
	 * text.
	 */
	private PropertyAnimation valueAnimation = null;
	private String myPreText = "";
	private String myPostText = "";
	/**
	 * Kept so the end callback can show the exact target, since the last interpolated frame may
	 * not land on it.
	 */
	private long finalValue = 0;
	

        public AnimatedLabel(Context context) {
            super(context);
        }

        public AnimatedLabel(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public AnimatedLabel(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
        

        
        private void createAnimation(long startValue, long endValue) {
        	valueAnimation = new PropertyAnimation(startValue, endValue);
            valueAnimation.setDuration(1000);
            valueAnimation.setAnimationListener(this);
            valueAnimation.setInterpolator(new BounceInterpolator());
            
            setAnimation(valueAnimation);
            valueAnimation.startNow();
        }    	
    	
        public void onAnimationEnd(Animation anim) {
        	valueAnimation = null;
        	setAnimatedText(finalValue);
        }
        
        public void onAnimationRepeat(Animation anim) {
        	
        }

        public void onAnimationStart(Animation anim) {
        }        
		
        
		/**
		 * The texts must be stored before the animation starts, because every frame's text is
		 * built from them. For example, animateValue(0, 1500, "$", "") passes through values up to
		 * 1500 and ends on "$1,500" in a locale with comma grouping.
		 */
		public void animateValue(long startValue, long endValue, String preText, String postText) {
			
			myPreText = preText;
			myPostText = postText;
			finalValue = endValue;
			
			createAnimation(startValue, endValue);				
			invalidate();
		}
		
	    private void setAnimatedText(long currentValue) {
            NumberFormat nf = NumberFormat.getNumberInstance();
	        // Uses the default locale's number grouping, so 1234567 shows as 1,234,567 in a US
	        // locale.
	        setText( myPreText + nf.format(currentValue) + myPostText);
	    }	

        
        @Override
        protected synchronized void onDraw(Canvas canvas) {

        	// When no animation runs, the text is left as last set, so drawing does not reset it.
        	if(valueAnimation != null) {
        		long currentValue = valueAnimation.getCurrentPropertyValue();
        		setAnimatedText(currentValue);
        	}
        	super.onDraw(canvas);
        } 
        

}
