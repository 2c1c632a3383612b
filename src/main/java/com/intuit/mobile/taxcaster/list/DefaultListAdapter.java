/*
 * Feeds a list view with only the items whose visibility filter currently passes. The visible
 * subset is rebuilt in the constructor and on every data-set change. The adapter also registers
 * itself as listener on each item's filter, so a filter change triggers that rebuild and a redraw.
 * Call destroy when the list goes away to drop the context and unregister from the filters.
 */
package com.intuit.mobile.taxcaster.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.intuit.mobile.taxcaster.filter.Filter;
import com.intuit.mobile.taxcaster.filter.FilterListener;

import java.util.ArrayList;
import java.util.List;

public class DefaultListAdapter extends BaseAdapter implements FilterListener {

	private Context context;
	private LayoutInflater layoutInflater;

	private List<ListItem> listItems;
	private List<ListItem> visibleItems;

	/**
	 * True once the adapter is registered on the item filters; it keeps later rebuilds from adding
	 * the adapter again.
	 */
	private boolean listenersAdded;

	public DefaultListAdapter(Context context, List<ListItem> items) {

		this.context = context;
		this.listItems = items;

		buildVisibleItems();

		layoutInflater = LayoutInflater.from(context);
	}

	public void destroy() {
		context = null;
		removeListeners();
	}

	@Override
	public int getCount() {

		return visibleItems.size();
	}

	@Override
	public Object getItem(int index) {

		return visibleItems.get(index);
	}

	@Override
	public long getItemId(int index) {

		// The id is the position in the visible list, so it moves when filters hide or show
		// earlier items.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		ListItem listItem = visibleItems.get(index);

		return listItem.getView(layoutInflater, convertView, parent, context);
	}

	public ListItem getVisibleItem(int position) {

		return visibleItems.get(position);
	}

	private void buildVisibleItems() {

		List<ListItem> vs = new ArrayList<ListItem>();

		for (ListItem ln : this.listItems) {

			boolean visible = true;

			Filter filter = ln.getVisibleFilter();
			if (filter != null) {
				visible = filter.evaluate();
				// Only the first build registers listeners; later rebuilds just re-evaluate each
				// filter.
				if (!listenersAdded) {
					filter.addListener(this);
				}
			}

			if (visible) {
				vs.add(ln);
			}
		}

		listenersAdded = true;
		this.visibleItems = vs;
	}

	private void removeListeners() {

		if (listenersAdded) {

			for (ListItem ln : this.listItems) {

				Filter filter = ln.getVisibleFilter();
				if (filter != null) {
					filter.removeListener(this);
				}
			}

			listenersAdded = false;
		}
	}

	@Override
	public void filterChanged(Filter filter) {

		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {

		// Rebuilding before the super call means the list view reads getCount and getView against
		// the new subset.
		buildVisibleItems();
		super.notifyDataSetChanged();
	}
}
