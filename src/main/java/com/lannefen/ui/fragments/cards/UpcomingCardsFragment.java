/*
 * Upcoming-episodes tab: it supplies a cursor of upcoming episodes and a header whose pager shows
 * upcoming premieres. Because of its class, CardsFragment builds MainAdapter with the upcoming
 * flag set. After each load, onLoadDoneAbstract copies the premiere rows into EpisodeRow objects
 * on a background thread and closes that cursor and its data source. It then posts to the UI
 * thread, which sets the pager adapter and one indicator marker per row. onCreate publishes the
 * instance in the static sThis and onDestroy clears it.
 */
package com.lannefen.ui.fragments.cards;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.Logger;
import com.lannefen.R;
import com.lannefen.managers.plexus.database.EpisodeDataSource;
import com.lannefen.objects.Episode;
import com.lannefen.types.EpisodeRow;
import com.lannefen.ui.pageradapters.PremierePagerAdapter;
import com.lannefen.ui.views.kitkat.KitKatIndicator;

import java.util.ArrayList;
import java.util.Calendar;

public class UpcomingCardsFragment extends CardsFragment {
	@SuppressWarnings("unused")
	private boolean viewFlipperInit;
	private KitKatIndicator mIndicator;
	private ViewPager mViewPager;

	public UpcomingCardsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gives other classes access to the live instance.
		sThis = this;
		Logger.onCreate(this);
	}

	@Override
	protected Cursor getEpisodesAbstract() {
		// The cursor is returned open; CardsFragment closes it once a newer load replaces it.
		EpisodeDataSource db = new EpisodeDataSource(getActivity());
		db.open();

		return db.getUpcomingEpisodes();
	}

	@Override
	protected View getHeaderView() {
		return initHeader();
	}

	private View initHeader() {
		View header = LayoutInflater.from(mActivity).inflate(R.layout.header_watchlist_main, null);

		TextView galleryTitle = (TextView) header.findViewById(R.id.galleryTitle);
		galleryTitle.setText(R.string.premieres);
		galleryTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_premieres, 0, 0, 0);
		((TextView) header.findViewById(R.id.title)).setText(R.string.upcoming);

		// setPremiereAdapter uses these fields later. onLoadDone builds the header before it calls
		// onLoadDoneAbstract, so both fields are set by then.
		mViewPager = (ViewPager) header.findViewById(R.id.galleryViewPager);
		mIndicator = (KitKatIndicator) header.findViewById(R.id.kitkatIndicator);

		return header;
	}

	@Override
	protected void onLoadDoneAbstract() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A separate data source serves the premieres query and is closed below, so only
				// the copied list crosses to the UI thread.
				EpisodeDataSource db = new EpisodeDataSource(getActivity());
				db.open();

				Cursor cursor = db.getUpcomingPremieres();
				final ArrayList<EpisodeRow> items = new ArrayList<EpisodeRow>();

				// On an empty cursor, isAfterLast is already true after moveToFirst, so the loop
				// is skipped and the pager gets no pages.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					EpisodeRow series = new EpisodeRow(cursor);
					items.add(series);
					cursor.moveToNext();
				}
				cursor.close();
				db.close();
				// Pager and indicator views may only be touched on the UI thread, so the list is
				// handed over through mHandler.
				mHandler.post(
					new Runnable() {
						@Override
						public void run() {
							setPremiereAdapter(items);
						}
					}
				);
			}
		}
		).start();
		// This is logged as soon as the thread starts, before the premieres have loaded.
		Logger.onLoadDone(this);
	}

	private void setPremiereAdapter(ArrayList<EpisodeRow> items) {
		// Results that arrive after the fragment has been detached are ignored.
		if (!isDetached()) {
			PremierePagerAdapter adapter = new PremierePagerAdapter(mActivity, items);
			mViewPager.setAdapter(adapter);

			// One marker per premiere; for example, four rows give four markers.
			ArrayList<KitKatIndicator.PageMarkerResources> markers = new ArrayList<KitKatIndicator.PageMarkerResources>();
			for (int i = 0; i < items.size(); i++) {
				markers.add(new KitKatIndicator.PageMarkerResources());
			}

			// Clearing first keeps markers from earlier loads out of the new set.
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
	}

	private void initAlarmTest() {
		for (int i = 0; i < 3; i++) {
			Episode episode = mEpisodes.get(i);
			int episodeId = episode.getEpisodeDbId();

			// Set the alarm for five seconds from now
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.SECOND, 5);

			// Schedule the alarm!
			AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
			PendingIntent sender = App.getAlarmIntent(mActivity, episodeId);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		}
	}

	/**
	 * Cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static UpcomingCardsFragment sThis;

	@Override
	public void onDestroy() {
		super.onDestroy();
		sThis = null;
	}

	/**
	 * Takes no arguments.
	 */
	public static Fragment newInstance() {
		UpcomingCardsFragment frag = new UpcomingCardsFragment();

		return frag;
	}
}
