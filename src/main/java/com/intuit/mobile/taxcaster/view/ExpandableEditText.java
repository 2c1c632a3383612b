/*
 * Grows or shrinks an edit field's height between 40 and 100 density-independent pixels over one
 * second with a bouncing curve. During the animation, each onDraw converts the current value to
 * pixels using the screen density and sets the height. When the animation ends, the height is set
 * once more from the stored target.
 */
package com.intuit.mobile.taxcaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.widget.EditText;

public class ExpandableEditText  extends EditText implements Animation.AnimationListener {

	private PropertyAnimation valueAnimation = null;
	/**
	 * Target height in dip; onAnimationEnd reads it to set the exact final size.
	 */
	private int finalValue;
	

        public ExpandableEditText(Context context) {
            super(context);
        }

        public ExpandableEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ExpandableEditText(Context context, AttributeSet attrs, int defStyle) {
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
        	
        	float density = (getContext().getResources().getDisplayMetrics().density);

        	// adjust the value for resolution
        	int h = (int) (finalValue * density);
        	// With density 2.0, a target of 100 dip gives a height of 200 pixels.
        	setHeight(h);
        }
        
        public void onAnimationRepeat(Animation anim) {
        	
        }

        public void onAnimationStart(Animation anim) {
        }        
		
        public void animateIn() {
        	finalValue = 100; // in DIP's
			createAnimation(40, finalValue);				
			invalidate();
		}
        
        public void animateOut() {
        	finalValue = 40;  // in DIP's
			createAnimation(100, finalValue);				
			invalidate();
		}
		
        
        @Override
        protected synchronized void onDraw(Canvas canvas) {

        	if(valueAnimation != null) {
        		float density = (getContext().getResources().getDisplayMetrics().density);
        		// The scaled value is cast to int, so fractions of a pixel are dropped; for
        		// example, 57 dip at density 1.5 gives 85 pixels.
        		int h = (int) (valueAnimation.getCurrentPropertyValue() * density);
        		setHeight(h);
        	}
        	super.onDraw(canvas);
        } 
        

}
