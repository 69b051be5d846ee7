/*
 * Lists search results as cards with poster, title, network, year and rating, plus a button that
 * adds the series to the watchlist or, if it is already there, removes it. mWorkingHashMap marks
 * series whose add or remove is running: a tap sets the entry to true and redraws, which hides the
 * button. The shared callback then sets it back to false and redraws again, showing the button
 * with the icon for the new watchlist state. Tapping elsewhere on the card opens the series.
 */
package com.lannefen.ui.adapters;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;
import com.lannefen.types.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultAdapter extends BaseAdapter {
	private final App mApp;
	private final PlexusManager mPlexusManager;
	private final LayoutInflater mInflater;
	private final FragmentActivity mActivity;
	private final ArrayList<SearchResult> mResults;
	
	/**
	 * Maps a series id to whether a watchlist change is pending; entries are reset to false but
	 * never removed, so a missing key and false both mean idle.
	 */
	private final HashMap<Long, Boolean> mWorkingHashMap = new HashMap<Long, Boolean>();

	public SearchResultAdapter(FragmentActivity activity, ArrayList<SearchResult> results) {
		mApp = App.getInstance(activity);
		mPlexusManager = PlexusManager.getInstance(mApp);
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		mResults = results;
	}

	@Override
	public int getCount() {
		return  mResults.size();
	}

	@Override
	public SearchResult getItem(int position) {
		return mResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from tvdb_id, so two results for the same series share an id.
		return mResults.get(position).tvdb_id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final SearchResult item = getItem(position);
		ViewHolder holder;
		
		// A new view gets its holder built and tagged, while a recycled one reuses the holder from
		// its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_card_series_result, viewGroup, false);
			holder = setViewHolder(convertView, item.tvdb_id);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.setId(item.tvdb_id);
		}
		
		inflateView(convertView, position, holder);
		return convertView;
	}
	
	private void inflateView(View convertView, final int finalPos, final ViewHolder holder) {
		SearchResult item = getItem(finalPos);
		final long seriesId = item.tvdb_id;

		// The click listener is replaced on each bind so that it opens the series now shown in
		// this recycled view.
		holder.mSeriesClick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				App.startSeriesActivity(mActivity, seriesId);
			}
		});
		mApp.setUrlDrawable(holder.mPoster, item.images.poster, null);
		holder.mSeriesName.setText(item.title);
		holder.mNetwork.setText(item.network);
		holder.mYear.setText(String.valueOf(item.year));
		holder.mRating.setText(item.getRating());

		// One callback serves both add and remove; it ignores its argument and only clears the
		// pending flag and redraws.
		final PlexusCallback listener = new PlexusCallback() {
			@Override
			public void onCallback(Object show) {
				mWorkingHashMap.put(seriesId, false);
				notifyDataSetChanged();
			}
		};

		// containsKey is checked first because get returns null for a series never tapped, and
		// unboxing that null would throw.
		if (mWorkingHashMap.containsKey(seriesId) && mWorkingHashMap.get(seriesId)) {
			holder.mAddButton.setVisibility(View.GONE);
		} else {
			holder.mAddButton.setVisibility(View.VISIBLE);
			OnClickListener addClickListener;

			// isShowInWatchlist is read on every bind, so after the callback's redraw the icon
			// matches the finished change.
			if (mPlexusManager.isShowInWatchlist(seriesId)) {
				holder.mAddButton.setImageResource(R.drawable.ic_action_trash);

				addClickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag is set before the request so that the redraw hides the button
						// at once, and it cannot be tapped again while the change runs.
						mWorkingHashMap.put(seriesId, true);
						notifyDataSetChanged();
						mPlexusManager.removeShowFromWatchlist(item, listener);
					}
				};
			} else {
				holder.mAddButton.setImageResource(R.drawable.ic_action_add_dark);

				addClickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						mWorkingHashMap.put(seriesId, true);
						notifyDataSetChanged();
						mPlexusManager.addShowToWatchlist(item, listener);
					}
				};
			}

			holder.mAddButton.setOnClickListener(addClickListener);
		}
	}

	private class ViewHolder {
		public View mSeriesClick;
		public ImageView mPoster;
		public TextView mSeriesName;
		public TextView mNetwork;
		public TextView mYear;
		public TextView mRating;
		public ImageView mAddButton;
		
		public void setId(long tvdb_id) {
		}
	}

	/**
	 * Finds each child once and stores the holder as the view's tag, which getView reads back when
	 * the view is recycled.
	 */
	private ViewHolder setViewHolder(View convertView, long seriesId) {
		ViewHolder holder = new ViewHolder();
		holder.mSeriesClick = convertView.findViewById(R.id.seriesContent);
		holder.mPoster = (ImageView) convertView.findViewById(R.id.poster);
		holder.mSeriesName = (TextView) convertView.findViewById(R.id.seriesName);
		holder.mNetwork = (TextView) convertView.findViewById(R.id.network);
		holder.mYear = (TextView) convertView.findViewById(R.id.year);
		holder.mRating = (TextView) convertView.findViewById(R.id.rating);
		holder.mAddButton = (ImageView) convertView.findViewById(R.id.add);
		convertView.setTag(holder);
		return holder;
	}
}
