package com.intuit.mobile.taxcaster.base.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The gauge needle: a line from the centre of the bottom edge, turned by the given degrees
 * (0 straight up, negative towards the due side on the left, positive towards the refund side).
 */
public class IndicatorViews extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDegree;

    public IndicatorViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setDegree(float degree) {
        mDegree = degree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight();
        // 80% of the shorter of half-width and height, so the needle fits turned flat; e.g.
        // 400x150 gives 120.
        float length = Math.min(cx, cy) * 0.8f;
        // At least 4 pixels; e.g. length 120 gives 10.
        mPaint.setStrokeWidth(Math.max(4f, length / 12f));
        canvas.save();
        // Positive degrees turn clockwise about the bottom centre.
        canvas.rotate(mDegree, cx, cy);
        canvas.drawLine(cx, cy, cx, cy - length, mPaint);
        // Restored before the hub is drawn, so later drawing is not rotated.
        canvas.restore();
        canvas.drawCircle(cx, cy, mPaint.getStrokeWidth() * 1.5f, mPaint);
    }
}
