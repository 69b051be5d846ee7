/*
 * Shows a list of comments, one card per Comment, with avatar, username, spoiler label, text and
 * time. getView inflates a view and builds its holder only when nothing is being recycled, then
 * inflateView fills it from the comment at that position. setItems swaps the whole list and
 * notifies the list so it redraws.
 */
package com.lannefen.ui.adapters;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.objects.Comment;

import java.util.ArrayList;

public class NewCommentAdapter extends BaseAdapter {
	protected FragmentActivity mContext;
	protected App mApp;
	protected LayoutInflater mInflater;
	protected ArrayList<Comment> mItems;

	public NewCommentAdapter(FragmentActivity context, ArrayList<Comment> items) {
		mContext = context;
		mApp = App.getInstance(context);
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero items, so the adapter can be built with null and filled later
		// through setItems.
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Comment getItem(int index) {
		return mItems.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so ids change whenever the list is replaced or
		// reordered.
		return index;
	}
	
	class ViewHolder {
		ImageView mImage;
		public TextView mUsername;
		public TextView mSpoilerAlert;
		public TextView mTimestamp;
		public TextView mText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_series_comment, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.avatar);
			holder.mUsername = (TextView) convertView.findViewById(R.id.username);
			holder.mSpoilerAlert = (TextView) convertView.findViewById(R.id.spoilerAlert);
			holder.mTimestamp = (TextView) convertView.findViewById(R.id.timestamp);
			holder.mText = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		inflateView(convertView, position, holder);

		return convertView;
	}
	
	private void inflateView(View view, int position, ViewHolder holder) {
		Comment cmnt = getItem(position);

		Comment.CommentUser user = cmnt.user;
		mApp.setUrlDrawable(holder.mImage, user.getAvatar(), mContext.getSupportFragmentManager());
		holder.mUsername.setText(user.username);
		// Visibility is set in both branches so that a view recycled from a spoiler comment does
		// not keep the label.
		holder.mSpoilerAlert.setVisibility(cmnt.spoiler ? View.VISIBLE : View.GONE);
		holder.mText.setText(cmnt.text);
		holder.mTimestamp.setText(cmnt.getTime());
	}
	
	public void setItems(ArrayList<Comment> items) {
		// The list is held by reference rather than copied, so the caller's later changes to it
		// appear on the next redraw.
		mItems = items;
		notifyDataSetChanged();
	}
}
