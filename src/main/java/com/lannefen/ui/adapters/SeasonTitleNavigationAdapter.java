/*
 * Feeds a list of SpinnerNavItem to the spinner using platform list layouts. The closed view binds
 * two text rows; the drop-down binds one text row with a left icon. The list is kept by reference,
 * so changes to it show once the adapter is notified.
 */
package com.lannefen.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Action bar list navigation over the seasons of a show. The closed spinner shows the show title
 * with the selected item's title under it; the drop-down lists the item titles with their icons.
 */
public class SeasonTitleNavigationAdapter extends BaseAdapter implements SpinnerAdapter {
	private final Context mContext;
	private final ArrayList<SpinnerNavItem> mItems;
	private final String mShowTitle;

	public SeasonTitleNavigationAdapter(Context context, ArrayList<SpinnerNavItem> items, String showTitle) {
		mContext = context;
		mItems = items;
		mShowTitle = showTitle;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public SpinnerNavItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no view is recycled. Recycled views came from this method, so they
		// already have text1 and text2.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mShowTitle);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(getItem(position).getTitle());
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}
		SpinnerNavItem item = getItem(position);
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(item.getTitle());
		// Resource id 0 sets no drawable, so an item with icon 0 shows text only.
		text.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
		return convertView;
	}
}
