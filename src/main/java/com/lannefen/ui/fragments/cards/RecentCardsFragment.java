/*
 * Recent-episodes tab: it supplies a cursor of recent episodes and a header whose pager lists
 * watchlist shows that still have unwatched episodes. After each load, refreshHeader gathers those
 * shows and their counts on a background thread. It then fills the pager and adds one indicator
 * marker per show on the UI thread. onCreate publishes the instance in the static sThis and
 * onDestroy clears it.
 */
package com.lannefen.ui.fragments.cards;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lannefen.Logger;
import com.lannefen.R;
import com.lannefen.managers.plexus.database.EpisodeDataSource;
import com.lannefen.types.Show;
import com.lannefen.types.WatchData;
import com.lannefen.ui.pageradapters.UnwatchedPagerAdapter;
import com.lannefen.ui.views.kitkat.KitKatIndicator;

import java.io.IOException;
import java.util.ArrayList;

public class RecentCardsFragment extends CardsFragment {
	private KitKatIndicator mIndicator;
	private ViewPager mViewPager;

	public RecentCardsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.onCreate(this);
		// Gives other classes access to the live instance.
		sThis = this;
	}

	@Override
	protected Cursor getEpisodesAbstract() {
		// The cursor is returned open; CardsFragment closes it once a newer load replaces it.
		EpisodeDataSource db = new EpisodeDataSource(getActivity());
		db.open();

		return db.getRecentEpisodes();
	}

	@Override
	protected View getHeaderView() {
		// Inflated with no parent; CardsFragment assigns its layout params.
		View header = LayoutInflater.from(mActivity).inflate(R.layout.header_watchlist_main, null);

		TextView galleryTitle = (TextView) header.findViewById(R.id.galleryTitle);
		galleryTitle.setText(R.string.unwatched);
		galleryTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_eye_small, 0, 0, 0);
		((TextView) header.findViewById(R.id.title)).setText(R.string.recent);

		// setAdapter uses these fields later. onLoadDone builds the header before it calls
		// onLoadDoneAbstract, so both fields are set before refreshHeader posts its results.
		mViewPager = (ViewPager) header.findViewById(R.id.galleryViewPager);
		mIndicator = (KitKatIndicator) header.findViewById(R.id.kitkatIndicator);

		return header;
	}

	@Override
	protected void onLoadDoneAbstract() {
		// Runs after every load, refreshes included, so the pager is rebuilt each time.
		refreshHeader();
		Logger.onLoadDone(this);
	}

	public static RecentCardsFragment sThis;

	public void refreshHeader() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Show> pagerShows = new ArrayList<Show>();
				final ArrayList<Integer> pagerCounts = new ArrayList<Integer>();
				ArrayList<Long> items = mPlexusManager.getWatchlistItems();

				// Only shows with a positive unwatched count are kept, and the two lists stay
				// index-aligned. For example, counts 3, 0 and 5 yield two shows with counts [3,
				// 5].
				for (Long showId : items) {
					try {
						Show show = mPlexusManager.getShow(showId);
						WatchData watchData = mPlexusManager.getWatchData(showId);
						int count = watchData.getUnwatchedCountTotal(show);

						if (count > 0) {
							pagerShows.add(show);
							pagerCounts.add(count);
						}
					} catch (IOException e) {
						// A failure for one show only skips that show; the loop goes on with the
						// rest.
						Logger.l(e.getMessage());
					}
				}

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Results that arrive after the fragment has been detached are dropped.
						if (!isDetached()) {
							setAdapter(pagerShows, pagerCounts);
						}
					}
				}
				);
			}
		}).start();
	}

	private void setAdapter(ArrayList<Show> pagerShows, ArrayList<Integer> pagerCounts) {
		// A new adapter replaces the old pages on every refresh.
		UnwatchedPagerAdapter adapter = new UnwatchedPagerAdapter(mActivity, pagerShows, pagerCounts);
		mViewPager.setAdapter(adapter);

		ArrayList<KitKatIndicator.PageMarkerResources> markers = new ArrayList<KitKatIndicator.PageMarkerResources>();
		for (int i = 0; i < pagerShows.size(); i++) {
			markers.add(new KitKatIndicator.PageMarkerResources());
		}

		// Old markers are cleared first, so the marker count always matches the number of pages.
		mIndicator.resetMarkers();
		mIndicator.addMarkers(markers, true);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the highlighted marker in step with the visible page.
				mIndicator.setActiveMarker(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		}
		);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sThis = null;
	}

	/**
	 * Takes no arguments.
	 */
	public static Fragment newInstance() {
		RecentCardsFragment frag = new RecentCardsFragment();

		return frag;
	}
}
