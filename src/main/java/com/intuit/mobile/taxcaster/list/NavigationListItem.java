/*
 * Shows a row with the item's label and icon in the navigation layout. A recycled row is reused
 * only when its tag holds this class's holder; otherwise a new row is inflated and tagged.
 */
package com.intuit.mobile.taxcaster.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.intuit.mobile.taxcaster.R;

public class NavigationListItem extends AbstractListItem {

	public NavigationListItem(Resources res) {

		super(res);
	}

	@Override
	public View getView(LayoutInflater layoutInflater, View convertView, ViewGroup parent, final Context context) {

		NavigationViewHolder holder = getViewHolder(convertView);

		if (holder == null) {

			convertView = layoutInflater.inflate(R.layout.list_item_navigation, parent, false);
			

			holder = new NavigationViewHolder();

			holder.label = convertView.findViewById(R.id.label);
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "AvenirLTPro-Light.ttf");
			holder.label.setTypeface(tf);
			holder.icon = convertView.findViewById(R.id.icon);

			convertView.setTag(holder);
		}

		holder.label.setText(getLabel());
		// The icon is set on every bind so a recycled row does not keep the bitmap of the item it
		// showed before.
		holder.icon.setImageBitmap(getIcon());

		return convertView;
	}

	private NavigationViewHolder getViewHolder(View convertView) {

		NavigationViewHolder holder = null;

		if (convertView != null) {

			Object o = convertView.getTag();

			// Rows tagged with another item type's holder fail this check and are not reused.
			if (o instanceof NavigationViewHolder) {
				holder = (NavigationViewHolder) convertView.getTag();
			}
		}

		return holder;
	}

	static class NavigationViewHolder {

		TextView label;

		ImageView icon;
	}
}
