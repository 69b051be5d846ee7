/*
 * Shows one episode in a tablet layout, with an actors list in a left sliding menu and the
 * episode's comments in a right one. onCreate reads the series and episode ids from the intent,
 * makes them the selected pair in SeriesManager, builds the sliding menu and actors fragment, then
 * starts a thread that refetches the series through GetSeries, saves it and asks the series and
 * episode list fragments to reload on the main thread. Whenever fragments resume with a selected
 * episode, refreshEpisode puts in a new episode fragment and a new comments fragment, whose
 * comment count comes back through onCommentsLoaded. The menu and button handlers act on the
 * current episode fragment.
 */
package com.lannefen.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.lannefen.App;
import com.lannefen.DBAdapter;
import com.lannefen.Logger;
import com.lannefen.R;
import com.lannefen.api.methods.GetSeries;
import com.lannefen.helpers.ShareHelper;
import com.lannefen.managers.SeriesManager;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Comment;
import com.lannefen.objects.Series;
import com.lannefen.ui.fragments.ActorListFragment;
import com.lannefen.ui.fragments.EpisodeCommentsFragment;
import com.lannefen.ui.fragments.EpisodeFragment;
import com.lannefen.ui.fragments.EpisodeListFragment;
import com.lannefen.ui.fragments.SeriesFragment;
import com.lannefen.ui.views.appmsg.AppMsg;
import com.google.android.youtube.player.YouTubeIntents;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class EpisodeTabletActivity extends BaseActivity implements EpisodeCommentsFragment.IOnCommentsLoaded {
	private Series mSeries;
	private ActorListFragment mActorsFragment;
	private EpisodeFragment mEpisodeFragment;
	private SlidingMenu mSlidingMenu;

	private Thread mReloadSeriesThread;
	
	/**
	 * Assigned in onCreate, so it refers to the most recently created instance.
	 */
	public static EpisodeTabletActivity sThis;
	private EpisodeCommentsFragment episodeCommentsFragment;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sThis = this;
		// initData has to run first because it stores the intent's series and episode as the
		// selection that the next line reads back.
		initData();
		mSeries = SeriesManager.getSelectedSeries(mApp);
		// The sliding menu is built before any fragment goes into it; initCommentsFragment,
		// reached later from onResumeFragments, also needs mSlidingMenu to exist.
		initSlidingMenu();
		initActorsFragment();
		
		// Reload the series from the API in the background and refresh the lists if it is still selected
		mReloadSeriesThread = new Thread(new Runnable() {
			public void run() {
				GetSeries seriesApi = new GetSeries(mApp, mSeries);
				seriesApi.call();
				Series loadedSeries = seriesApi.getSeries();
				// With no result from the API the cached series stays in use and no list is
				// refreshed.
				if (loadedSeries == null) return;
				mSeries = loadedSeries;
				
				DBAdapter dbAdapter = mApp.getDBAdapter();
				dbAdapter.updateSeries(mSeries);
				
				Series savedSeries = SeriesManager.getSelectedSeries(mApp);
				Episode episode = SeriesManager.getSelectedEpisode(mApp);

				int seriesId = savedSeries.getSeriesId();
				if (seriesId == mSeries.getSeriesId()) {
					// The series is read back after the database update and reselected with the
					// episode captured above, so the selection refers to the refreshed object.
					mSeries = SeriesManager.getSeries(mApp, seriesId);
					SeriesManager.setSelected(mSeries, episode);
					
					// The fragments are touched through mHandler because this code runs on the
					// background thread; the catch absorbs any failure, such as a null static
					// sThis in either fragment.
					mHandler.post(new Runnable() {
						public void run() {
							try {
								SeriesFragment.sThis.initData();
								EpisodeListFragment.sThis.initData();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
		mReloadSeriesThread.start();
	}
	
	protected int getLayoutRes() {
		return R.layout.activity_episode;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here return true; anything else takes the superclass result.
		boolean result = true;
		switch (item.getItemId()) {
		//App Bar Icons
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_share: //Share
			onShare();
			break;
		case R.id.menu_youtube: //Youtube
			// The view argument is not used by onYoutube, so the menu path passes null.
			onYoutube(null);
			break;
		case R.id.menu_imdb: //Imdb
			onIMDB();
			break;
		case R.id.menu_actors:
			mSlidingMenu.toggle();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
	
	public void onYoutube(View v) {
		try {
			// The search query is built from the current episode and the series title; if no
			// activity can handle the intent an alert message is shown.
			Intent intent = YouTubeIntents.createSearchIntent(this, mEpisodeFragment.getEpisode().getYoutubeQuery(mSeries.getTitle()));
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AppMsg.makeText(this, R.string.youtube_app_not_found, AppMsg.STYLE_ALERT).show();
		}
	}
	
	public void onAddToCalendar(View v) {
		startActivity(App.getCalendarIntent(this, mSeries, mEpisodeFragment.getEpisode()));
	}
	
	private void onShare() {
		Episode episode = mEpisodeFragment.getEpisode();
		mApp.trackEvent("UI Action", "episode_share", mSeries.getTitle() + " " + episode.getEpisodeIndex(), 0L);
		ShareHelper.onShare(this, mEpisodeFragment.getEpisode());
	}
	
	private void onIMDB() {
		App.launchIMDbSeries(this, mSeries);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
	}
	
	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// Without a selected episode nothing is replaced, so the empty placeholder keeps showing.
		if (SeriesManager.getSelectedEpisode(mApp) != null) {
			refreshEpisode();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	private void initData() {
		//Get some activity params from the intent
		try {
			Bundle extras = getIntent().getExtras();
			int seriesId = extras.getInt("seriesId");
			mSeries = SeriesManager.getSeries(mApp, seriesId);

			int episodeId = extras.getInt("episodeId");
			Episode episode = mDBAdapter.getEpisode(episodeId);
			SeriesManager.setSelected(mSeries, episode);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			// Whether parsing succeeded or not, mSeries comes from the current selection, so a
			// failed intent falls back to whatever was selected before.
			mSeries = SeriesManager.getSelectedSeries(mApp);
			onLoadDone();
		}
	}
	
	private void initSlidingMenu() {
		mSlidingMenu = new SlidingMenu(this, SlidingMenu.SLIDING_CONTENT);
		// Only the left menu at first; initCommentsFragment switches to LEFT_RIGHT once an episode
		// is shown.
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setMenu(R.layout.slidingmenu);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow_left);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);

		mSlidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
		mSlidingMenu.setBehindScrollScale(0.25f);
		mSlidingMenu.setBehindWidthRes(R.dimen.comment_fragment_width);

		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
	
	private void initActorsFragment() {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction behindFragment = manager.beginTransaction();
		mActorsFragment = new ActorListFragment();
		behindFragment.replace(R.id.menuRoot, mActorsFragment);
		behindFragment.commit();
	}
	
	private void onLoadDone() {
		String seriesName = mSeries.getTitle();
		setTitle(seriesName);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	public void refreshEpisode() {
		if (findViewById(R.id.empty_episode) != null)
			findViewById(R.id.empty_episode).setVisibility(View.GONE);
    	
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		EpisodeFragment fragment = new EpisodeFragment();
		transaction.replace(R.id.episode_fragment_container, fragment);
    	transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
        // commit is asynchronous, so the fragment stored here may not be attached yet when a
        // handler calls it.
        this.mEpisodeFragment = fragment;
        
        // The comments are rebuilt for every episode refresh so they belong to the newly shown
        // episode.
        initCommentsFragment();
	}
	
	public void initCommentsFragment() {
		mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		mSlidingMenu.setSecondaryMenu(R.layout.comments_fragment_container);
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.shadow_right);
		
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction behindFragment = manager.beginTransaction();
		this.episodeCommentsFragment = new EpisodeCommentsFragment();
		// The listener is set before commit, so the loaded comments reach onCommentsLoaded in this
		// activity.
		episodeCommentsFragment.setOnCommentsLoadedListener(this);
		behindFragment.replace(R.id.commentsFragment, episodeCommentsFragment);
		behindFragment.commit();
	}
	
	public void refreshList() {
		try {
			EpisodeListFragment.sThis.initData();
		} catch (Exception e) {
			Logger.l(e);
		}
	}
	
	public void onSeriesClick(View v) {
	}
	
	public void onComments(View v) {
		mSlidingMenu.showSecondaryMenu(true);
	}
	
	public void onCommentsLoaded(ArrayList<Comment> comments) {
		try {
			// Only the comment count is passed on; the catch covers a null fragment or list.
			mEpisodeFragment.setComments(comments.size());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
