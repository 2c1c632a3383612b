/*
 * Navigation row whose icon is a text string rather than an image. getView inflates the layout
 * once and reuses it. On every call it writes the title and the icon text into their two text
 * views, so setter changes take effect on the next getView.
 */
package com.intuit.mobile.taxcaster.base.menu.nav.items;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.intuit.mobile.taxcaster.R;

/**
 * This is the inAppMenuItem, this is one of the menu item listed in menu items list.
 */
public class InAppMenuItem extends BaseMenuItems {

    View mView;
    String text;
    String iconText;

    public InAppMenuItem(int id, boolean isEnabled) {
        super(id, isEnabled);
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Sets the string shown in the icon's text view; it takes text, not a resource id.
     */
    public void setIconText(String iconText) {
        this.iconText = iconText;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.nav_menu_inapp_items, null);
        }

        if (mView != null) {
            TextView titleTextView = mView.findViewById(R.id.itemTitleText);
            titleTextView.setText(text);
            TextView iconTextView = mView.findViewById(R.id.itemIconText);
            iconTextView.setText(iconText);

        }
        return mView;
    }

    @Override
    public MenuItemType getMenuItemType() {
        return MenuItemType.IN_APP_ITEM;
    }

}
