/*
 * Shows episodes in an expandable list grouped by season, with a watched tick on each episode row
 * and on each season header. Each time the items change, initItems maps them on a worker thread
 * into a SeasonsIndexer, per-season episode lists, counts and all-watched flags. It then swaps
 * these in on the UI thread and calls notifyDataSetChanged. The group methods read the indexer and
 * season map, and the child methods read episodes from the indexer. An episode tick toggles that
 * episode through App.watch, whose callback replaces the item and remaps; a season tick is handed
 * to the OnWatchSeasonListener set with setOnSeasonWatch.
 */
package com.lannefen.ui.adapters;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.DBAdapter;
import com.lannefen.R;
import com.lannefen.interfaces.OnEpisodeWatched;
import com.lannefen.managers.SeriesManager;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class EpisodeListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupExpandListener,
		ExpandableListView.OnGroupCollapseListener
{
	/**
	 * Mode value that picks the compact row layout and drops the "Episode " prefix from the index;
	 * any other mode, including the default 0, uses the full layout.
	 */
	public static final int SMALL = 2;
	private int mMode;
	protected App mApp;
	protected FragmentActivity mActivity;
	/**
	 * Episodes in display order; child positions from the indexer index into this list, and
	 * setEpisode writes into it in place.
	 */
	protected ArrayList<Episode> mItems;
	private Series mSeries;
	private final DBAdapter mDB;

	protected LayoutInflater mInflater;
	/**
	 * Season ID to that season's episodes, in order of first appearance, so inflateSeason can
	 * treat the nth key as group n.
	 */
	private LinkedHashMap<String, ArrayList<Episode>> mSeasonMap;
	private HashMap<String, Integer> mEpisodeCountMap;
	/**
	 * Per season, true only while every episode mapped so far for it is watched.
	 */
	private HashMap<String, Boolean> mSeasonWatchedMap;
	private SeasonsIndexer mIndexer;
	private OnWatchSeasonListener mSeasonWatchListener;
	/**
	 * Bumped on each mapping; the worker compares its own number against this before publishing,
	 * so a mapping that finishes after a newer one has started is dropped.
	 */
	private int mMapGeneration;

	public EpisodeListAdapter(final FragmentActivity context, ArrayList<Episode> items)
	{
		mActivity = context;
		mApp = App.getInstance(context);
		mDB = mApp.getDBAdapter();
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mSeries = SeriesManager.getSelectedSeries(mApp);

		// Mapping runs in the background, so the adapter reports no groups until the first worker
		// publishes.
		initItems();
	}

	/**
	 * In response to updated items (setItems has been called) map the data.
	 */
	private void initItems()
	{
		mEpisodeCountMap = new LinkedHashMap<String, Integer>();
		mSeasonWatchedMap = new LinkedHashMap<String, Boolean>();
		mSeasonMap = new LinkedHashMap<String, ArrayList<Episode>>();
		final int generation = ++mMapGeneration;
		// Captured so that a later setItems, which replaces mItems, does not change the list this
		// worker walks.
		final ArrayList<Episode> items = mItems;
		final LinkedHashMap<String, ArrayList<Episode>> seasonMap = new LinkedHashMap<String, ArrayList<Episode>>();
		final HashMap<String, Integer> countMap = new LinkedHashMap<String, Integer>();
		final HashMap<String, Boolean> watchedMap = new LinkedHashMap<String, Boolean>();

		// Fresh maps are created before the worker starts, so until it finishes, inflateSeason
		// sees no keys and draws only the title. The worker fills its own maps, which are
		// published on the UI thread with the final notifyDataSetChanged unless a newer mapping
		// has started.
		Thread mapThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// On the first mapping, mIndexer stays null until the indexer is published below,
				// so the group and child getters return 0, "" or null.
				final SeasonsIndexer indexer = new SeasonsIndexer(mActivity, items);
				for (int i = 0; i < items.size(); i++)
				{
					Episode theEpisode = items.get(i);
					String key = theEpisode.getSeasonID();

					ArrayList<Episode> existingList = seasonMap.get(key);

					// The season list is built once, at the first episode of that key, as a slice
					// of items from the start of the episode's section, with the indexer's episode
					// count as its length; if section 1 starts at 2 with 3 episodes, the slice
					// holds items 2, 3 and 4.
					if (existingList == null || (existingList.size() == 0))
					{
						int sectionIndex = indexer.getSectionForPosition(i);
						int episodePosition = indexer.getPositionForSection(sectionIndex);
						ArrayList<Episode> newList = new ArrayList<Episode>(items.subList(episodePosition, episodePosition + indexer.getEpisodesForSeason(sectionIndex)));

						seasonMap.put(key, newList);
					}

					// Counts episodes per season, so three episodes with the same key leave 3.
					Integer existingCount = countMap.get(key);
					if (existingCount == null)
						countMap.put(key, 1);
					else
						countMap.put(key, existingCount + 1);

					// The first episode sets the flag, and each later one replaces it only while
					// it is still true, so it works as an AND: true, true, false gives false, and
					// a later watched episode leaves it false.
					if (watchedMap.get(key) == null)
					{
						watchedMap.put(key, theEpisode.isWatched());
					} else
					{
						if (watchedMap.get(key) && watchedMap.get(key))
						{
							watchedMap.put(key, theEpisode.isWatched());
						}
					}
				}

				// Notify the ListView on the main thread
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (generation != mMapGeneration)
							return;
						// Once published, the group count, titles, child lists and season lists
						// all come from the same mapping.
						mIndexer = indexer;
						mSeasonMap = seasonMap;
						mEpisodeCountMap = countMap;
						mSeasonWatchedMap = watchedMap;
						notifyDataSetChanged();
					}
				});
			}
		});

		mapThread.start();

	}

	@Override
	public void onGroupExpand(int groupPos)
	{
	}

	@Override
	public void onGroupCollapse(int groupPos)
	{
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public String getGroup(int groupPosition)
	{
		// Section objects are cast to String, so the indexer must supply string sections.
		return ((mIndexer != null && mIndexer.getSections() != null) ? (String) mIndexer.getSections()[groupPosition] : "");
	}

	@Override
	public int getGroupCount()
	{
		return (mIndexer != null && mIndexer.getSections() != null ? mIndexer.getSections().length : 0);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public Episode getChild(int groupPosition, int childPosition)
	{
		return (mIndexer != null && mIndexer.getSections() != null) ? 
				mIndexer.getChild(groupPosition, childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// The child count comes from the indexer's count for that section, the same figure used to
		// size that season's list in the map.
		return (mIndexer != null && mIndexer.getSections() != null) ? mIndexer.getEpisodesForSeason(groupPosition) : 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();

			// Recycled rows keep the layout they were first inflated with, so a mode change only
			// affects rows inflated afterwards.
			convertView = mInflater.inflate((mMode == SMALL ? R.layout.list_item_episode_small
					: R.layout.list_item_episode), null);
			holder.mEpisodeTitle = (TextView) convertView.findViewById(R.id.episodeTitle);
			holder.mEpisodeIndex = (TextView) convertView.findViewById(R.id.episodeIndex);
			holder.mEpisodeDate = (TextView) convertView.findViewById(R.id.episodeDate);
			holder.mScreencap = (ImageView) convertView.findViewById(R.id.screenCap);
			holder.mWatch = (ImageView) convertView.findViewById(R.id.watch_episode);

			holder.mEpisodeLoading = (ProgressBar) convertView.findViewById(R.id.episode_loading);

			// The holder is stored as the view's tag so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// mIndexer is non-null here, since children are asked for only within the groups counted
		// by getGroupCount, which is 0 while it is null.
		Episode episode = mIndexer.getChild(groupPosition, childPosition);
		// Flat index into mItems, captured for the watch callback so it replaces the right item.
		int position = mIndexer.getChildPosition(groupPosition, childPosition);

		inflateView(convertView, episode, holder, position);

		return convertView;
	}

	/**
	 * Inflates an Episode View
	 * 
	 * @param row
	 * @param episode
	 * @param holder
	 * @param position
	 */
	private void inflateView(final View row, final Episode episode, final ViewHolder holder, final int position)
	{
		holder.mEpisodeTitle.setText(episode.getEpisodeName());

		holder.mEpisodeIndex.setText((mMode == SMALL ? App.pad(episode.episodeIdStr)
				: "Episode " + App.pad(episode.episodeIdStr)));
		holder.mEpisodeDate.setText(episode.getDate(true));

		String imageURL;
		// Falls back to the series fanart when the episode has no screencap or its value contains
		// "null".
		if (App.isEmpty(episode.getScreenCap(false)) || episode.getScreenCap(false).contains("null"))
			imageURL = mSeries.getFanartURL(true);
		else
			imageURL = episode.getScreenCap(true);

		mApp.setUrlDrawable(holder.mScreencap, imageURL, mActivity.getSupportFragmentManager());

		// A watched episode gets the white tick on a green background, otherwise the default tick
		// on the plain background.
		if (episode.isWatched())
		{
			holder.mWatch.setImageResource(R.drawable.tick_selector_white);
			holder.mWatch.setBackgroundResource(R.drawable.green_selector);
		} else
		{
			holder.mWatch.setImageResource(R.drawable.tick_selector_default);
			holder.mWatch.setBackgroundResource(R.drawable.holo_selector);
		}

		// Reset on every bind because a recycled row may still show the spinner from an earlier
		// tick click.
		holder.mWatch.setVisibility(View.VISIBLE);
		holder.mEpisodeLoading.setVisibility(View.GONE);

		row.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A row click only records this episode as the selected one.
				SeriesManager.setSelectedEpisode(episode);
			}
		});

		holder.mWatch.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The spinner stays until the watch callback remaps the list and the row is bound
				// again.
				holder.mWatch.setVisibility(View.GONE);
				holder.mEpisodeLoading.setVisibility(View.VISIBLE);
				// Asks for the opposite of the episode's current watched state.
				mApp.watch(mActivity, mSeries, episode, !episode.isWatched(), new OnEpisodeWatched()
				{
					@Override
					public void onEpisodeWatched(Episode tempEpisode)
					{
						// The returned episode replaces the one at the captured position and the
						// whole list is remapped, which later redraws the row and its season
						// header with the new state.
						setEpisode(position, tempEpisode);
					}
				});
			}
		});
	}

	/**
	 * Call to reset the Episode List and remap indexers.
	 * 
	 * @param theItems
	 */
	public void setItems(ArrayList<Episode> theItems)
	{
		// Starts a new mapping, and the views keep the old mapping until the worker publishes.
		mItems = theItems;
		initItems();
	}

	/**
	 * Sets the changed Episode
	 * 
	 * @param position
	 * @param tempEpisode
	 */
	private void setEpisode(int position, Episode tempEpisode)
	{
		// position must still point at the same episode in mItems, which is changed in place
		// before the full remap.
		mItems.set(position, tempEpisode);
		initItems();
	}

	/**
	 * Initiates the season watch ticker
	 * 
	 * @param episode
	 * @param viewHolder
	 * @param clickable
	 */
	private void initSeasonTicker(final Episode episode, final SeasonViewHolder viewHolder, boolean clickable)
	{
		// Reset on every bind because a recycled header may still show the spinner from an earlier
		// season click.
		viewHolder.watchSeason.setVisibility(View.VISIBLE);
		viewHolder.loadingSeason.setVisibility(View.GONE);

		final String seasonID = episode.getSeasonID();

		Boolean seasonWatched = mSeasonWatchedMap.get(seasonID);
		// An unwatched season's click asks to mark the whole season watched, and a watched
		// season's click asks to unmark it.
		if (!seasonWatched)
		{
			viewHolder.watchSeason.setImageResource(R.drawable.tick_selector_default);
			viewHolder.watchSeason.setBackgroundResource(R.drawable.holo_selector);
			viewHolder.watchSeason.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					viewHolder.watchSeason.setVisibility(View.GONE);
					viewHolder.loadingSeason.setVisibility(View.VISIBLE);
					tickSeason(episode, true);
				}
			});
		} else if (seasonWatched)
		{
			// inflateSeason always passes false, so a watched season there gets the light green
			// tick on the plain background.
			if (clickable)
			{
				viewHolder.watchSeason.setImageResource(R.drawable.tick_selector_white);
				viewHolder.watchSeason.setBackgroundResource(R.drawable.green_selector);
			} else
			{
				viewHolder.watchSeason.setImageResource(R.drawable.ic_action_tick_green_light);
				viewHolder.watchSeason.setBackgroundResource(R.drawable.holo_selector);
			}

			viewHolder.watchSeason.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					viewHolder.watchSeason.setVisibility(View.GONE);
					viewHolder.loadingSeason.setVisibility(View.VISIBLE);
					tickSeason(episode, false);
				}
			});
		}

	}

	/**
	 * Ticks the whole season through the season watch listener
	 * 
	 * @param episode
	 * @param b
	 */
	private void tickSeason(Episode episode, boolean b)
	{
		// With no listener set, nothing is sent and the spinner stays until the header is bound
		// again.
		if (mSeasonWatchListener != null)
		{
			int seriesId = episode.getSeriesId();
			String episodeSeasonID = episode.getSeasonID();
			mSeasonWatchListener.onSeasonWatch(seriesId, episodeSeasonID, b);
		}
	}

	/**
	 * Season episode count
	 * 
	 * @param seasonID
	 * @return
	 */
	private int getSeasonCount(int seasonID)
	{
		return (mEpisodeCountMap == null ? 0 : mEpisodeCountMap.get(seasonID));
	}

	/**
	 * Sets the season watch listener
	 * @param listener
	 */
	public void setOnSeasonWatch(OnWatchSeasonListener listener)
	{
		this.mSeasonWatchListener = listener;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View theConvertView, ViewGroup parent)
	{
		SeasonViewHolder holder;
		View resultView = theConvertView;

		if (resultView == null)
		{
			resultView = mInflater.inflate(R.layout.list_item_season, null);

			holder = new SeasonViewHolder();
			holder.mTitle = (TextView) resultView.findViewById(R.id.header_text);
			holder.mSeenCount = (TextView) resultView.findViewById(R.id.seenCount);
			holder.mEpisodeCount = (TextView) resultView.findViewById(R.id.totalCount);
			holder.mProgress = (ProgressBar) resultView.findViewById(R.id.progressBar);

			holder.watchSeason = (ImageView) resultView.findViewById(R.id.watch_season);
			holder.loadingSeason = (ProgressBar) resultView.findViewById(R.id.season_loading);

			resultView.setTag(holder);
		} else
		{
			holder = (SeasonViewHolder) resultView.getTag();
		}

		inflateSeason(groupPosition, holder);

		return resultView;
	}

	/**
	 * Inflates the season View
	 * 
	 * @param groupPosition
	 * @param holder
	 */
	private void inflateSeason(int groupPosition, SeasonViewHolder holder)
	{
		String g = getGroup(groupPosition);

		holder.mTitle.setText(g);

		Episode firstEpisode = getFirstEpisode(groupPosition, holder);

		// Before the worker publishes, this map is empty and the block below is skipped.
		Object[] keys = mSeasonMap.keySet().toArray();

		if (keys != null && keys.length > 0)
		{
			// Relies on the nth inserted key being the same season as indexer section n, since
			// both come from one worker pass.
			String key = (String) keys[groupPosition];

			ArrayList<Episode> tempEpisodes = mSeasonMap.get(key);
			// With 10 episodes of which 7 are watched, the bar shows 7 of 10, the text reads "7"
			// and "/10", and the "/10" is hidden once all 10 are watched.
			int total = tempEpisodes.size();
			int count = 0;
			for (int i = 0; i < total; i++)
			{
				if (tempEpisodes.get(i).isWatched())
					count++;
			}

			holder.mProgress.setMax(total);
			holder.mProgress.setProgress(count);
			holder.mSeenCount.setText(String.valueOf(count));
			holder.mEpisodeCount.setText("/" + String.valueOf(total));


			if (count == total)
				holder.mEpisodeCount.setVisibility(View.GONE);
			else
				holder.mEpisodeCount.setVisibility(View.VISIBLE);

			// The first episode only supplies the season and series IDs for the season tick.
			initSeasonTicker(firstEpisode, holder, false);
		}
	}

	/**
	 * Gets the first Season Episode
	 * 
	 * @param groupPosition
	 * @param holder
	 * @return
	 */
	private Episode getFirstEpisode(int groupPosition, SeasonViewHolder holder)
	{
		// Child 0 is the first episode of the season, or null when no indexer has been published.
		Episode episode = getChild(groupPosition, 0);

		return episode;
	}

	/**
	 * Interface definition for callback when user selects or unselects all episodes of a Season
	 */
	public interface OnWatchSeasonListener
	{
		/**
		 * watched is true to mark every episode of the season watched and false to unmark them,
		 * chosen from the season's all-watched flag.
		 */
		public void onSeasonWatch(int seriesID, String seasonID, boolean watched);
	}

	/**
	 * Holds the Episode View
	 */
	class ViewHolder
	{
		TextView mEpisodeTitle;
		public TextView mEpisodeIndex;
		public TextView mEpisodeDate;
		public ImageView mScreencap;
		public ImageView mWatch;
		public ProgressBar mEpisodeLoading;
	}

	/**
	 * Holds the Season View
	 */
	private static class SeasonViewHolder
	{
		public TextView mTitle;
		public TextView mEpisodeCount;
		public TextView mSeenCount;
		public ProgressBar mProgress;
		public ImageView watchSeason;
		public ProgressBar loadingSeason;
	}

	public void setMode(int mode)
	{
		// Only rows inflated after this call use the new layout, while the index text changes on
		// the next bind.
		this.mMode = mode;
	}
}
