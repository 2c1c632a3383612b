package com.intuit.mobile.taxcaster.base.menu.nav.items;

import android.view.LayoutInflater;
import android.view.View;

import com.intuit.mobile.taxcaster.R;

/**
 * This is the separator menu item,this is the simple layout which is used to separate the menu items.
 */
public class SeparatorMenuItem extends BaseMenuItems {

    View mView;

    public SeparatorMenuItem(int id, boolean isEnabled) {
        super(id, isEnabled);
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // Inflated once and reused; there is no data to bind.
        if (mView == null) {
            mView = inflater.inflate(R.layout.nav_menu_seperator, null);
        }

        return mView;
    }

    @Override
    public MenuItemType getMenuItemType() {
        return MenuItemType.SEPARATOR;
    }
}
