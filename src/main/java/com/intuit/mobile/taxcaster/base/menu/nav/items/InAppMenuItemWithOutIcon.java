/*
 * Text-only navigation row. getView inflates its layout on the first call and keeps it in mView.
 * Each call writes the current text into the link text view, so a later setText shows on the next
 * getView. It reports IN_APP_ITEM as its type.
 */
package com.intuit.mobile.taxcaster.base.menu.nav.items;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.intuit.mobile.taxcaster.R;

/**
 * This is the inAppMenuItemwithoutcon menu item, a menu item rendered as text without an icon.
 */
public class InAppMenuItemWithOutIcon extends BaseMenuItems {

    View mView;
    String text;

    public InAppMenuItemWithOutIcon(int id, boolean isEnabled) {
        super(id, isEnabled);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.nav_menu_inapp_items_without_icon, null);
        }

        if (mView != null) {
            TextView view = mView.findViewById(R.id.linkText);
            view.setText(text);
        }

        return mView;
    }

    @Override
    public MenuItemType getMenuItemType() {
        return MenuItemType.IN_APP_ITEM;
    }
}
