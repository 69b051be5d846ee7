/*
 * Shows one episode of a series with a main episode fragment plus a series panel and a comments
 * panel. On creation it resolves the series and episode, then builds the fragments in a fixed
 * order; on phones the two side panels sit in a left and right sliding menu. The menu and click
 * handlers share the resolved series and episode for sharing, YouTube search, IMDb and calendar
 * actions. The comments fragment reports back through a callback so the episode fragment can show
 * the comment count.
 */
package com.lannefen.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;
import android.view.View;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.helpers.ShareHelper;
import com.lannefen.managers.SeriesManager;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Comment;
import com.lannefen.objects.Series;
import com.lannefen.ui.fragments.EpisodeCommentsFragment;
import com.lannefen.ui.fragments.EpisodeFragment;
import com.lannefen.ui.fragments.SeriesSlideFragment;
import com.lannefen.ui.views.appmsg.AppMsg;
import com.google.android.youtube.player.YouTubeIntents;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class EpisodeActivity extends BaseActivity implements
		EpisodeCommentsFragment.IOnCommentsLoaded {

	private SlidingMenu mSlidingMenu;
	private Series mSeries;
	private Episode mEpisode;
	private ArrayList<Episode> mSeason;

	private EpisodeFragment episodeFragment;
	private EpisodeCommentsFragment episodeCommentsFragment;
	
	/**
	 * Static handle to the most recently created instance, set in onCreate and reset to null in
	 * onDestroy.
	 */
	public static EpisodeActivity sThis;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sThis = this;

		initLayout();
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_episode;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		sThis = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the action bar.
			Intent intent = NavUtils.getParentActivityIntent(this);
			if (NavUtils.shouldUpRecreateTask(this, intent)) {
				// This activity is NOT part of this app's task, so create a new
				// task
				// when navigating up, with a synthesized back stack.
				TaskStackBuilder.create(this)
				// Add all of this activity's parents to the back stack
						.addNextIntentWithParentStack(intent)
						// Navigate up to the closest parent
						.startActivities();
			} else {
				// This activity is part of this app's task, so simply
				// navigate up to the logical parent activity.
				NavUtils.navigateUpTo(this, intent);
			}
			break;
		case R.id.menu_share:
			onShare();
			break;
		case R.id.menu_youtube:
			// onYoutube never reads its View argument, so the menu path passes null.
			onYoutube(null);
			break;
		case R.id.menu_imdb:
			App.launchIMDbSeries(this, mSeries);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	// Menu actions
	public void onYoutube(View v) {
		try {
			Intent intent = YouTubeIntents.createSearchIntent(this,
					mEpisode.getYoutubeQuery(mSeries.getTitle()));
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Without an app that handles the search intent, startActivity throws and an alert
			// message is shown instead.
			AppMsg.makeText(this, R.string.youtube_app_not_found, AppMsg.STYLE_ALERT).show();
		}
	}

	public void onAddToCalendar(View v) {
		startActivity(App.getCalendarIntent(this, mSeries, mEpisode));
	}

	private void onShare() {
		// The event label joins the series title and episode index with a space, and the value
		// argument is 0.
		mApp.trackEvent(
				"UI Action",
				"episode_share",
				mSeries.getTitle() + " "
						+ mEpisode.getEpisodeIndex(), 0L);

		ShareHelper.onShare(this, mEpisode);
	}

	public void onSeriesClick(View v) {
		App.startSeriesActivity(this);
	}

	private void initData() {
		try {
			// If the extras are missing or loading fails, the exception is swallowed and the
			// finally block still runs.
			Bundle extras = getIntent().getExtras();
			int seriesId = extras.getInt("seriesId");
			int episodeDbId = extras.getInt("episodeId");

			mSeries = SeriesManager.getSeries(mApp, seriesId);
			mEpisode = mDBAdapter.getEpisode(episodeDbId);

			// Update selected episode and series
			SeriesManager.setSelected(mSeries, mEpisode);
		} catch (Exception e) {

		} finally {
			// Always fall back to the currently selected series and episode
			mSeries = SeriesManager.getSelectedSeries(mApp);
			mEpisode = SeriesManager.getSelectedEpisode(mApp);

			onLoadDone();
		}
	}

	private void onLoadDone() {
		// This relies on initData having left mSeries non-null; it also enables the Up button
		// handled in onOptionsItemSelected.
		String seriesName = mSeries.getTitle();
		setTitle(seriesName);

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void initLayout() {
		// initData must run first, because the fragment setup below reads the selected episode it
		// establishes.
		initData();
		initEpisodeFragment();
		initSlidingMenu();
		initShowFragment();
		initCommentsFragment();
	}

	public void initEpisodeFragment() {
		// Rereads the selected episode, which after initData is the pair set through
		// SeriesManager.setSelected or the earlier selection.
		mEpisode = SeriesManager.getSelectedEpisode(mApp);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		episodeFragment = new EpisodeFragment();

		transaction.replace(R.id.root, episodeFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
	}

	private void initSlidingMenu() {
		// mSlidingMenu is created only on phones and stays null elsewhere, so onCloseDrawer and
		// onComments check it before use.
		if (App.isPhone(this)) {
			mSlidingMenu = new SlidingMenu(this, SlidingMenu.SLIDING_CONTENT);
			mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);

			mSlidingMenu.setMenu(R.layout.showfragment);
			mSlidingMenu.setSecondaryMenu(R.layout.comments_fragment_container);

			mSlidingMenu.setShadowDrawable(R.drawable.shadow_left);
			mSlidingMenu.setSecondaryShadowDrawable(R.drawable.shadow_right);
			mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);

			mSlidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
			mSlidingMenu.setBehindScrollScale(0.25f);
			mSlidingMenu.setBehindWidthRes(R.dimen.comment_fragment_width);
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}
	}

	public void initShowFragment() {
		FragmentTransaction behindFragment = getSupportFragmentManager().beginTransaction();
		SeriesSlideFragment showFragment = new SeriesSlideFragment();
		// Fragments are swapped with replace, so rebuilding leaves one fragment per container
		// rather than stacking them.
		behindFragment.replace(R.id.showFragment, showFragment);
		behindFragment.commit();
	}

	// Comments
	public void initCommentsFragment() {
		FragmentTransaction behindFragment = getSupportFragmentManager().beginTransaction();
		episodeCommentsFragment = new EpisodeCommentsFragment();
		// The listener is registered before commit so the fragment can report loaded comments
		// through onCommentsLoaded once it runs.
		episodeCommentsFragment.setOnCommentsLoadedListener(this);
		behindFragment.replace(R.id.commentsFragment, episodeCommentsFragment);
		behindFragment.commit();
	}

	public void onCloseDrawer() {
		if (mSlidingMenu != null) {
			mSlidingMenu.showContent(true);
		}
	}

	@Override
	public void onCommentsLoaded(ArrayList<Comment> comments) {
		// Only the count is passed, and an empty list shows zero. episodeFragment must already
		// exist, which initLayout ensures by creating it before the comments fragment.
		episodeFragment.setComments(comments.size());
	}

	public void onComments(View v) {
		// Comments live in the secondary menu
		if (mSlidingMenu != null) {
			mSlidingMenu.showSecondaryMenu(true);
		}
	}

	public ArrayList<Episode> getSeason() {
		// The season is loaded lazily and reloaded while the cached list is empty. If loading
		// throws, the stack trace is printed and the previous value, possibly null, is returned.
		if (mSeason == null || mSeason.size() == 0) {
			try {
				mSeason = SeriesManager.getSeason(mApp,
						mSeries.getSeriesId(), mEpisode.getSeasonID());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mSeason;
	}
}
