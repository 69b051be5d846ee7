/*
 * Shows one series' header and its episodes grouped by season in an expandable list. The series
 * comes from the constructor; initLayout fills the header from it, and initData reads episodes
 * from the database on a worker thread and hands them to an EpisodeListAdapter on the main thread.
 * Marking a season watched goes through App.watchSeason, whose callback reloads the episodes.
 * Tapping an episode records it in SeriesManager, then opens it in a phone activity or refreshes
 * the tablet episode view. mApp, mDB, mActivity and mHandler are inherited from BaseFragment.
 */
package com.lannefen.ui.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.interfaces.OnSeasonWatchedListener;
import com.lannefen.managers.SeriesManager;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;
import com.lannefen.ui.EpisodeTabletActivity;
import com.lannefen.ui.adapters.EpisodeListAdapter;

import java.util.ArrayList;

public class WatchlistSeriesFragment extends BaseFragment implements ExpandableListView.OnChildClickListener, EpisodeListAdapter.OnWatchSeasonListener {

	private final static String TAG_WATCHLIST = "watchlist";

	private View fragment;

	/**
	 * Picks fanart over poster for the header image; updated on each resume.
	 */
	private boolean mIsLandscape;

	private ArrayList<Episode> mEpisodes;
	private Series mSeries;
	private EpisodeListAdapter mAdapter;
	private ExpandableListView mListView;
	private static WatchlistSeriesFragment sThis;

	public static WatchlistSeriesFragment newInstance() {
		Log.e(TAG_WATCHLIST, "newInstance");
		// sThis is set only here; each page's own fragment is its adapter's season-watch listener.
		sThis = new WatchlistSeriesFragment();
		return sThis;
	}

	public WatchlistSeriesFragment() {
		super();
		Log.e(TAG_WATCHLIST, "empty constructor");
	}

	/**
	 * Only this constructor gives the fragment a series; an instance from newInstance or the empty
	 * constructor has none, and initLayout then leaves the view unfilled.
	 */
	public WatchlistSeriesFragment(Series series) {
		super();
		Log.e(TAG_WATCHLIST, "series constructor - " + series.getSeriesId());
		mSeries = series;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG_WATCHLIST, "onCreate");

		mApp = App.getInstance(getActivity());
		mDB = mApp.getDBAdapter();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initLayout();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG_WATCHLIST, "onResume");
		mApp = App.getInstance(getActivity());
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsLandscape = true;
		} else {
			mIsLandscape = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.e(TAG_WATCHLIST, "onCreateView");
		fragment = inflater.inflate(R.layout.fragment_series_watchlist, null);
		return fragment;
	}



	private void initLayout() {
		Log.e(TAG_WATCHLIST, "initLayout");
		// Without a series there is nothing to show, and initData would dereference mSeries.
		if (mSeries == null) {
			return;
		}
		ImageView image = (ImageView) fragment.findViewById(R.id.imageView);
		TextView seriesName = (TextView) fragment.findViewById(R.id.seriesName);
		TextView network = (TextView) fragment.findViewById(R.id.network);
		TextView seasons = (TextView) fragment.findViewById(R.id.seasons);
		TextView runtime = (TextView) fragment.findViewById(R.id.runtime);
		// Landscape shows the wide fanart image, portrait shows the poster.
		mApp.setUrlDrawable(image, mIsLandscape ? mSeries.getFanartURL(false) : mSeries.getPosterURL(false), getActivity().getSupportFragmentManager());
		seriesName.setText(mSeries.getTitle());
		network.setText(mSeries.getNetwork());
		seasons.setText(String.valueOf(mSeries.getSeasons()));
		runtime.setText(mSeries.getRuntime());

		TextView broughtBy = (TextView) fragment.findViewById(R.id.brought_by_2);
		// Makes links in this text clickable.
		broughtBy.setMovementMethod(LinkMovementMethod.getInstance());

		mListView = (ExpandableListView) fragment.findViewById(R.id.listview);
		mAdapter = null;
		initData();
	}

	/**
	 * Episodes are read from the database on a worker thread, and the list is updated on the
	 * handler. The first load for each new view creates the adapter for this page's series and
	 * wires the list; later loads only replace its items.
	 */
	private void initData() {
		new Thread(new Runnable() {
			public void run() {
				// Runs off the main thread; mEpisodes is assigned here and read by the posted
				// runnable.
				mEpisodes = mDB.getAllEpisodes(mSeries.getSeriesId(), true);
				mHandler.post(new Runnable() {
					public void run() {
						if (mAdapter == null) {
							// Selects the series with no episode before the list is shown.
							SeriesManager.setSelected(mSeries, null);
							mAdapter = new EpisodeListAdapter(mActivity, mEpisodes);
							onLoadDone();
						} else {
							mAdapter.setItems(mEpisodes);
						}
						mAdapter.setOnSeasonWatch(WatchlistSeriesFragment.this);
					}
				});
			}
		}).start();

	}

	private void onLoadDone() {
		mListView.setAdapter(mAdapter);
		mListView.setOnChildClickListener(this);
		// The adapter also reacts to season groups being expanded and collapsed.
		mListView.setOnGroupExpandListener(mAdapter);
		mListView.setOnGroupCollapseListener(mAdapter);

	}

	@Override
	public void onSeasonWatch(int seriesId, String seasonId, boolean isChecked) {
		// The series passed on is mSeries, not the seriesId argument. When the season is saved,
		// the callback reloads the episodes; with the adapter already built, that only replaces
		// its items.
		mApp.watchSeason(mActivity, mSeries, seasonId, isChecked, new OnSeasonWatchedListener() {
			@Override
			public void onSeasonWatch() {
				initData();
			}
		});
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPos, int childPos, long id) {
		Episode e = mAdapter.getChild(groupPos, childPos);
		// Records the series and tapped episode in SeriesManager before either screen is opened or
		// refreshed.
		SeriesManager.setSelected(mSeries, e);
		if (App.isPhone(mActivity)) {
			App.startEpisodeActivity(mActivity, v);
		} else {
			// Refreshes only when a tablet episode activity is alive.
			if (EpisodeTabletActivity.sThis != null) {
				EpisodeTabletActivity.sThis.refreshEpisode();
			}
		}
		// Returning true marks the click as handled.
		return true;
	}

}
