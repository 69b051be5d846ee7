/*
 * Drives an expandable list of episodes grouped by season, with one header row per season and one
 * child row per episode. initItems builds a SeasonsIndexer and per-season maps on a background
 * thread: the database episode lists, the counts of listed episodes and the watched flags. It then
 * publishes them on the UI thread and refreshes the list, and until that happens every group and
 * child query reports nothing. Each child row shows a title, a number, a date, a screenshot that
 * may be blurred and a tick that toggles watched state through App and rebuilds the data. Each
 * header row shows a watched progress bar and a season tick that reports to an
 * OnWatchSeasonListener.
 */
package com.lannefen.ui.baseadapters;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.DBAdapter;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.StackBlurManager;
import com.lannefen.interfaces.OnEpisodeWatched;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;
import com.lannefen.util.OnBitmapLoaded;

import java.util.ArrayList;
import java.util.HashMap;

public class EpisodeListAdapter extends BaseExpandableListAdapter implements
		ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {
	/**
	 * Mode value that selects the compact episode layout and drops the "Episode " prefix from the
	 * number.
	 */
	public static final int SMALL = 2;
	private int mMode;

	/**
	 * Only rows inflated after this call use the new layout; recycled rows keep the layout they
	 * were inflated with, though their number text follows the new mode.
	 */
	public void setMode(int mode) {
		mMode = mode;
	}

	protected FragmentActivity mActivity;
	protected App mApp;
	private Series mSeries;
	private final DBAdapter mDB;
	private SeasonsIndexer mIndexer;

	protected LayoutInflater mInflater;
	protected ArrayList<Episode> mItems;

	/**
	 * Season id to the full episode list read from the database for that season, used for the
	 * header totals.
	 */
	private HashMap<Integer, ArrayList<Episode>> mSeasonEpisodesMap;
	/**
	 * Season id to how many episodes in mItems belong to that season.
	 */
	private HashMap<Integer, Integer> mSeasonEpisodeCountMap;
	/**
	 * Season id to whether every listed episode of that season is watched.
	 */
	private HashMap<Integer, Boolean> mSeasonWatchedMap;
	/**
	 * Incremented on each build; a finished build publishes its results only if no newer build has
	 * started since.
	 */
	private int mBuildGeneration;

	private OnWatchSeasonListener mSeasonWatchListener;

	public EpisodeListAdapter(FragmentActivity context,
			ArrayList<Episode> items) {
		mActivity = context;
		mApp = App.getInstance(context);
		mDB = mApp.getDBAdapter();
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mSeries = mApp.getSelectedSeries();

		initItems();
	}

	private void initItems() {
		// The thread works only on these captured locals, so a later setItems that reassigns
		// mItems does not change which list this build reads or which maps it fills.
		final int generation = ++mBuildGeneration;
		final ArrayList<Episode> items = mItems;
		final HashMap<Integer, Integer> seasonEpisodeCountMap = new HashMap<Integer, Integer>();
		final HashMap<Integer, Boolean> seasonWatchedMap = new HashMap<Integer, Boolean>();
		final HashMap<Integer, ArrayList<Episode>> seasonEpisodesMap = new HashMap<Integer, ArrayList<Episode>>();

		new Thread(new Runnable() {
			@Override
			public void run() {
				final SeasonsIndexer indexer = new SeasonsIndexer(mActivity,
						items);

				for (int i = 0; i < items.size(); i++) {
					// Season ids must parse as integers; the parsed value keys all three maps,
					// while the raw string goes to the database query.
					String seasonIDStr = items.get(i).getSeasonID();
					int seasonID = Integer.parseInt(seasonIDStr);
					// The database is queried once per season id, and queried again only if an
					// earlier query for that id returned an empty list.
					if (seasonEpisodesMap.get(seasonID) == null
							|| seasonEpisodesMap.get(seasonID).size() == 0) {
						ArrayList<Episode> episodes = mDB.getSeason(
								mSeries.getSeriesId(),
						seasonIDStr);
						seasonEpisodesMap.put(seasonID, episodes);
					}
					Integer currentCount = seasonEpisodeCountMap.get(seasonID);
					if (currentCount == null) {
						seasonEpisodeCountMap.put(seasonID, 1);
					} else {
						seasonEpisodeCountMap.put(seasonID,
								currentCount.intValue() + 1);
					}
					// The first episode of a season sets its flag, and later episodes can only
					// turn a true flag false, so watched, watched, unwatched, watched gives true,
					// true, false, false.
					if (seasonWatchedMap.get(seasonID) == null) {
						seasonWatchedMap.put(seasonID, items.get(i)
								.isWatched());
					} else if(seasonWatchedMap.get(seasonID)){
						if (seasonWatchedMap.get(seasonID)) {
							seasonWatchedMap.put(seasonID, items.get(i)
									.isWatched());
						}
					}
				}
				Log.e("time", "notify");
				mActivity.runOnUiThread(new Runnable()
				{
				    @Override
				    public void run()
				    {
				    	// A newer initItems call has started since this build began, so these
				    	// results are stale; dropping them keeps them from overwriting the newer
				    	// data.
				    	if (generation != mBuildGeneration) {
				    		return;
				    	}
				    	mIndexer = indexer;
				    	mSeasonEpisodesMap = seasonEpisodesMap;
				    	mSeasonEpisodeCountMap = seasonEpisodeCountMap;
				    	mSeasonWatchedMap = seasonWatchedMap;
				    	notifyDataSetChanged();
				    }
				});
				
			}
		}).start();

	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupCollapse(int groupPos) {
	}

	@Override
	public void onGroupExpand(int groupPos) {
	}

	@Override
	public String getGroup(int groupPosition) {
		// Until the first build is published, mIndexer is null and the adapter reports no groups,
		// no children and empty titles.
		return mIndexer != null && mIndexer.getSections() != null ? (String) mIndexer
				.getSections()[groupPosition] : "";
	}

	@Override
	public int getGroupCount() {
		return mIndexer != null && mIndexer.getSections() != null ? mIndexer
				.getSections().length : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Episode getChild(int groupPosition, int childPosition) {
		return mIndexer != null && mIndexer.getSections() != null ? mIndexer
				.getChild(groupPosition, childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The indexer's per-season count, not mSeasonEpisodeCountMap, decides how many child rows
		// each group has.
		return mIndexer != null && mIndexer.getSections() != null ? mIndexer
				.getEpisodesForSeason(groupPosition) : 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(mMode == SMALL ? R.layout.list_item_episode_small
							: R.layout.list_item_episode, null);

			// Find views
			holder.mEpisodeTitle = (TextView) convertView
					.findViewById(R.id.episodeTitle);
			holder.mEpisodeIndex = (TextView) convertView
					.findViewById(R.id.episodeIndex);
			holder.mEpisodeDate = (TextView) convertView
					.findViewById(R.id.episodeDate);
			holder.mScreencap = (ImageView) convertView
					.findViewById(R.id.screenCap);
			holder.mWatch = (ImageView) convertView
					.findViewById(R.id.watch_episode);
			holder.mEpisodeLoading = (ProgressBar) convertView
					.findViewById(R.id.episode_loading);
			// Set view holder
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind view with content
		final Episode episode = mIndexer.getChild(groupPosition, childPosition);
		// This is a flat index for the episode across all groups; setEpisode uses it to replace
		// the element in mItems after a watch toggle.
		final int position = mIndexer.getChildPosition(groupPosition,
				childPosition);
		inflateView(convertView, episode, holder, position);

		return convertView;
	}

	private void inflateView(View view, final Episode episode,
			final ViewHolder holder, final int position) {
		holder.mEpisodeTitle.setText(episode.getEpisodeName());
		holder.mEpisodeIndex
				.setText(mMode == SMALL ? App.pad(episode.episodeIdStr)
						: ("Episode " + App.pad(episode.episodeIdStr)));
		holder.mEpisodeDate.setText(episode.getDate(true));
		// The episode screenshot is used unless its value is empty or contains "null", in which
		// case the series fanart fills the row.
		String imageURL = !App.isEmpty(episode.getScreenCap(false))
				&& !episode.getScreenCap(false).contains("null") ? episode
				.getScreenCap(true) : mSeries.getFanartURL(true);

		mApp.setUrlDrawable(holder.mScreencap, imageURL, mActivity,
				new OnBitmapLoaded() {

					@Override
					public Bitmap onBitmapLoaded(Bitmap bitmap) {
						// Unwatched episodes are blurred with radius 20 when the blur_unseen
						// preference is on; if the blur throws NullPointerException, the unblurred
						// bitmap is returned.
						if (!episode.isWatched() && Pref.getPrefBoolean("blur_unseen")) {
							try {
								StackBlurManager mgr = new StackBlurManager(bitmap);
								mgr.process(20);
								bitmap = mgr.returnBlurredImage();
							}
							// just incase blur fails
							catch(NullPointerException e) {

							}
						}
						return bitmap;
					}
				});

		// set watched or unwatched
		if (episode.isWatched()) {
			holder.mWatch.setImageResource(R.drawable.green_tick_selector);
			holder.mWatch.setBackgroundResource(R.drawable.green_selector);
		} else {
			holder.mWatch.setImageResource(R.drawable.default_tick_selector);
			holder.mWatch.setBackgroundResource(R.drawable.holo_selector);
		}
		// Visibility is reset on every bind because a recycled row may still be showing the
		// spinner from an earlier click.
		holder.mWatch.setVisibility(View.VISIBLE);
		holder.mEpisodeLoading.setVisibility(View.GONE);
		holder.mWatch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The spinner replaces the tick until mApp.watch reports back, and the request
				// asks for the opposite of the current watched state.
				holder.mWatch.setVisibility(View.GONE);
				holder.mEpisodeLoading.setVisibility(View.VISIBLE);

				mApp.watch(mActivity, mSeries, episode, !episode.isWatched(),
						new OnEpisodeWatched() {

							@Override
							public void onEpisodeWatched(Episode tempEpisode) {
								// The returned episode replaces the old one in mItems and all
								// season data is rebuilt, which redraws the tick and the header
								// progress.
								setEpisode(position, tempEpisode);
							}
						});
			}
		});
	}

	public void setItems(ArrayList<Episode> items) {
		mItems = items;
		initItems();
	}

	/**
	 * Replaces the item in place and starts a new build; the new generation causes any older
	 * build's results to be discarded.
	 */
	private void setEpisode(int position, Episode tempEpisode) {
		// set episode array watched the same as locally watched
		mItems.set(position, tempEpisode);
		initItems();
	}

	class ViewHolder {
		ImageView mWatch;
		TextView mEpisodeTitle;
		TextView mEpisodeIndex;
		TextView mEpisodeDate;
		ImageView mScreencap;
		ProgressBar mEpisodeLoading;

	}

	/**
	 * Binds the season header's tick from mSeasonWatchedMap; a click swaps the tick for a spinner
	 * and asks the listener to set the whole season to the opposite state. With clickable false,
	 * as getGroupView passes it, a watched season uses the lighter green tick icon.
	 */
	private void initSeasonTicker(final Episode episode, final View v,
			boolean clickable) {
		final ImageView watchSeason = (ImageView) v
				.findViewById(R.id.watch_season);
		final ProgressBar loadingSeason = (ProgressBar) v
				.findViewById(R.id.season_loading);

		watchSeason.setVisibility(View.VISIBLE);
		loadingSeason.setVisibility(View.GONE);
		int seasonID = Integer.parseInt(episode.getSeasonID());
		Boolean seasonWatched = mSeasonWatchedMap.get(seasonID);
		if (seasonWatched == false) {
			watchSeason.setImageResource(R.drawable.default_tick_selector_white);
			watchSeason.setBackgroundResource(R.drawable.holo_selector);
			watchSeason.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					watchSeason.setVisibility(View.GONE);
					loadingSeason.setVisibility(View.VISIBLE);
					tickSeason(episode, true);
				}
			});
		} else if (seasonWatched == true) {
			if (clickable) {
				watchSeason.setImageResource(R.drawable.green_tick_selector);
				watchSeason.setBackgroundResource(R.drawable.green_selector);
			} else {
				watchSeason
						.setImageResource(R.drawable.ic_action_tick_green_light);
				watchSeason.setBackgroundResource(R.drawable.holo_selector);
			}

			watchSeason.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					watchSeason.setVisibility(View.GONE);
					loadingSeason.setVisibility(View.VISIBLE);
					tickSeason(episode, false);
				}
			});
		}

	}

	/**
	 * Passes the episode's series id and its season id string to the listener, and does nothing
	 * when no listener is set.
	 */
	private void tickSeason(Episode episode, boolean b) {
		if (mSeasonWatchListener != null) {
			int seriesId = episode.getSeriesId();
			String episodeSeasonID = episode.getSeasonID();
			mSeasonWatchListener.onSeasonWatch(seriesId, episodeSeasonID, b);
		}
	}

	private int getSeasonCount(int seasonID) {
		return mSeasonEpisodeCountMap == null ? 0 : mSeasonEpisodeCountMap
				.get(seasonID);
	}

	public void setOnSeasonWatch(OnWatchSeasonListener listener) {
		mSeasonWatchListener = listener;
	}

	/**
	 * Receives season tick clicks; watch is true to mark the season watched and false to unmark
	 * it.
	 */
	public interface OnWatchSeasonListener {
		public void onSeasonWatch(int seriesId, String seasonId, boolean watch);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View theConvertView, ViewGroup parent) {
		View resultView = theConvertView;
		SeasonViewHolder holder;
		if (resultView == null) {
			resultView = mInflater.inflate(R.layout.list_item_season, null);
			holder = new SeasonViewHolder();
			holder.mTitle = (TextView) resultView
					.findViewById(R.id.header_text);
			holder.mEpisodeCount = (TextView) resultView
					.findViewById(R.id.totalCount);
			holder.mExpander = (TextView) resultView.findViewById(R.id.expander);
			holder.mProgress = (ProgressBar) resultView.findViewById(R.id.progressBar);
			resultView.setTag(holder);
		} else {
			holder = (SeasonViewHolder) resultView.getTag();
		}

		String group = getGroup(groupPosition);
		// Any exception, including the one from a null mSeasonEpisodesMap before the first build
		// is published, is caught here and leaves the header with whatever text and progress it
		// was inflated or recycled with.
		try {
			final Episode episode = getFirstEpisode(groupPosition, holder);

			// The season is picked by the season id of the group's first episode. The totals use
			// the database list for the season, e.g. 10
			// episodes with 4 watched sets the bar to 4 of 10.
			ArrayList<Episode> season = mSeasonEpisodesMap.get(Integer.parseInt(episode.getSeasonID()));
			final int totalSeasonCount = season.size();
			int seenSeasonCount = 0;
			// The count shows the database season size, which can differ from how many of that
			// season's episodes are in mItems.
			holder.mEpisodeCount.setText(String.valueOf(totalSeasonCount));
			for(int i = 0; i < totalSeasonCount; i++) {
				if(season.get(i).isWatched()) seenSeasonCount++;
			}
			holder.mProgress.setMax(totalSeasonCount);
			holder.mProgress.setProgress(seenSeasonCount);

			initSeasonTicker(episode, resultView, false);

			holder.mTitle.setText(group);
		} catch (Exception e) {

		}

		return resultView;
	}

	private Episode getFirstEpisode(int groupPosition, SeasonViewHolder holder) {
		Episode episode = getChild(groupPosition, 0);
		return episode;
	}

	private static class SeasonViewHolder {
		public TextView mTitle;
		public TextView mEpisodeCount;
		public TextView mExpander;
		public ProgressBar mProgress;
	}

}
