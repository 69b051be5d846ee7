/*
 * Syncs the local watchlist with Trakt in the background when a network is available. On the first
 * run it migrates shows and watched episodes from the old SQL database into PlexusManager; on
 * later runs it pulls the remote watchlist and watched data, then refreshes stored show data that
 * is out of date. After either path it uploads the local watchlist, signals PlexusManager,
 * releases its wake lock and restarts the notification scheduler. The service doubles as the
 * Retrofit error handler for the synchronous requests, so a failed request surfaces as a
 * RetrofitError caught in onHandleIntent.
 */
package com.lannefen.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.lannefen.App;
import com.lannefen.DBAdapter;
import com.lannefen.Logger;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;
import com.lannefen.retrofit.TraktResponse;
import com.lannefen.retrofit.routes.ShowRoute;
import com.lannefen.retrofit.routes.UserRoute;
import com.lannefen.types.Show;
import com.lannefen.types.WatchData;
import com.lannefen.types.WatchlistShow;
import com.lannefen.types.retrofit.ShowDataJSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WatchlistUpdateService extends IntentService implements ErrorHandler{
	/**
	 * Defaults to true, so a fresh install runs the migration first.
	 */
	public static final String PREF_FIRST_PLEXUS_RUN = "firstPlexusRun";
	private PowerManager.WakeLock mWakeLock;
	private App mApp;
	private PlexusManager mPlexusManager;

	public WatchlistUpdateService() {
		super("WatchlistUpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// first - if not connected drop the service
		mApp = App.getInstance(getBaseContext());
		mPlexusManager = PlexusManager.getInstance(mApp);

		// checkConnectionOrDrop returns true when there is no connection, after calling stopSelf,
		// so the body below runs only when connected.
		if(!checkConnectionOrDrop()){
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "lannefen");
			mWakeLock.acquire();

			mApp = App.getInstance(getBaseContext());

			boolean firstRun = Pref.getPrefBoolean(PREF_FIRST_PLEXUS_RUN, true);

			if(mApp.isLoggedIn()){
				try {
					if(firstRun){
						// The flag is cleared only when every show migrated, so a failed migration
						// is retried on the next run.
						if(upgradeFromOldSQL()) Pref.setPrefBoolean(PREF_FIRST_PLEXUS_RUN, false);
					}else{
						// The watchlist is pulled first so that shows newly added from Trakt are
						// included when updateShowsData reads the watchlist items.
						updateWatchlist();
						updateShowsData();
					}
				} catch (RetrofitError e) {
					// A request that failed ends this pull; the next run tries again.
				}
				// Last step - Upload data to Trakt
				uploadWatchlistToTrakt();
			}

			// Reached whether or not the user is logged in, so listeners are signalled on every
			// connected run.
			mPlexusManager.onWatchlistUpdateDone();

			if(mWakeLock.isHeld()) mWakeLock.release();

			// trigger a time again and stop self
			mApp.startNotificationScheduler();
			// Scheduled after the wake lock is released, in either login state.
			stopSelf();
		}
	}

	/**
	 * Returning the same error makes Retrofit throw it from the synchronous call, which ends the
	 * pull in the catch of onHandleIntent.
	 */
	@Override
	public Throwable handleError(RetrofitError retrofitError) {
		String msg = retrofitError.getMessage();
		Logger.l(msg);
		retrofitError.printStackTrace();
		mApp.trackEvent("HandleError", "WatchlistUpdateService", "error1 - " + retrofitError.getMessage(), null);
		return retrofitError;
	}

	private boolean checkConnectionOrDrop(){
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected =  false;
		
		// On this branch the background-data setting decides, not whether the active network is
		// connected.
		if(App.isHoneycomb()){
			connected = cm.getBackgroundDataSetting();
		}else{
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null) connected = activeNetwork.isConnected();
		}

		if ( !connected )
		{
			stopSelf();
			return true;
		}
		return false;
	}

	private void updateWatchlist(){
		// This service is passed as the error handler, so failures here go through handleError.
		RestAdapter restAdapter = mApp.getTraktAdapter(true, this);

		UserRoute userRoute = restAdapter.create(UserRoute.class);
		this.getWatchlistFromTrakt(userRoute);
		this.getWatchDataFromTrakt(userRoute);
	}

	private void getWatchDataFromTrakt(UserRoute watchlist) {
		List<WatchData> watched = watchlist.getWatchedShows(mApp.getBasicAuth(), Pref.getPrefString("username"));
		// Each watched entry is handed to PlexusManager one at a time.
		for(WatchData traktWatchData : watched){
			mPlexusManager.saveWatchData(traktWatchData);
		}
	}

	private void uploadWatchlistToTrakt(){
		ArrayList<WatchlistShow> watchlist = mPlexusManager.getWatchlist();
		Callback<TraktResponse> callback = new Callback<TraktResponse>(){
			@Override
			public void success(TraktResponse show, Response response) {
				Toast.makeText(mApp, R.string.watchlist_updated, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				retrofitError.printStackTrace();
			}
		};

		// This handler returns null instead of the error, unlike handleError above.
		RestAdapter restAdapter = mApp.getTraktAdapter(true, new ErrorHandler(){
			@Override
			public Throwable handleError(RetrofitError retrofitError) {
				retrofitError.printStackTrace();
				mApp.trackEvent("Error", "WatchlistUpdateService", "error2 - " + retrofitError.getMessage(), null);
				return null;
			}
		});
		ShowRoute showRoute = restAdapter.create(ShowRoute.class);
		// The whole local watchlist goes up in one asynchronous request, and the callback shows a
		// toast on success.
		ShowDataJSON data = new ShowDataJSON(watchlist);
		showRoute.addToWatchlist(mApp.getBasicAuth(), data, callback);
	}

	private void getWatchlistFromTrakt(UserRoute watchlist) {
				ArrayList<WatchlistShow> remoteWatchlist = watchlist.getWatchlist(mApp.getBasicAuth(), Pref.getPrefString("username"));
				// Only adds shows missing locally; local shows absent from the remote list are
				// left in place.
				for (WatchlistShow show : remoteWatchlist){
					// check if show is in local watchlist
					boolean exists = mPlexusManager.isShowInWatchlist(show);
					if(!exists){
						mPlexusManager.saveToWatchlist(show);
					}
				}
				// Called once after the loop, even if nothing was added.
				mPlexusManager.onWatchlistChanged();
	}
	
	private void updateShowsData(){
		RestAdapter restAdapter = mApp.getTraktAdapter(true, this);
		final ShowRoute watchlist = restAdapter.create(ShowRoute.class);

		ArrayList<Long> watchlistShows = mPlexusManager.getWatchlistItems();

		for(int i=0; i < watchlistShows.size(); i++){
			final Long seriesId = watchlistShows.get(i);

			Show show = null;
			try {
				// An IOException is treated as a missing show, which leads to a full download
				// below.
				show = mPlexusManager.getShowFromDisk(seriesId);
			} catch (IOException e) {
				Log.d("lannefen", "show " + seriesId + " not found on disk.");
			}
			final boolean showExists = show != null;
			final Show localShow = show;

			if(showExists){
				// update if they are old
				if(Pref.shouldTryToUpdate(show)){
					Show remoteShow = watchlist.getShowBasic(mApp.getBasicAuth(), seriesId);
					// A full fetch happens only when the remote timestamp is newer: remote 200
					// against local 150 downloads, equal values skip.
					boolean shouldDownload = remoteShow.getLastUpdated() > localShow.getLastUpdated();
					if(shouldDownload){
						// The new timestamp is recorded before the full show is fetched and saved.
						Pref.setLastUpdated(remoteShow);
						Show fullShow = watchlist.getShowFull(mApp.getBasicAuth(), seriesId);
						mPlexusManager.saveShowData(fullShow);
					}
				}
			}else{
				Show fullShow = watchlist.getShowFull(mApp.getBasicAuth(), seriesId);
				mPlexusManager.saveShowData(fullShow);
			}
		}
	}

	/**
	 * Order matters: save the watchlist, download show data, then mark watched episodes, which
	 * needs that show data. The old database is cleared last, so it is still readable by the loop,
	 * and only when every show was migrated, which the result tells.
	 */
	private boolean upgradeFromOldSQL() {
		DBAdapter dba = mApp.getDBAdapter();
		// read from old DB and save each series as watchlistShow
		ArrayList<Series> series = dba.getAllTVShows();
		for(Series s : series){
			WatchlistShow watchlistShow = WatchlistShow.generateWatchlistShow(s);
			mPlexusManager.saveToWatchlist(watchlistShow);
		}
		updateShowsData();

		ArrayList<Long> watchlistShows = mPlexusManager.getWatchlistItems();
		boolean migrationFailed = false;
		for(Long showId : watchlistShows){
			// carry the watched episodes over from the old DB
			ArrayList<Episode> watchedEpisodes = dba.getWatchedEpisodes(showId.intValue());
			try {
				Show showData = mPlexusManager.getShow(showId);
				ArrayList<com.lannefen.types.series.Episode> episodes = showData.getEpisodesFromOldData(watchedEpisodes);
				// A null callback is passed, so nothing is notified per episode during migration.
				mPlexusManager.setEpisodesAsWatched(showData, episodes, true, null);
			} catch (IOException e) {
				e.printStackTrace();
				migrationFailed = true;
			}
		}
		// Clear the old Series DB
		if(!migrationFailed) dba.deleteAll();
		return !migrationFailed;
	}
}
