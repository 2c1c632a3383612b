package com.intuit.mobile.taxcaster.base.menu.nav;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.intuit.mobile.taxcaster.base.menu.nav.items.BaseMenuItems;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's rows in the order they were added. Each item builds and keeps its own view, so
 * views are not recycled across rows.
 */
public class MenuAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<BaseMenuItems> mItems = new ArrayList<>();

    public MenuAdapter(LayoutInflater inflater) {
        mInflater = inflater;
    }

    public void addMenuItem(BaseMenuItems item) {
        mItems.add(item);
        // Refreshes the list at once, so call it on the main thread.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the items; stable ids are not claimed, so duplicates do not break the
        // list.
        return mItems.get(position).getId();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // false makes the list ask isEnabled for each row, so some rows can be unclickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return mItems.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a recycled view never shows another item's content.
        return mItems.get(position).getView(mInflater);
    }
}
