/*
 * Menu row with a title and an image icon. getView inflates its layout on the first call only. It
 * rebinds the text and the icon on each call, so setter changes show up on the next getView.
 */
package com.intuit.mobile.taxcaster.base.menu.nav.items;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.intuit.mobile.taxcaster.R;

/**
 * This is the appLinkMenuItem, this is one of the menu item listed in menu items list.
 */

public class AppLinkMenuItem extends BaseMenuItems {

    View mView;
    String text;
    int iconResourseId;

    public AppLinkMenuItem(int id, boolean isEnabled) {
        super(id, isEnabled);
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Takes a drawable resource id, not text. getView passes it to setImageResource, and until it
     * is set the field holds 0.
     */
    public void setIconText(int resId) {
        this.iconResourseId = resId;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.nav_menu_app_links, null);
        }

        if (mView != null) {
            TextView view = mView.findViewById(R.id.app_title);
            view.setText(text);
            ImageView imageView = mView.findViewById(R.id.app_icon);
            imageView.setImageResource(iconResourseId);

        }

        return mView;
    }


    @Override
    public MenuItemType getMenuItemType() {
        return MenuItemType.IN_APP_ITEM;
    }
}
