/*
 * Header row of the navigation menu. getView inflates the header layout on the first call only and
 * keeps it in mView. On every call it writes the current text into the title view, so text set
 * later appears only after getView is called again.
 */
package com.intuit.mobile.taxcaster.base.menu.nav.items;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.intuit.mobile.taxcaster.R;

/**
 * This is the headerMenuItem, this is one of the menu item listed in menu items list.
 */
public class AppHeaderMenuItem extends BaseMenuItems {

    View mView;
    String text;

    public AppHeaderMenuItem(int id, boolean isEnabled) {
        super(id, isEnabled);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.nav_menu_app_header, null);
        }

        if (mView != null) {
            TextView view = mView.findViewById(R.id.title);
            view.setText(text);
        }

        return mView;
    }

    @Override
    public MenuItemType getMenuItemType() {
        return MenuItemType.HEADER;
    }
}
