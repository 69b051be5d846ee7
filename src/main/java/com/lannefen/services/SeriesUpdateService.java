/*
 * Runs in the background, and only when the network allows: it holds a partial wake lock while it
 * brings the stored shows up to date and reports progress as broadcasts. Each broadcast carries
 * either a series id or a negative status code. onHandleIntent checks connectivity, sets up the
 * shared app and database, then calls doEverything, which runs the one-time cleanups and
 * migrations. Logged-in users get watchlist and watched-episode sync; otherwise each stored show
 * not refreshed within a week is fetched again. The finish broadcast and notification scheduling
 * end the run, unless the migration screen is launched instead.
 */
package com.lannefen.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.lannefen.App;
import com.lannefen.DBAdapter;
import com.lannefen.DBAdapterOld;
import com.lannefen.Pref;
import com.lannefen.api.methods.GetSeries;
import com.lannefen.api.methods.sync.GetWatched;
import com.lannefen.api.methods.sync.MarkSeen;
import com.lannefen.api.methods.user.AddToWatchlist;
import com.lannefen.api.methods.user.GetWatchlist;
import com.lannefen.managers.SeriesManager;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;
import com.lannefen.ui.CollectionMigrationActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class SeriesUpdateService extends IntentService {
	public static final String PARAM_OUT_MSG = "omsg";

	/**
	 * Acquired in onHandleIntent and released on both branches of doEverything.
	 */
	private PowerManager.WakeLock mWakeLock;

	/**
	 * mDB and mApp are set only after the connectivity check passes, and every helper below relies
	 * on them.
	 */
	private DBAdapter mDB;

	private App mApp;

	public SeriesUpdateService() {
		super("SeriesUpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// initialize vars
		if (!checkConnectionOrDrop()) {
			// Reached only when checkConnectionOrDrop returned false. On true it has already
			// broadcast the status and stopped.
			final PowerManager pm = (PowerManager) getSystemService(
					Context.POWER_SERVICE);
			mWakeLock =
					pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "lannefen");
			// Keeps the CPU running through the database and network work even with the screen
			// off.
			mWakeLock.acquire();
			mApp = App.getInstance(getBaseContext());
			mDB = mApp.getDBAdapter();
			doEverything();
		}
	}

	private void doEverything() {
		// Let's sync our shows
		broadcastUpdate(SeriesUpdatingReceiver.UPDATE_START); // magic # for starting download

		// Each one-time step is guarded by a pref flag that the step sets at its end. Duplicate
		// removal runs before upgradeDatabase, so it only sees shows already in the new database.
		if (!Pref.getPrefBoolean("duplicatesRemoved")) {
			removeAllDuplicateEpisodes();
		}

		if (!Pref.getPrefBoolean("upgradeDb1")) {
			upgradeDatabase();
		}

		// Until the watchlist migration is done, the migration screen opens instead of a sync, and
		// this path sends no finish broadcast. FLAG_ACTIVITY_NEW_TASK is needed because a service
		// context starts the activity.
		if (!Pref.getPrefBoolean("upgradeToWatchlist")) {
			Intent i = new Intent(this, CollectionMigrationActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			mWakeLock.release();
			stopSelf();
		} else {
			if (mApp.isLoggedIn()) {
				syncWatchlist();
				syncWatched();
			} else {
				// Every show's id is broadcast, even when it is skipped as recently updated, so
				// the receiver keeps the progress bar up.
				ArrayList<Series> sl = mDB.getAllTVShows();
				for (int i = 0; i < sl.size(); i++) {
					Series series = sl.get(i);
					broadcastUpdate(series.getSeriesId());

					if (!wasUpdatedThisWeek(series)) {
						updateSeries(series);
						mApp.trackEvent("network",
								"update",
								series.getNetwork().toUpperCase(), 0L);
					}
				}
			}

			mWakeLock.release();
			// Sent after the lock is released so the receiver hides the progress bar and refreshes
			// the main screen.
			broadcastUpdate(SeriesUpdatingReceiver.UPDATE_FINISHED); // magic
																		// #
																		// for
																		// finishing
																		// download

			mApp.startNotificationScheduler();
			stopSelf();
		}
	}

	private boolean checkConnectionOrDrop() {
		// Stop if we aren't connected
		ConnectivityManager mgr =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// Starts as dropped, so with no active network the work is skipped.
		boolean dropCall = true;
		// When App.isHoneycomb() is true only the background-data setting decides; otherwise the
		// active network must report connected.
		if (App.isHoneycomb())
			dropCall = !mgr.getBackgroundDataSetting();
		else {
			NetworkInfo ni = mgr.getActiveNetworkInfo();
			if (ni != null)
				dropCall = !ni.isConnected();
		}

		if (dropCall) {
			// -2 equals UPDATE_FINISHED, so a dropped run still makes the receiver hide its
			// progress bar.
			broadcastUpdate(-2);
			stopSelf();
			return true;
		} else
			return false;
	}

	/*
	 * This method will upgrade from the old to the newer version of Lannefen's database.
	 */
	private void upgradeDatabase() {
		broadcastUpdate(SeriesUpdatingReceiver.UPGRADING_DATABASE);

		// Each show is copied with its episodes into the new database and then removed from the
		// old one. A rerun after an interruption therefore copies only the shows that remain.
		DBAdapterOld olddb = new DBAdapterOld(mApp);

		ArrayList<Series> shows = olddb.getAllTVShows();
		for (int i = 0; i < shows.size(); i++) {
			Series show = shows.get(i);
			ArrayList<Episode> episodes = olddb.getAllEpisodes(show.getSeriesId(), false);

			show.setEpisodes(episodes);

			mDB.addSeries(show, show.getType(), 0);
			olddb.removeShow(show);
		}

		Pref.setPrefBoolean("upgradeDb1", true);
		broadcastUpdate(SeriesUpdatingReceiver.UPGRADING_DATABASE_DONE);
	}

	/**
	 * Remove duplicate episode rows of all visible shows.
	 */
	private void removeAllDuplicateEpisodes() {
		ArrayList<Series> shows = mDB.getVisibleTVShows();

		for (int i = 0; i < shows.size(); i++) {
			int id = shows.get(i).getSeriesId();
			ArrayList<Episode> episodes = mDB.getAllEpisodes(id, false);
			// Pairwise comparison keeps the earliest copy in list order and deletes each later
			// match by its database row id.
			for (int j = 0; j < episodes.size(); j++) {
				Episode ep1 = episodes.get(j);
				for (int z = j + 1; z < episodes.size(); z++) {
					Episode ep2 = episodes.get(z);
					if (ep1.isSameEpisode(ep2)) {
						mDB.removeRow("episodes", "id", ep2.getEpisodeDbId());
					}
				}
			}
		}

		Pref.setPrefBoolean("duplicatesRemoved", true);
	}

	private void syncWatchlist() {
		GetWatchlist api = new GetWatchlist(mApp);
		api.call();
		// Read before the loop, with true as the default the first time.
		boolean firstSync = Pref.getPrefBoolean("firstSync", true);

		ArrayList<Series> watchlist = api.getWatchlist();
		for (Series series : watchlist) {
			final int seriesId = series.getSeriesId();

			// Known shows are refetched when their stored data is incomplete or older than a week,
			// and they always get their rating updated. Unknown shows are added.
			if (mDB.isTVShowInDB(seriesId)) {
				Series dbSeries = SeriesManager.getSeries(mApp, seriesId);
				if (!dbSeries.isCompleteData() || !wasUpdatedThisWeek(series)) {
					addOrUpdateSeries(series);
				}
				updateRating(series);
			} else {
				addOrUpdateSeries(series);
			}
		}

		ArrayList<Series> dbShows = mDB.getVisibleTVShows();
		if (!firstSync && watchlist.size() > 0) {
			for (final Series series : dbShows) {
				if (existsInWatchlist(watchlist, series)) {
					// they're the same so do nothing
				} else {
					if (series.isSynced() && series.isType(1)) {
						// shows removed from the remote watchlist are kept locally
					}
				}
			}
		} else if (firstSync) {
			// Cleared only on the first run, whether or not the remote watchlist was empty.
			Pref.setPrefBoolean("firstSync", false);
		}

		// Push the local shows to the remote watchlist.
		AddToWatchlist awApi = new AddToWatchlist(mApp, dbShows);
		awApi.call();
	}

	private void updateRating(Series series) {
		mDB.updateSeriesRating(series);
	}

	private boolean wasUpdatedThisWeek(Series series) {
		boolean retVal = false;
		// 604800000 ms is seven days. For example, a stored time three days back gives 259200000,
		// which is less, so the show counts as fresh.
		if (System.currentTimeMillis()
				- Pref.getPrefLong(String.valueOf(series.getSeriesId())) < 604800000L) {
			retVal = true;
		}

		return retVal;
	}

	private void addOrUpdateSeries(Series series) {
		ArrayList<Episode> episodes = series.getEpisodes();

		// Without stored episodes the full series is fetched, and the fetched object replaces the
		// argument.
		if (series == null || episodes == null || episodes.size() == 0) {
			GetSeries api = new GetSeries(mApp, series);
			api.call();
			series = api.getSeries();
		}

		if (series != null) {
			broadcastUpdate(series.getSeriesId());
		}

		// Only complete data is written: a show already stored is updated and made visible again,
		// and otherwise it is inserted.
		if (series != null && series.isCompleteData()) {
			int showId = series.getSeriesId();
			if (mDB.isTVShowInDB(series.getSeriesId())) {
				// Update series info
				mDB.updateSeries(series);
				// make visible again
				mDB.setTVShowVisibility(true, showId, true);
			} else {
				mDB.addSeries(series, 1, 1);
			}
		}
	}

	private boolean existsInWatchlist(ArrayList<Series> watchlist,
			Series series) {
		boolean retVal = false;

		// Matches on series id alone, stopping at the first hit.
		for (Series remote : watchlist) {
			if (remote.getSeriesId() == series.getSeriesId()) {
				retVal = true;
				break;
			}
		}

		return retVal;
	}

	private void syncWatched() {
		ArrayList<Series> allSeries = mDB.getVisibleTVShows();
		// Local watched episodes are pushed for every visible show before the remote watched list
		// is pulled, so local marks reach the remote side first.
		for (final Series s : allSeries) {
			ArrayList<Episode> watchedEpisodes = mDB.getWatchedEpisodes(s.getSeriesId());
			MarkSeen api = new MarkSeen(mApp, s, watchedEpisodes);
			api.call();
		}

		GetWatched watchedapi = new GetWatched(mApp);
		watchedapi.call();

		// the watched api just gets all the watched shows -- so do some
		// comparing <=/==
		ArrayList<Series> watched = watchedapi.getWatched();
		for (Series series : watched) {
			HashMap<Integer, JSONArray> watchedEpisodes = series.getSeasonHash();
			for (int seasonInt : watchedEpisodes.keySet()) {
				// The season number is converted with App.pad into the form passed to
				// SeriesManager.getSeason and the database calls.
				String season = App.pad(seasonInt);
				ArrayList<Episode> episodes = SeriesManager.getSeason(mApp, series.getSeriesId(),
						season);
				JSONArray array = watchedEpisodes.get(seasonInt);
				// compare the numbers of the two to make sure
				if (array.length() < episodes.size()) {
					// mark each episode as watched
					for (int j = 0; j < array.length(); j++) {
						try {
							int episodeNumber = array.getInt(j);
							mDB.watchEpisodeNumber(series.getSeriesId(), season, episodeNumber,
									true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else if (array.length() == episodes.size()) {
					mDB.watchSeason(series.getSeriesId(), season, true);
				}
				// Set for every remote season, even one where nothing was marked.
				mApp.setShouldRefreshEpisodes(series.getSeriesId(), true);
			}
		}
	}

	/**
	 * The extra is either a series id or a negative status code, and it is read back by
	 * SeriesUpdatingReceiver.
	 */
	private void broadcastUpdate(int seriesId) {
		Intent intent = new Intent();
		intent.setAction(SeriesUpdatingReceiver.ACTION_RESP);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_OUT_MSG, seriesId);
		sendBroadcast(intent);
	}

	private void updateSeries(Series series) {
		long now = System.currentTimeMillis();

		// shouldUpdateSeries always returns true, so every call fetches the series before writing
		// it.
		if (shouldUpdateSeries(series)) {
			GetSeries api = new GetSeries(mApp, series);
			api.call();
			series = api.getSeries();
		}

		mDB.updateSeries(series);
	}

	private boolean shouldUpdateSeries(Series series) {
		return true;
	}
}
