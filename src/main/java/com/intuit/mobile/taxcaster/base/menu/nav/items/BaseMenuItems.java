/*
 * Common base for navigation menu rows. Each row holds an id and an enabled flag fixed at
 * construction, plus a click listener. Subclasses supply the row view and its MenuItemType. The
 * list owner calls onItemClick, which forwards to whichever listener was set last.
 */
package com.intuit.mobile.taxcaster.base.menu.nav.items;

import android.view.LayoutInflater;
import android.view.View;

/**
 * This is the base class used by all the menu items listed in menu items list.
 */
public abstract class BaseMenuItems {

    public enum MenuItemType {
        HEADER,
        SUB_HEADER,
        IN_APP_ITEM,
        IN_APP_ITEM_WITHOUT_ICON,
        APP_LINK,
        SEPARATOR
    }

    public interface OnClickListener {
        void onClick();
    }

    int mId;
    boolean mEnable;
    OnClickListener mOnClickListener;

    public BaseMenuItems(int id, boolean isEnabled) {
        mId = id;
        mEnable = isEnabled;
    }

    public int getId() {
        return mId;
    }

    public boolean isEnabled() {
        return mEnable;
    }

    abstract public View getView(LayoutInflater inflater);

    abstract public MenuItemType getMenuItemType();

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * A listener must be set before this runs, because it is invoked without a null check.
     */
    public void onItemClick() {
        // call the onClickListener
        mOnClickListener.onClick();
    }
}
