/*
 * Backs a list of one season's episodes, binding each row to its title, number, air date,
 * screencap and a watched toggle. The constructor takes its episodes from the season, and setItems
 * and setWatchData replace the items or the watch state and redraw. Tapping a row's tick marks
 * that episode busy in mIsDoingWork and asks PlexusManager to flip its watched state. On the
 * callback the adapter reloads watch data for the whole show, clears the busy flag and redraws. A
 * tap elsewhere on the row opens the episode screen.
 */
package com.lannefen.ui.adapters;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.interfaces.OnEpisodeWatched;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.types.Show;
import com.lannefen.types.WatchData;
import com.lannefen.types.series.Episode;
import com.lannefen.types.series.Season;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SeasonEpisodesAdapter extends BaseAdapter {

	protected FragmentActivity mActivity;
	protected App mApp;
	protected LayoutInflater mInflater;
	
	private final PlexusManager mPlexusManger;
	protected ArrayList<Episode> mItems;
	private Show mShow;
	private final Season mSeason;
	private WatchData mWatchData;
	/**
	 * Busy flags keyed by episode index, true while a watched change is in flight, so a recycled
	 * row redraws the spinner instead of the tick; entries are set back to false, never removed.
	 */
	private HashMap<String, Boolean> mIsDoingWork = new HashMap<String, Boolean>();
	private OnWatchSeasonListener mSeasonWatchListener;
    private SeasonsIndexer mIndexer;
    private OnEpisodeWatched mOnEpisodeListener;
	
	public interface OnWatchSeasonListener {
		public void onSeasonWatch(int seasonPos, String seasonID, boolean watch);
	}
	
    public void setOnEpisodeListener(OnEpisodeWatched onEpisodeListener) {
        mOnEpisodeListener = onEpisodeListener;
    }
	
	public SeasonEpisodesAdapter(FragmentActivity context, Show show, Season season) {
		mActivity = context;
		mApp = App.getInstance(context);
		mPlexusManger = PlexusManager.getInstance(mApp);
		
		mInflater = LayoutInflater.from(context);
		mShow = show;
		mSeason = season;
		
		mItems = mSeason.getEpisodes();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Episode getItem(int position) {
		return mItems.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Uses the episode's TVDB id rather than the position, which is what lets hasStableIds
		// return true.
		return mItems.get(position).getTvdbId();
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// Inflates the row and caches its child views in a ViewHolder tag only for a fresh view; a
		// recycled view reuses its holder, so inflateView must reset every field it shows.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.list_item_episode_new_3, null);
			viewHolder.mEpisodeClickable = convertView.findViewById(R.id.episodeClickable);
			viewHolder.mEpisodeTitle = (TextView) convertView.findViewById(R.id.episodeTitle);
			viewHolder.mEpisodeIndex = (TextView) convertView.findViewById(R.id.episodeIndex);
			viewHolder.mScreencap = (ImageView) convertView.findViewById(R.id.screenCap);
			viewHolder.mWatch = (ImageView) convertView.findViewById(R.id.watch_episode);
			viewHolder.mEpisodeLoading = (ProgressBar) convertView.findViewById(R.id.episode_loading);
			
			viewHolder.mDayOfMonth = (TextView) convertView.findViewById(R.id.day_of_month);
			viewHolder.mMonth = (TextView) convertView.findViewById(R.id.month);
			viewHolder.mYear = (TextView) convertView.findViewById(R.id.year);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Episode episode = mItems.get(position);
		inflateView(episode, viewHolder, position);
		return convertView;
	}

	private void inflateView(final Episode episode, final ViewHolder viewHolder, int position) {
		viewHolder.mEpisodeClickable.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the episode screen by show id plus the season and episode numbers captured
				// from this binding's episode.
				App.startEpisodeActivity(mActivity, mShow.getId(), episode.getSeasonNumber(), episode.getEpisodeNumber());
			}
		});
		viewHolder.mEpisodeTitle.setText(episode.getTitle(mApp));
		viewHolder.mEpisodeIndex.setText(App.pad(episode.getEpisodeNumber()));
		
		viewHolder.mDayOfMonth.setText(episode.getDayOfMonth());
		viewHolder.mMonth.setText(episode.getMonth());
		viewHolder.mYear.setText(episode.getYear());

		String imageURL = episode.getScreencap();
		mApp.setUrlDrawable(viewHolder.mScreencap, imageURL, mActivity.getSupportFragmentManager());
			
		// Without watch data every row shows the unwatched tick, and this pass leaves the tick's
		// visibility and click listener as they were.
		if (mWatchData == null) {
			viewHolder.mWatch.setImageResource(R.drawable.tick_selector_default);
			viewHolder.mWatch.setBackgroundResource(R.drawable.holo_selector);
		} else if (mWatchData != null) {
			if (mWatchData.isWatched(episode)) {
				viewHolder.mWatch.setImageResource(R.drawable.tick_selector_white);
				viewHolder.mWatch.setBackgroundResource(R.drawable.green_selector);
			} else {
				viewHolder.mWatch.setImageResource(R.drawable.tick_selector_default);
				viewHolder.mWatch.setBackgroundResource(R.drawable.holo_selector);
			}
			
			// Are we currently doing work on this episode?  If so it will have an entry in mIsDoingWork that is true
			final String episodeIndex = episode.getEpisodeIndex();		
			// containsKey is checked first because get returns null for an episode never tapped,
			// and unboxing that null would throw.
			if (mIsDoingWork.containsKey(episodeIndex) && mIsDoingWork.get(episodeIndex)) {
				viewHolder.mWatch.setVisibility(View.GONE);
				viewHolder.mEpisodeLoading.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mWatch.setVisibility(View.VISIBLE);
				viewHolder.mEpisodeLoading.setVisibility(View.GONE);
			}
			
			viewHolder.mWatch.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Set this episode as doing work so watch button is replaced with spinny thing
					mIsDoingWork.put(episodeIndex, true);
					
					viewHolder.mWatch.setVisibility(View.GONE);
					viewHolder.mEpisodeLoading.setVisibility(View.VISIBLE);
					
					// Reads the state at tap time, so the request always asks for the opposite: a
					// watched episode is unmarked and an unwatched one is marked.
					boolean watched = mWatchData.isWatched(episode);
					
					mPlexusManger.setEpisodesAsWatched(mShow, App.buildArrayList(episode), !watched, new OnEpisodeWatched() {
						
						@Override
						public void onEpisodeWatched(com.lannefen.objects.Episode episode) {
							try {
								// Reloads watch data for the entire show rather than patching one
								// episode; if this throws IOException the trace is printed and the
								// steps below are skipped, so the busy flag stays true and the
								// spinner remains.
								mWatchData = mPlexusManger.getWatchData(mShow.getId());
								
								// We are done performing work on this now, so replace spinny thing with watch button now
								mIsDoingWork.put(episodeIndex, false);
								
								if (mOnEpisodeListener != null) {
		                            // The outer listener gets null instead of the episode, so it
		                            // only learns that something changed.
		                            mOnEpisodeListener.onEpisodeWatched(null);
		                        }
								
								// Redraws every row so this episode's tick and spinner reflect the
								// reloaded data and the cleared flag.
								notifyDataSetChanged();
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					});
				}
			});
		}
	}
	
	
	/**
	 * Replaces the list without touching watch data or busy flags, which stay keyed by episode
	 * index.
	 */
	public void setItems(ArrayList<Episode> items) {
		mItems = items;
	    notifyDataSetChanged();
	}
	

	public void setWatchData(WatchData watchData) {
		mWatchData = watchData;
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		public TextView mEpisodeIndex;
		TextView mEpisodeTitle;
		public ImageView mScreencap;
		public ImageView mWatch;
		public View mEpisodeClickable;
		public ProgressBar mEpisodeLoading;
		public TextView mDayOfMonth;
		public TextView mMonth;
		public TextView mYear;
	}


}
