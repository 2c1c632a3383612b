/*
 * Draws an upper half-ring centred on the midpoint of the view's bottom edge: the right quarter in
 * the second colour and the left quarter in the first. Colours and stroke width are read from
 * styled attributes only in the two-argument constructor. The other constructors leave them at 0,
 * which means transparent colours and, for Paint, a hairline stroke.
 */
package com.intuit.mobile.taxcaster.base.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.intuit.mobile.taxcaster.R;

public class TwoColorSemiCircleViews extends View {

    int mStrokeWidth;
    int mFirstHalfColor;
    int mSecondHalfColor;

    public TwoColorSemiCircleViews(Context context) {
        super(context);
    }

    public TwoColorSemiCircleViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoColorSemiCircleViews, 0, 0);
        // The indices follow the attribute order of R.styleable.TwoColorSemiCircleViews, with
        // defaults white, black and 30 pixels. The TypedArray must be recycled after reading.
        mFirstHalfColor = a.getColor(0, Color.WHITE);
        mSecondHalfColor = a.getColor(1, Color.BLACK);
        mStrokeWidth = a.getDimensionPixelSize(2,30);
        a.recycle();
    }

    public TwoColorSemiCircleViews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float radius;
        if (w > h) {
            radius = ((float) (h - mStrokeWidth));
        } else {
            // In a view that is not wider than it is tall, the full width less the stroke is used;
            // for w = 300 and h = 100, the height branch instead gives a radius of 70.
            radius = ((float) (w - mStrokeWidth));
        }

        Paint paint = new Paint();
        int color = mSecondHalfColor;

        paint.setColor(color);
        RectF r = new RectF();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mStrokeWidth);
        float leftPoint = w / 2 - radius;
        float rightPoint = w / 2 + radius;
        float topPoint = h - radius;
        float bottomPoint = h + radius;

        r.set(leftPoint, topPoint, rightPoint, bottomPoint);
        // From three o'clock, a -90 sweep runs counter-clockwise up to twelve o'clock, drawing the
        // top-right quarter.
        canvas.drawArc(r,0,- 90,false,paint);

        color = mFirstHalfColor;
        paint.setColor(color);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL);

        r = new RectF();

        // These stroke settings replace the FILL style and width 5 set just above, so the second
        // arc has the same width as the first.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mStrokeWidth);

        r.set(leftPoint, topPoint, rightPoint, bottomPoint);
        // From twelve o'clock, a -180 sweep runs through nine o'clock to six. The centre lies on
        // the bottom edge, so only the top-left quarter falls inside the view.
        canvas.drawArc(r,-90,- 180,false,paint);
    }
}
