package com.intuit.mobile.taxcaster.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation class that can be used to move a {@link RefundMeter} to a desired
 * position.
 *
 */
public class PropertyAnimation extends Animation {

    private long myFrom;
    private long myDelta;
    private long myStartTime = 0;
    private long myCurrentTime = 0;

    /**
     * @param from the initial value for the RefundMeter
     * @param to the value that you want the RefundMeter
     */
    public PropertyAnimation(long from, long to) {
        myFrom = from;
        // myDelta is signed to - from; for example from 100 to 40 gives -60.
        myDelta = Math.abs(from - to);
        if (to < from) {
            myDelta = -myDelta;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.animation.Animation#getTransformation(long,
     *      android.view.animation.Transformation)
     */
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        myCurrentTime = currentTime;
        // The first frame's time is the start reference, so the value begins at myFrom no matter
        // when startNow was called.
        if (myStartTime == 0) {
            myStartTime = currentTime;
        }
        return super.getTransformation(currentTime, outTransformation);
    }

    public long getCurrentPropertyValue() {
        float currentTime = myCurrentTime - myStartTime;
        // dt is not clamped, so after the duration the interpolator gets values above 1.
        float dt = currentTime / getDuration();
        float dvdt = getInterpolator().getInterpolation(dt);
        // Example: from 0, delta 1000, interpolation 0.5 gives 500.
        return (long)(myFrom + (myDelta * dvdt));
    }
}
