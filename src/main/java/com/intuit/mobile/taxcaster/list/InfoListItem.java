/*
 * Shows one line of read-only text, the item's label, in the info row layout, reusing a recycled
 * row when its tag holds the matching holder type.
 */
package com.intuit.mobile.taxcaster.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.intuit.mobile.taxcaster.R;

public class InfoListItem extends AbstractListItem {

	public InfoListItem(Resources res) {

		super(res);
	}

	@Override
	public View getView(LayoutInflater layoutInflater, View convertView, ViewGroup parent, final Context context) {

		LabelViewHolder holder = getViewHolder(convertView);

		// A null holder means there is no recycled view or it was built for another item type, so
		// a fresh row is inflated and tagged.
		if (holder == null) {

			convertView = layoutInflater.inflate(R.layout.list_item_info, parent, false);

			holder = new LabelViewHolder();
			holder.label = convertView.findViewById(R.id.label);
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "AvenirLTPro-Light.ttf");
			holder.label.setTypeface(tf);

			convertView.setTag(holder);
		}

		holder.label.setText(getLabel());

		return convertView;
	}

	private LabelViewHolder getViewHolder(View convertView) {

		LabelViewHolder holder = null;

		if (convertView != null) {

			Object o = convertView.getTag();

			// The type check keeps rows built for other item layouts from being cast to this
			// holder.
			if (o instanceof LabelViewHolder) {
				holder = (LabelViewHolder) convertView.getTag();
			}
		}

		return holder;
	}

	static class LabelViewHolder {

		TextView label;

	}
}
