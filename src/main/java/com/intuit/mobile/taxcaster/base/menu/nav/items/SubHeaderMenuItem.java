/*
 * Subheader row of the navigation menu. getView inflates the subheader layout once, reuses it
 * afterwards, and rebinds the title on every call, so text set after the first build appears on
 * the next getView. Its reported type is HEADER.
 */
package com.intuit.mobile.taxcaster.base.menu.nav.items;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.intuit.mobile.taxcaster.R;

/**
 * This is the subheader menuitem,this is one of the menu item listed in menu items list.
 */
public class SubHeaderMenuItem extends BaseMenuItems {

    View mView;
    String text;

    public SubHeaderMenuItem(int id, boolean isEnabled) {
        super(id, isEnabled);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.nav_menu_app_subheader, null);
        }

        if (mView != null) {
            TextView headerTextView = mView.findViewById(R.id.title);
            headerTextView.setText(text);
        }

        return mView;
    }

    @Override
    public MenuItemType getMenuItemType() {
        return MenuItemType.HEADER;
    }
}
