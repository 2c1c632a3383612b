package com.intuit.mobile.taxcaster.base.menu.screen.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.intuit.mobile.taxcaster.R;

/**
 * ScreenMenuItem maintains all the Screen Menu item data and also provide View for that item and its click functionality
 *
 */
public class ScreenMenuItem {

    /** String text of item */
    String mText;
    /**  String screenIdentifier, ScreenId associated with the item */
    String mScreenIdentifier;
    /**  View for the mItem */
    View mView;
    /** boolean isSelected indicates if the item is selected or not */

    boolean isSelected;

    /**  OnClickListener of the Item */
    OnClickListener mOnClickListener;

    /**
     * Constructor ScreenMenuItem() for item object
     */
    public ScreenMenuItem(String text, String screenId) {
        this.mText = text;
        this.mScreenIdentifier = screenId;
    }

    /**
     * Method setSelected() to switch the selection status
     */
    public void setSelected(boolean isSelected) {
        // Only stores the flag; nothing in this class redraws the view when it changes.
        this.isSelected = isSelected;
    }

    /**
     * Method setText() to set text
     */
    public void setText(String text) {
        // The new text reaches the view only on the next getView() call.
        mText = text;
    }

    /**
     * Method getView() to generate the view of ScreenMenuItem
     *
     * @return View
     */
    public View getView(Context context, LayoutInflater inflater) {

        // The inflated view is cached, so repeated calls reuse one view and only refresh its title
        // text.
        if(mView == null) {

            // Inflated with a null parent, so the caller decides where the view is attached and
            // its layout params are applied then.
            mView = inflater.inflate(R.layout.screen_menu, null);
        }

        if (mView != null) {
            TextView title = mView.findViewById(R.id.title);
            title.setText(mText);
        }

        return mView;
    }

    /**
     * Method setOnClickListener() sets the OnClickListener
     *
     * @param onClickListener
     */
    public void setOnClickListener(OnClickListener onClickListener) {

        mOnClickListener = onClickListener;
    }

    /**
     * Method onItemClick() implements the OnClickListener
     */
    public void onItemClick() {

        // Throws NullPointerException if setOnClickListener() was never called before a click.
        mOnClickListener.onClick();
    }

    /**
     * Method getText() gets Text of Item
     *
     * @return String object
     */
    public String getText() {

        return mText;
    }

    /**
     * Method getScreenIdentifier() gets ScreenIdentifier
     *
     * @return String object
     */

    public String getScreenIdentifier() {

        return mScreenIdentifier;
    }

    /**
     * Interface OnClickListener for ClickListener
     */
    public interface OnClickListener {

        public void onClick();
    }

}
