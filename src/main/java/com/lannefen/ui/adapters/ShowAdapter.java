package com.lannefen.ui.adapters;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.DBAdapter;
import com.lannefen.R;
import com.lannefen.objects.Series;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Series cards with a follow button. Each add runs on its own thread per series id. Progress and
 * "adding" state are kept in maps keyed by series id, so they survive row recycling.
 */
public class ShowAdapter extends BaseAdapter {

	protected FragmentActivity mContext;
	protected App mApp;
	protected LayoutInflater mInflater;
	
	private final DBAdapter mDB;
	protected ArrayList<Series> mItems;

	/**
	 * At most one add thread per series. The entry is removed when progress reaches 100.
	 */
	private HashMap<Integer, Thread> mThreads;
	
	/**
	 * One progress listener per series, created on first bind and reused afterwards.
	 */
	private HashMap<Integer, Series.OnProgress> mSeriesProgress;
	
	/**
	 * True while an add is in progress. The follow button stays hidden while this is set.
	 */
	private HashMap<Integer, Boolean> mSeriesAdding;
	
	public interface OnEditModeListener {
		public void onEditMode(boolean editMode);
	}
	
	public interface IShowClick {
		public void onClick(Series tvShow);
	}
	
	private IShowClick mShowClickInterface;
	
	public void setShowClickInterface(IShowClick showClickInterface) {
		mShowClickInterface = showClickInterface;
	}
	
	public ShowAdapter(FragmentActivity context, ArrayList<Series> items) {
		mContext = context;
		mApp = App.getInstance(context);
		
		mInflater = LayoutInflater.from(context);
		
		mItems = items;
		mDB = mApp.getDBAdapter();
		
		mThreads = new HashMap<Integer, Thread>();
		mSeriesProgress = new HashMap<Integer, Series.OnProgress>();
		mSeriesAdding = new HashMap<Integer, Boolean>();
		// Every initial series gets an entry, so the lookup in initAddButton normally finds one.
		for (int manup = 0; manup < items.size(); manup++) {
			mSeriesAdding.put(items.get(manup).getSeriesId(), false);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (mItems != null) ? mItems.size() : 0;
	}

	@Override
	public Series getItem(int position) {
		return mItems.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list changes.
		return position;
	}

	public ArrayList<Series> getTVShows() {
		return mItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_card_series, null);
			viewHolder.mClickable = convertView.findViewById(R.id.clickable);
			
			viewHolder.mImage = (ImageView) convertView.findViewById(R.id.poster);
			viewHolder.mSeriesName = (TextView) convertView.findViewById(R.id.seriesName);
			viewHolder.mRating = (TextView) convertView.findViewById(R.id.rating);
			viewHolder.mVotes = (TextView) convertView.findViewById(R.id.votes);
			viewHolder.mAirtime = (TextView) convertView.findViewById(R.id.airtime);
			viewHolder.mAmPm = (TextView) convertView.findViewById(R.id.ampm);
			viewHolder.mAirdate = (TextView) convertView.findViewById(R.id.firstAirDate);
			viewHolder.mFollowBtn = convertView.findViewById(R.id.follow_btn);
			viewHolder.mFollowText = (TextView) convertView.findViewById(R.id.follow_text);
			viewHolder.mNetwork = (TextView)convertView.findViewById(R.id.network);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		inflateView(convertView, position, viewHolder);
		return convertView;
	}

	public void setItems(ArrayList<Series> items) {
		mItems = items;
		// Only the thread map is reset. Adding flags and progress listeners from the old list are
		// kept.
		mThreads = new HashMap<Integer, Thread>();
		notifyDataSetChanged();
	}
	
