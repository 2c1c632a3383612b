package com.intuit.mobile.taxcaster.base.menu.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.intuit.mobile.taxcaster.base.menu.screen.items.ScreenMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs shown in the screen gallery; each item keeps its own view.
 */
public class ScreenMenuAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<ScreenMenuItem> mItems = new ArrayList<>();

    public ScreenMenuAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;
    }

    public void addMenuItem(ScreenMenuItem item) {
        mItems.add(item);
        // Refreshes the gallery at once, so call it on the main thread.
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
        // The position is the id, so ids would shift if items were inserted ahead; only appends
        // happen here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored; the item builds or returns its own view with the context.
        return mItems.get(position).getView(mContext, mInflater);
    }
}
