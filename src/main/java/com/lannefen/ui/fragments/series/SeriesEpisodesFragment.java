/*
 * Shows all episodes of a series in an expandable list under an episodes header, and handles
 * season watch toggles raised by the adapter. initData reads the episodes from the local database
 * and either creates the adapter or refreshes its items; onLoadDone attaches it only the first
 * time. A season toggle goes through the app's watchSeason. On completion the episodes are reread,
 * and the series activity, if one exists, refreshes its queue and options menu.
 */
package com.lannefen.ui.fragments.series;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.lannefen.R;
import com.lannefen.interfaces.OnSeasonWatchedListener;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;
import com.lannefen.ui.activities.NewSeriesActivity;
import com.lannefen.ui.adapters.EpisodeListAdapter;
import com.lannefen.ui.fragments.BaseFragmentNew;

import java.util.ArrayList;

public class SeriesEpisodesFragment extends BaseFragmentNew implements View.OnClickListener, EpisodeListAdapter.OnWatchSeasonListener {

	private final Series mSeries;
	private EpisodeListAdapter mAdapter;
	private ExpandableListView mListView;
	private View header;

	public SeriesEpisodesFragment(Series series) {
		mSeries = series;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_series_episodes;
	}
	
	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initLayout() {
		mListView = (ExpandableListView) getView().findViewById(R.id.listView);
		header = LayoutInflater.from(mActivity).inflate(R.layout.header_episodes, null);
		mListView.addHeaderView(header);
	}
	
	@Override
	protected void initData() {
		ArrayList<Episode> episodes = mDBAdapter.getAllEpisodes(mSeries.getSeriesId(), true);
		// Later calls, such as the one after a season toggle, reuse the existing adapter and only
		// swap its items, so the list keeps its adapter and listeners.
		if (mAdapter == null) {
			mAdapter = new EpisodeListAdapter(mActivity, episodes);
			mAdapter.setOnSeasonWatch(this);
		} else {
			mAdapter.setItems(episodes);
		}
	}
	
	@Override
	protected void onLoadDone() {
		// The adapter is attached only once. It also serves as the list's group expand and
		// collapse listener.
		if (mListView.getAdapter() == null) {
			mListView.setAdapter(mAdapter);
			mListView.setOnGroupExpandListener(mAdapter);
			mListView.setOnGroupCollapseListener(mAdapter);
		}
	}

	@Override
	public void onScrollUp() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mListView.smoothScrollToPosition(0);
			}
		}, 200);
	}

	@Override
	public void onSeasonWatch(int seriesId, String seasonId, boolean watched) {
		mApp.watchSeason(mActivity, mSeries, seasonId, watched, new OnSeasonWatchedListener() {
			
			@Override
			public void onSeasonWatch() {
				// Only initData runs here, not onLoadDone, so the refresh relies on setItems
				// updating the adapter that is already attached.
				initData();
				NewSeriesActivity instance = NewSeriesActivity.getInstance();
				if (instance != null) {
					instance.initQueue();
					instance.supportInvalidateOptionsMenu();
				}
			}
		});
	}

}