	private void inflateView(View view, final int position, final ViewHolder viewHolder) {
		final Series series = getItem(position);
		
		// normal search item
		viewHolder.mSeriesName.setText(series.getTitle());
		mApp.setUrlDrawable(viewHolder.mImage,series.getPosterURL(true),mContext.getSupportFragmentManager());
		viewHolder.mRating.setText(series.getRating());
		viewHolder.mVotes.setText(series.getRatingCountFormatted() + " " + mContext.getString(R.string.votes));
		
		String airTime = series.getAirTime();
		// Air time must end in a two-character suffix, e.g. "8:00PM" splits into "8:00" and "PM".
		// A string shorter than two characters is shown as is, with no suffix.
		String ampm = "";
		if (airTime != null && airTime.length() >= 2) {
			ampm = airTime.substring(airTime.length() - 2);
			airTime = airTime.substring(0, airTime.length() - 2);
		}
		viewHolder.mAirtime.setText(airTime);
		viewHolder.mAmPm.setText(ampm);
		
		viewHolder.mAirdate.setText(series.getFirstEpisodeAirdate(mContext));
		viewHolder.mNetwork.setText(series.getNetwork());
		
		
		viewHolder.mClickable.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mShowClickInterface.onClick(series);
			}
		});
		
		// Does this series exist in the database already?
		int seriesId = series.getSeriesId();
		boolean inDB = false;
		// A series counts as in the library only if it is both stored and visible.
		if (mDB.isTVShowInDB(seriesId) && mDB.isTVShowVisible(seriesId))
			inDB = true;

		// Lets also init the OnProgress for this series
		initProgress(viewHolder, seriesId);
		
		// Init the add/remove watchlist button
		initAddButton(viewHolder, series, inDB);
		
	}

	private void initProgress(final ViewHolder viewHolder, final int seriesId) {
		// Do we already have an OnProgress for this series?  If we do then we will reuse it instead of making a new one
		Series.OnProgress progressListener = mSeriesProgress.get(seriesId);
		if (progressListener == null) {
			progressListener = new Series.OnProgress() {
				
				@Override
				public void onProgress(final int progress) {
					// 100 means finished. Any other value marks the series as still being added.
					if (progress == 100) {
						mSeriesAdding.put(seriesId, false);
					} else {
						mSeriesAdding.put(seriesId, true);
					}
					
					mContext.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (progress == 100) {
								// Also clear the thread object at this stage
								mThreads.remove(seriesId);
								notifyDataSetChanged();
							}
						}
					});
				}
			};
			
			mSeriesProgress.put(seriesId, progressListener);
		}
		
	}

	private void initAddButton(final ViewHolder viewHolder, final Series series, boolean inDB) {		
		// is it currently being added?
		boolean result = false;
		// For a series with no entry, get returns null and unboxing it throws. The catch records
		// false, so the button is shown.
		try {
			result = mSeriesAdding.get(series.getSeriesId());
		} catch (Exception e) {
			mSeriesAdding.put(series.getSeriesId(), false);
		}
		
		if (result) {
			viewHolder.mFollowBtn.setVisibility(View.GONE);
		} else {
			viewHolder.mFollowBtn.setVisibility(View.VISIBLE);
		}
		// Does the series exist in the local database?
		if (inDB) {
			// This TV Show exists in the watch list and can be removed from it by clicking the Follow Button
			viewHolder.mFollowBtn.setBackgroundResource(R.drawable.tag_grey_dark_clickable);
			viewHolder.mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_cancel_small, 0, 0, 0);
			viewHolder.mFollowText.setText(R.string.in_library);
			
			viewHolder.mFollowBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The button is hidden at once. The next bind decides whether it shows again.
					viewHolder.mFollowBtn.setVisibility(View.GONE);
					removeSeries(viewHolder, series);
				}
			});
			
		} else {
			// This TV show does not exist in the watch list and can be added by clicking the Follow Button
			viewHolder.mFollowBtn.setBackgroundResource(R.drawable.tag_green_clickable);
			viewHolder.mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_add_small_white, 0, 0, 0);
			viewHolder.mFollowText.setText(R.string.add);
			
			viewHolder.mFollowBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The flag is set before the thread starts, so a rebind meanwhile keeps the
					// button hidden.
					mSeriesAdding.put(series.getSeriesId(), true);
					viewHolder.mFollowBtn.setVisibility(View.GONE);
					addSeries(series, viewHolder);
					
				}
			});
		}
	}

	private void removeSeries(final ViewHolder viewHolder, final Series series) {
		viewHolder.mFollowBtn.setVisibility(View.GONE);
		
		// See if we have a thread running for this series
		final int seriesId = series.getSeriesId();
		Thread thread = mThreads.get(seriesId);
		if (thread != null) {
			// We have a thread for this series,  Is the thread still running?
			if (thread.isAlive()) {
				// Interrupt it
				thread.interrupt();
			}
		}
		
		// Removal checks only presence in the database, not visibility.
		boolean inDB = mDB.isTVShowInDB(seriesId);
		if (inDB) {
			// This TV Show exists in the watch list and can be removed from it
			
			// Remove this series from the watch list and refresh on the UI thread when done
			mApp.removeFromWatchlist(series, new Runnable() {
				
				@Override
				public void run() {
					// The refresh is posted to the UI thread because notifyDataSetChanged must run
					// there.
					mContext.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});	
				}
			});
		}
	}

	private void addSeries(final Series series, final ViewHolder viewHolder) {
		// Add series to local DB
		final int seriesId = series.getSeriesId();
		
		// Make sure we don't already have a thread downloading this series
		Thread thread = mThreads.get(seriesId);
		// An existing entry is reused rather than creating a second thread for the same series.
		if (thread == null) {
			thread = new Thread(new Runnable() {
				 
				@Override
				public void run() {
					// The listener comes from the map that initProgress filled during bind.
					mApp.addToWatchlist(series, mSeriesProgress.get(seriesId));
				}
			});

			// Remember the thread for this series
			mThreads.put(seriesId, thread);
		} 
		
		// Start the thread if this is a new one
		if (thread.getState() == Thread.State.NEW) {
			// Only a thread in state NEW is started. Calling start on a thread that already ran
			// throws IllegalThreadStateException.
			thread.start();
		}
	}
	

	/**
	 * This does not notify the list view. The caller must call notifyDataSetChanged.
	 */
	public Series remove(int position) {
		return mItems.remove(position);
	}

	class ViewHolder {
		ImageView mImage;
		TextView mSeriesName;
		public TextView mRating;
		public TextView mVotes;
		public TextView mAirdate;
		public TextView mAmPm;
		public TextView mAirtime;
		public TextView mNetwork;
	
		public View mClickable;
		public View mFollowBtn;
		public TextView mFollowText;
	}

}
