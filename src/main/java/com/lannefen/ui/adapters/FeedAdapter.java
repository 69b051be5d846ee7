/*
 * Turns a list of Traktivity items into activity cards, each showing the user name, the activity
 * text and icon, and the avatar and show fanart loaded by URL through App. getView reads straight
 * from the list given to the constructor or to setItems; setItems only swaps the reference and
 * does not call notifyDataSetChanged.
 */
package com.lannefen.ui.adapters;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.types.comm.Traktivity;

import java.util.ArrayList;

public class FeedAdapter extends BaseAdapter {
	private final App mApp;
	private ArrayList<Traktivity> mItems;
	private final FragmentActivity mActivity;

	public FeedAdapter(FragmentActivity activity, ArrayList<Traktivity> items) {
		mApp = App.getInstance(activity);
		mActivity = activity;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Traktivity getItem(int i) {
		return mItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position is the id, so ids follow the list order and change when setItems swaps the
		// list.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A new card is inflated on every call; the recycled view argument is not used.
		View root = mActivity.getLayoutInflater().inflate(R.layout.list_item_card_activity, null);
		Traktivity item = getItem(i);
		ImageView avatar = (ImageView) root.findViewById(R.id.avatar);
		ImageView s_icon = (ImageView) root.findViewById(R.id.activity_icon);
		ImageView screenCap = (ImageView) root.findViewById(R.id.screenCap);
		TextView actTxt = ((TextView) root.findViewById(R.id.activity_text));
		TextView username = ((TextView) root.findViewById(R.id.username));
		
		actTxt.setText(item.getActivityText());
		username.setText(item.getUser().getUsername());
		mApp.setUrlDrawable(avatar, item.getUser().getAvatar(), mActivity, null);
		mApp.setUrlDrawable(screenCap, item.getShow().getFanartURL(true), mActivity, null);
		s_icon.setImageResource(item.getActivityIcon());

		return root;
	}

	public void setItems(ArrayList<Traktivity> items) {
		mItems = items;
	}
}
