/*
 * Draws the upper half of a black ring centred on the midpoint of the view's bottom edge, sized to
 * the largest radius the view allows.
 */
package com.intuit.mobile.taxcaster.base.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SemiCircleViews extends View {

    /**
     * Stroke width in pixels. It is also taken off the radius, so the outer half of the stroke,
     * which is centred on the arc, stays inside the view.
     */
    int strokeWidth = 30;

    public SemiCircleViews(Context context) {
        super(context);
    }

    public SemiCircleViews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SemiCircleViews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float radius;
        // The radius is the height, or half the width in a view that is not wide, less the stroke
        // width, so the ring is as large as the view allows.
        if (w > h) {
            radius = ((float) (h - strokeWidth));
        } else {
            radius = ((float) (w / 2 - strokeWidth));
        }

        // The FILL style and width 5 are overwritten below before drawing, so only the stroke
        // settings affect the arc.
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL);

        RectF r = new RectF();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // The bounding square is centred at (w/2, h). For example, w = 400 and h = 150 give radius
        // 120 and the rectangle 80,30 to 320,270, whose lower half falls outside the view.
        float leftPoint = w / 2 - radius;
        float rightPoint = w / 2 + radius;
        float topPoint = h - radius;
        float bottomPoint = h + radius;

        r.set(leftPoint, topPoint, rightPoint, bottomPoint);
        // Starting at 0 degrees (three o'clock), a -180 sweep runs counter-clockwise over the top
        // to nine o'clock.
        canvas.drawArc(r,0,-180,false,paint);

    }
}
