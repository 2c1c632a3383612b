package com.intuit.mobile.taxcaster.base.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shows a one-character icon, such as the help mark of a details row.
 */
public class IntuitIconTextView extends AppCompatTextView {

    /**
     * Only the XML-inflation constructor exists, so the view is built from layouts.
     */
    public IntuitIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
