/*
 * Stores and retrieves show, watchlist, watch-progress and IMDb data as JSON files named
 * "<id>.clf" in four subdirectories of the app's files directory, with static in-memory maps in
 * front of the show and watch data. Whether a show is on the watchlist depends only on whether its
 * file exists in the watchlist directory, so listing, searching and logout all work from that
 * directory's file names. Adding, removing and marking episodes first load data asynchronously
 * through worker tasks on a two-thread pool. When the user is logged in, they then call Trakt
 * through Retrofit and apply the local file and SQLite changes in the success callback; when
 * logged out they apply them directly. Registered watchlist listeners are told when a show's
 * watchlist file is deleted or an update pass finishes.
 */
package com.lannefen.managers.plexus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lannefen.App;
import com.lannefen.Logger;
import com.lannefen.interfaces.OnEpisodeWatched;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;
import com.lannefen.managers.plexus.callbacks.PlexusCallbackDual;
import com.lannefen.managers.plexus.database.EpisodeDataSource;
import com.lannefen.managers.plexus.tasks.IMDbDataWorker;
import com.lannefen.managers.plexus.tasks.ShowDataWorker;
import com.lannefen.managers.plexus.tasks.UnwatchedEpisodeCountWorker;
import com.lannefen.managers.plexus.tasks.WatchDataWorker;
import com.lannefen.retrofit.TraktResponse;
import com.lannefen.retrofit.routes.ShowRoute;
import com.lannefen.services.WatchlistUpdateService;
import com.lannefen.types.EpisodeRow;
import com.lannefen.types.IMDbItem;
import com.lannefen.types.SearchResult;
import com.lannefen.types.Show;
import com.lannefen.types.WatchData;
import com.lannefen.types.WatchlistShow;
import com.lannefen.types.retrofit.MarkData;
import com.lannefen.types.retrofit.ShowDataJSON;
import com.lannefen.types.series.Episode;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

// This class handles all show data and files
// This class is used for storing shows and updating shows
public class PlexusManager {
	
	/**
	 * Receivers for watchlist events. onWatchListChanged fires after a watchlist file is deleted
	 * or when onWatchlistChanged is called; onWatchlistUpdateDone fires from the manager's
	 * onWatchlistUpdateDone.
	 */
	public static interface WatchlistChangedListener {
		public void onWatchListChanged();
		public void onWatchlistUpdateDone();
	}
	
	private static final String TAG_PLEXUS_MGR = "plexus";

	/**
	 * Every stored file is named as an id followed by this extension, so a show with id 81189
	 * becomes "81189.clf". getWatchlistItems relies on the text before the first dot being that
	 * id.
	 */
	private static final String LANNEFEN_EXTENSION = ".clf";
	private static final String DIRECTORY_SHOW_DATA = "shows";
	private static final String DIRECTORY_WATCHLIST_DATA = "watchlist";
	private static final String DIRECTORY_WATCH_DATA = "show_watchdata";
	private static final String DIRECTORY_IMDB_DATA = "imdb_data";
	
	/**
	 * The list is static, so listeners registered through any instance receive events. A listener
	 * stays referenced until removeWatchlistListener is called with it.
	 */
	private static ArrayList<WatchlistChangedListener> mWatchlistListeners = new ArrayList<WatchlistChangedListener>();
	public static void addWatchlistListener(WatchlistChangedListener listener) {
		mWatchlistListeners.add(listener);
	}
	public static void removeWatchlistListener(WatchlistChangedListener listener) {
		mWatchlistListeners.remove(listener);
	}
	
	/**
	 * Names pool threads "AsyncTask #1", "AsyncTask #2" and so on, counting from one for the life
	 * of the process.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };
    /**
     * Show, watch-data and IMDb workers run here, so at most two of those loads proceed at once
     * and later ones wait in the pool's queue.
     */
    public static final Executor POOL_EXECUTOR
    = Executors.newFixedThreadPool(2, sThreadFactory);

	private App mApp;
	private static PlexusManager mPlexusManager;
	
	/**
	 * Static copies keyed by id. getShow and getWatchData read these before falling back to disk.
	 * Nothing in this class evicts shows, while onLogout clears only the watch-data map.
	 */
	public static HashMap<Long, Show> mCachedShowData = new HashMap<Long, Show>();
	public static HashMap<Long, WatchData> mCachedWatchData = new HashMap<Long, WatchData>();
	/**
	 * Replaces any earlier entry with the same id.
	 */
	public void saveToCache(Show show) {
		mCachedShowData.put(show.getId(), show);
	}
	public void saveToCache(WatchData watchData) {
		mCachedWatchData.put(watchData.getId(), watchData);
	}
	
	public PlexusManager(App app) {		
		mApp = app;
	}
	
	// returns the shared instance, creating it on first use
	public static PlexusManager getInstance(App app) {
		// Only the first call builds the instance, so the App passed on later calls is ignored.
		if(mPlexusManager == null) {
			mPlexusManager = new PlexusManager(app);
		}
		return mPlexusManager;
	}
	
	/**
	 * Clears the watchlist locally without contacting Trakt. Show files and cached shows are kept;
	 * only watchlist files, watch-data files and cached watch data are removed.
	 */
	public void onLogout(){
		// stop watchlist update service
		mApp.stopService(new Intent(mApp, WatchlistUpdateService.class));
		// drop the watchlist's episodes from SQLite, as removing a show does
		EpisodeDataSource showDataSource = new EpisodeDataSource(mApp);
		// The episode rows must be removed before the watchlist files below are deleted, because
		// getWatchlistItems derives the ids from those file names.
		showDataSource.open();
		for (long tvdb_id : getWatchlistItems()) showDataSource.removeEpisodesData(tvdb_id);
		showDataSource.close();
		// delete internal data; a directory is deleted only once it is empty
		File watchlistDir = getWatchlistDir(mApp);
		// getDirectory recreates these directories the next time they are requested, so saves
		// after a later login still work.
		for (File file : watchlistDir.listFiles()) file.delete();
		watchlistDir.delete();
		File watchDataDir = getWatchDataDir(mApp);
		for (File file : watchDataDir.listFiles()) file.delete();
		watchDataDir.delete();
		mCachedWatchData.clear();
	}
	
	// SHOW DATA RELATED METHODS
	private String getShowFilename(Show show) {
		return show.getId() + LANNEFEN_EXTENSION;
	}
	private String getShowFilename(long tvdb_id) {
		return String.valueOf(tvdb_id) + LANNEFEN_EXTENSION;
	}
	private static File getShowDataDir(Context context) {
		return getDirectory(context, DIRECTORY_SHOW_DATA);
	}
	/**
	 * Writes the show JSON, replacing any earlier file, but does not put it in the cache. For a
	 * watchlisted show its episodes are also written to SQLite, so the episode table follows the
	 * latest data.
	 */
	public void saveShowData(Show show) {
		// save show to disk
		String filename = getShowFilename(show);
		Gson gson = mApp.getGsonInstance();
		String jsonData = gson.toJson(show);
		saveFile(getShowDataDir(mApp), filename, jsonData);
		if(isShowInWatchlist(show.getId())) {
			saveEpisodesToSQLDatabase(show);
		}
	}
	/**
	 * Opens a fresh data source for each call and closes it afterwards, so the caller holds no
	 * connection.
	 */
	public void saveEpisodesToSQLDatabase(Show show) {
		EpisodeDataSource showDataSource = new EpisodeDataSource(mApp);
		showDataSource.open();
		showDataSource.saveEpisodesData(show);
		showDataSource.close();
	}
	/**
	 * Returns the cached object when present; otherwise it reads the file on every call, because
	 * the disk result is not added to the cache. It throws FileNotFoundException when the show has
	 * never been saved.
	 */
	public Show getShow(Long seriesId) throws IOException {
		Show retVal = mCachedShowData.get(seriesId);
		if(retVal == null) {
			// get show from disk
			retVal = getShowFromDisk(seriesId);
		}
		return retVal;
	}	
	public Show getShowFromDisk(Long seriesId) throws IOException {
		Gson gson = mApp.getGsonInstance();
		String filename = getShowFilename(seriesId);
		String jsonData = PlexusManager.readFile(PlexusManager.getShowDataDir(mApp), filename);
		JsonReader reader = new JsonReader(new StringReader(jsonData));
		// Lenient parsing accepts slightly malformed JSON instead of failing on it.
		reader.setLenient(true);
		Show retVal = gson.fromJson(reader, Show.class);
		return retVal;
	}
	public void getShowAsync(Long seriesId, PlexusCallback callback, boolean cacheToDisk) {
		// cacheToDisk is handed to the worker, which decides whether the fetched show is saved.
		new ShowDataWorker(mApp, callback, cacheToDisk).executeOnExecutor(POOL_EXECUTOR, seriesId);
	}
	public void getShowAsync(Long seriesId, PlexusCallbackDual callback, EpisodeRow episodeRow, boolean cacheToDisk) {
		new ShowDataWorker(mApp, callback, episodeRow, cacheToDisk).executeOnExecutor(POOL_EXECUTOR, seriesId);
	}
	public AsyncTask<String, Integer, IMDbItem> getIMDbAsync(String imdbId, PlexusCallback callback, boolean cacheToDisk) {
		// Returns the task so the caller can keep a handle on the running load.
		return (new IMDbDataWorker(mApp, callback, cacheToDisk)).executeOnExecutor(POOL_EXECUTOR, imdbId);
	}
	////////////////////////////////////////////////////
	
	
	// WATCHLIST RELATED METHODS
	private String getWatchlistFileName(WatchlistShow show) {
		return show.getId() + LANNEFEN_EXTENSION;
	}
	private String getWatchlistFileName(long tvdb_id) {
		return String.valueOf(tvdb_id) + LANNEFEN_EXTENSION;
	}
	private static File getWatchlistDir(Context context) {
		return getDirectory(context, DIRECTORY_WATCHLIST_DATA);
	}
	// returns true if the show is in the watchlist
	public boolean isShowInWatchlist(WatchlistShow show) {
		// The check looks only for "<id>.clf" in the watchlist directory; the show cache plays no
		// part.
		File file = new File(getWatchlistDir(mApp), getWatchlistFileName(show));
		return file.exists();
	}
	public boolean isShowInWatchlist(long tvdb_id) {
		File file = new File(getWatchlistDir(mApp), getWatchlistFileName(tvdb_id));
		return file.exists();
	}
	public ArrayList<WatchlistShow> searchWatchlist(String query) {
		ArrayList<WatchlistShow> results = getWatchlist();
		for(int i = 0 ; i < results.size() ; i ++) {
			WatchlistShow watchlistShow = results.get(i);
			// allow search on title
			boolean condition = StringUtils.containsIgnoreCase(watchlistShow.getTitle(), query);
			// The full watchlist is read from disk and then filtered in place. For [A, B] where A
			// does not match, A is removed at i=0, i drops to -1 and then returns to 0, so B, now
			// at index 0, is checked rather than skipped. An empty query keeps every show with a
			// non-null title.
			if(condition == false) {
				results.remove(i);
				i--;
			}
		}
		return results;
	}
	
	
	// saves a show to the watchlist
	public void saveToWatchlist(WatchlistShow watchlistShow) {
		// A file with the same id is overwritten, so saving a show twice still leaves one
		// watchlist entry.
		String filename = getWatchlistFileName(watchlistShow);
		Gson gson = mApp.getGsonInstance();
		String jsonData = gson.toJson(watchlistShow);
		saveFile(getWatchlistDir(mApp), filename, jsonData);
	}
	
	// get the WatchlistShow instance from disk
	public WatchlistShow getWatchlistShow(long tvdb_id) throws IOException {
		Gson gson = mApp.getGsonInstance();
		String filename = getWatchlistFileName(tvdb_id);
		String jsonData = PlexusManager.readFile(PlexusManager.getWatchlistDir(mApp), filename);
		JsonReader reader = new JsonReader(new StringReader(jsonData));
		reader.setLenient(true);
		WatchlistShow retVal = gson.fromJson(reader, WatchlistShow.class);
		return retVal;
	}
	
	// delete tv show from disk
	public void deleteFromWatchlist(long tvdb_id) {
		// A missing file is skipped silently, but listeners are still notified.
		String filename = getWatchlistFileName(tvdb_id);
		deleteFile(getWatchlistDir(mApp), filename);
		
		if(mWatchlistListeners != null) {
			for(WatchlistChangedListener listener : mWatchlistListeners) {
				listener.onWatchListChanged();
			}
		}
	}
	
	// returns list of WatchListShow items
	public ArrayList<WatchlistShow> getWatchlist() {
		// Order follows the directory listing, which File.list does not sort. Any unreadable file
		// turns the IOException into a RuntimeException, aborting the whole list.
		ArrayList<WatchlistShow> watchlist = new ArrayList<WatchlistShow>();
		ArrayList<Long> items = getWatchlistItems();
		try {
			for(int i = 0 ; i < items.size() ; i ++) {
				watchlist.add(getWatchlistShow(items.get(i)));
			}
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
		return watchlist;
	}
	
	// returns tvdb ids of items in the watchlist
	public ArrayList<Long> getWatchlistItems() {
		// begin empty
		ArrayList<Long> array = new ArrayList<Long>();
		
		// walk through files in watchlist folder
		String[] list = getWatchlistDir(mApp).list();
		String filename = "";
		Long tvdb_id;
		for(int i = 0 ; i < list.length; i ++) {
			filename = list[i];
			// For "81189.clf" the prefix is "81189", which parses to 81189. A name without a dot
			// makes indexOf return -1 and substring throw, and a non-numeric prefix throws
			// NumberFormatException.
			String nameValue = filename.substring(0, filename.indexOf("."));
			tvdb_id = Long.parseLong(nameValue);
			array.add(tvdb_id);
		}
		
		return array;
	}
	
	// creates a new WatchListShow from disk
	private void createWatchlistShow(long showId) {
		// The watchlist entry is built from the show file on disk, so the show must already have
		// been saved with cacheToDisk. If reading fails, the trace is printed, no entry is
		// written, and the update service is still started.
		Show show;
		try {
			show = getShowFromDisk(showId);
			WatchlistShow watchlistShow = WatchlistShow.generateWatchlistShow(show);
			saveToWatchlist(watchlistShow);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mApp.startUpdateService();
	}
	// adds show to the watchlist
	public void addShowToWatchlist(final SearchResult result, final PlexusCallback listener) {
		// Flow: load the show with cacheToDisk true, then either register it on Trakt when logged
		// in or create the local entry straight away.
		final long showId = result.tvdb_id;
		
		// traktWatchlistCb is the callback we will use after hitting the Trakt store and store a new entry in the watchlist folder
		final Callback<TraktResponse> traktWatchlistCb = new Callback<TraktResponse>() {
			@Override
			public void success(TraktResponse t, Response r) {
				// The listener is called whether or not Trakt reports success; only a success
				// creates the watchlist file and the SQLite rows. The network failure path calls
				// neither.
				if(t.isSuccess()) {
					createWatchlistShow(showId);
					// add episodes for this show to the sqlite database
					saveEpisodesToSQLDatabase(mCachedShowData.get(showId));
				}
				listener.onCallback(showId);
			}
			@Override
			public void failure(RetrofitError e) {
				e.printStackTrace();
			}		
		};
		
		// adapter is used to add the show to the watchlist on trakt
		final RestAdapter adapter = mApp.getTraktAdapter(true, new ErrorHandler(){
			@Override
			public Throwable handleError(RetrofitError retrofitError) {
				return new RuntimeException("Couldn't add show to watchlist - " + retrofitError.getMessage());
			}
		});
		
		// Once data is back from request, push show information to Trakt watchlist
		PlexusCallback<Show> onDataLoaded = new PlexusCallback<Show>(){

			@Override
			public void onCallback(Show show) {
				ShowRoute showRoute = adapter.create(ShowRoute.class);
				// Login state is read when the show arrives, not when addShowToWatchlist was
				// called.
				boolean isLoggedIn = mApp.isLoggedIn();
				if(isLoggedIn) {
					// add to trakt account				
					ShowDataJSON watchlistShowJSON = new ShowDataJSON(result);
					showRoute.addToWatchlist(mApp.getBasicAuth(), watchlistShowJSON, traktWatchlistCb);
				}
				else {
					createWatchlistShow(showId);
					listener.onCallback(showId);
				}
			}
		};
		
		getShowAsync(result.tvdb_id, onDataLoaded, true);
	}
	public void addShowToWatchlist(final Show show, final PlexusCallback listener) {
		// Same flow as the SearchResult overload. The Trakt request is built from the freshly
		// loaded show, while the SQLite rows come from the Show passed in; on success the update
		// service is started again after createWatchlistShow has already started it.
		final long showId = show.getId();
		
		// callback is used after hitting the Trakt store and store a new entry in the watchlist folder
		final Callback<TraktResponse> callback = new Callback<TraktResponse>() {
			@Override
			public void success(TraktResponse t, Response r) {
				if(t.isSuccess()) {
					createWatchlistShow(showId);
					// add episodes for this show to the sqlite database
					saveEpisodesToSQLDatabase(show);
					mApp.startUpdateService();
				}
				listener.onCallback(showId);
			}
			@Override
			public void failure(RetrofitError e) {
				e.printStackTrace();
			}		
		};
		
		// adapter is used to add the show to the watchlist on trakt
		final RestAdapter adapter = mApp.getTraktAdapter(true, new ErrorHandler(){
			@Override
			public Throwable handleError(RetrofitError retrofitError) {
				return new RuntimeException("Couldn't add show to watchlist - " + retrofitError.getMessage());
			}
		});
		// Once data is back from request, push show information to Trakt watchlist
		PlexusCallback<Show> onDataLoaded = new PlexusCallback<Show>(){

			@Override
			public void onCallback(Show show) {
				ShowRoute showRoute = adapter.create(ShowRoute.class);
				boolean isLoggedIn = mApp.isLoggedIn();
				
				if(isLoggedIn) {
					// add to trakt account
					ShowDataJSON watchlistShowJSON = new ShowDataJSON(show);
					showRoute.addToWatchlist(mApp.getBasicAuth(), watchlistShowJSON, callback);
				}
				else {
					createWatchlistShow(showId);
					listener.onCallback(showId);
				}
				
			}
		};
		
		getShowAsync(showId, onDataLoaded, true);
	}
	
	// removes show from the watchlist
	public void removeShowFromWatchlist(SearchResult result, PlexusCallback listener) {
		long tvdb_id = result.tvdb_id;
		// Alarms are cancelled up front, before Trakt answers. Local data is removed only after
		// Trakt reports success, or immediately when logged out.
		removeAlarms(tvdb_id);
		
		// callback for unfavoriting on the trakt.tv store
		final Callback<TraktResponse> callback = new Callback<TraktResponse>() {
			@Override
			public void success(TraktResponse t, Response r) {
				// When Trakt answers without success, nothing local changes and the listener is
				// not called.
				if(t.isSuccess()) {
					removeShowFromWatchlist(tvdb_id, listener);
				}
			}

			@Override
			public void failure(RetrofitError e) {
				e.printStackTrace();
			}
			
		};
			
		// adapter is used to remove the show from the watchlist on trakt
		final RestAdapter adapter = mApp.getTraktAdapter(true, new ErrorHandler(){
			@Override
			public Throwable handleError(RetrofitError retrofitError) {
				return new RuntimeException("Couldn't remove show from watchlist - " + retrofitError.getMessage());
			}
		});
		
		// Remove show from watchlist on trakt using retrofit
		ShowRoute showRoute = adapter.create(ShowRoute.class);
		if(mApp.isLoggedIn()) {
			final ShowDataJSON watchlistShowJSON = new ShowDataJSON(result);
			showRoute.removeFromWatchlist(mApp.getBasicAuth(), watchlistShowJSON, callback);
		}
		else {
			removeShowFromWatchlist(tvdb_id, listener);
		}
	}
	// private method for completing removal of a show from watchlist
	private void removeShowFromWatchlist(long tvdb_id, PlexusCallback listener) {
		// Order: episode rows, then the watchlist file with its listener broadcast, then the
		// caller's listener, so both kinds of listener see the show already gone.
		EpisodeDataSource showDataSource = new EpisodeDataSource(mApp);
		showDataSource.open();
		showDataSource.removeEpisodesData(tvdb_id);
		showDataSource.close();
		deleteFromWatchlist(tvdb_id);
		listener.onCallback(tvdb_id);
	}
	// removes a show from the watchlist
	public void removeShowFromWatchlist(final Show show, final PlexusCallback listener) {
		removeAlarms(show.getId());
		
		final long tvdb_id = show.getId();
		// callback for unfavoriting on the trakt.tv store
		final Callback<TraktResponse> callback = new Callback<TraktResponse>() {
			@Override
			public void success(TraktResponse t, Response r) {
				if(t.isSuccess()) {
					removeShowFromWatchlist(tvdb_id, listener);
				}
			}

			@Override
			public void failure(RetrofitError e) {
				// track error
				mApp.trackEvent("Error", "PlexusManager - Remove From Watchlist", e.getMessage(), null);
				e.printStackTrace();
			}
			
		};
			
		// adapter is used to remove the show from the watchlist on trakt
		final RestAdapter adapter = mApp.getTraktAdapter(true, new ErrorHandler(){
			@Override
			public Throwable handleError(RetrofitError retrofitError) {
				// track error
				mApp.trackEvent("Error", "PlexusManager - Remove From Watchlist", retrofitError.getMessage(), null);
				// Unlike the other handlers, this one records the error through trackEvent and
				// returns null instead of an exception.
				return null;
			}
		});
		
		ShowRoute showRoute = adapter.create(ShowRoute.class);
		if(mApp.isLoggedIn()) {
			final ShowDataJSON watchlistShowJSON = new ShowDataJSON(show);
			showRoute.removeFromWatchlist(mApp.getBasicAuth(), watchlistShowJSON, callback);
		}
		else {
			removeShowFromWatchlist(tvdb_id, listener);
		}
	}
	
	/**
	 * Finds the show through the cache or disk and cancels one PendingIntent per unaired episode,
	 * using the episode id narrowed to int as the request code. If the show cannot be read, the
	 * trace is printed and no alarm is cancelled.
	 */
	private void removeAlarms(long id) {
		Show show;
		try {
			// delete alarms for all unaired episodes
			show = getShow(id);
			AlarmManager am = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
			ArrayList<Episode> episodes = show.getAllUnairedEpisodes();
			if(episodes != null) {
				for(int i = 0 ; i < episodes.size() ; i ++) {
					Episode episode = episodes.get(i);
					PendingIntent sender = App.getAlarmIntent(mApp, (int)episode.getTvdbId());
					am.cancel(sender);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void getUnwatchedEpisodesCount(PlexusCallback listener) {
		ArrayList<Long> items = getWatchlistItems();
		Long[] ids = new Long[items.size()];
		ids = items.toArray(ids);
		// Unlike the other workers, this one uses AsyncTask.execute, so it runs on the platform's
		// default executor rather than POOL_EXECUTOR. The array is sized to the list, so toArray
		// fills it in place.
		new UnwatchedEpisodeCountWorker(mApp, listener).execute(ids);
	}
	////////////////////////////
	
	// WATCH DATA METHODS	
	private String getWatchDataFileName(Long seriesId) {
		return seriesId + LANNEFEN_EXTENSION;
	}
	private static File getWatchDataDir(Context context) {
		return getDirectory(context, DIRECTORY_WATCH_DATA);
	}
	// returns whether or not the WatchData is available locally
	public boolean isWatchDataAvailable(WatchData watchData) {
		// Checks only the file, not the watch-data cache.
		File file = new File(getWatchDataDir(mApp), getWatchDataFileName(watchData.getId()));
		return file.exists();
	}
	
	// gets WatchData available if stored locally, otherwise gets it from trakt
	public void getWatchDataAsync(Long seriesId, PlexusCallback callback) {
		new WatchDataWorker(mApp, callback).executeOnExecutor(POOL_EXECUTOR, seriesId);
	}
	
	public void getWatchDataAsync(Long seriesId, PlexusCallbackDual callback, EpisodeRow episodeRow) {
		new WatchDataWorker(mApp, callback, episodeRow).executeOnExecutor(POOL_EXECUTOR, seriesId);
	}
	
	// get watchdata
	public WatchData getWatchData(long seriesId) throws IOException {
		// Same cache-then-disk lookup as getShow; a value read from disk is not cached.
		WatchData retVal = mCachedWatchData.get(seriesId);
		if(retVal == null) {
			retVal = getWatchDataFromDisk(seriesId);
		}
		return retVal;
	}
	public WatchData getWatchDataFromDisk(long seriesId) throws IOException {
		Gson gson = mApp.getGsonInstance();
		String filename = getWatchDataFileName(seriesId);
		String jsonData = PlexusManager.readFile(PlexusManager.getWatchDataDir(mApp), filename);
		JsonReader reader = new JsonReader(new StringReader(jsonData));
		reader.setLenient(true);
		WatchData retVal = gson.fromJson(reader, WatchData.class);
		return retVal;
	}
	
	public void saveWatchData(WatchData watchData) {
		// save watch data to disk
		String filename = getWatchDataFileName(watchData.getId());
		Gson gson = mApp.getGsonInstance();
		String jsonData = gson.toJson(watchData);
		saveFile(getWatchDataDir(mApp), filename, jsonData);
		// Caching the saved object lets later getWatchData calls return it without reading the
		// file.
		saveToCache(watchData);
	}
	
	// IMDB DATA METHODS
	private String getIMDbFilename(String imdbId) {
		return imdbId + LANNEFEN_EXTENSION;
	}
	private static File getIMDbDataDir(Context context) {
		return getDirectory(context, DIRECTORY_IMDB_DATA);
	}
	public void saveIMDbData(IMDbItem imdb) {
		// save IMDb data to disk
		String filename = getIMDbFilename(imdb.imdbID);
		// The escaping Gson instance is used here and in getIMDbData, so writing and reading IMDb
		// files go through the same configuration.
		Gson gson = mApp.getGsonWithEscape();
		String jsonData = gson.toJson(imdb);
		saveFile(getIMDbDataDir(mApp), filename, jsonData);
	}
	public IMDbItem getIMDbData(String imdbId) throws IOException {
		Gson gson = mApp.getGsonWithEscape();
		String filename = getIMDbFilename(imdbId);
		String jsonData = PlexusManager.readFile(PlexusManager.getIMDbDataDir(mApp), filename);
		JsonReader reader = new JsonReader(new StringReader(jsonData));
		reader.setLenient(true);
		IMDbItem retVal = gson.fromJson(reader, IMDbItem.class);
		return retVal;
	}
	
	public void setShowAsWatched(final Show show, final boolean isWatched, final OnEpisodeWatched onEpisodeWatched) {
		// Marks every aired episode by delegating to setEpisodesAsWatched.
		ArrayList<Episode> episodes = show.getAllAiredEpisodes();
		setEpisodesAsWatched(show, episodes, isWatched, onEpisodeWatched);
	}
	public void setEpisodesAsWatched(final Show show, final ArrayList<Episode> episodes, final boolean isWatched, final OnEpisodeWatched onEpisodeWatched) {
		// Sequence: load WatchData on the pool, change it in memory, and only when that change
		// reports success send the mark to Trakt. The file and cache are updated only after Trakt
		// confirms.
		PlexusCallback<WatchData> callback = new PlexusCallback<WatchData>() {

			@Override
			public void onCallback(final WatchData watchData) {
				boolean success = false;
				if(isWatched) {
					// A false result here skips Trakt entirely, and onEpisodeWatched is never
					// called.
					success = watchData.watchEpisodes(episodes);
				}
				else {
					success = watchData.unwatchEpisodes(episodes);
				}
				
				// inform trakt if operation succeeded
				if(success) {
					// adapter is used to mark the episodes on trakt
					RestAdapter adapter = mApp.getTraktAdapter(true, new ErrorHandler(){
						@Override
						public Throwable handleError(RetrofitError retrofitError) {
							String msg = retrofitError.getMessage();
							Logger.l(msg);
							retrofitError.printStackTrace();
							return new RuntimeException("Mark as watched error - " + retrofitError.getMessage());
						}
					});
					
					ShowRoute showRoute = adapter.create(ShowRoute.class);
					MarkData markData = new MarkData(show, episodes);
					String basicAuth = PlexusManager.this.mApp.getBasicAuth();
					
					Callback<TraktResponse> callback = new Callback<TraktResponse>() {
						@Override
						public void success(TraktResponse t, Response r) {
							// go ahead and save to cache and disk if this callback returns
							// successful
							if(t.isSuccess()) {
								// saveWatchData caches the object as well, so this put stores the
								// same entry a second time.
								saveToCache(watchData);
								saveWatchData(watchData);
								if(onEpisodeWatched != null) {
									onEpisodeWatched.onEpisodeWatched(null);
								}
							}
						}

						@Override
						public void failure(RetrofitError e) {
							// On a network failure the caller is still notified, but nothing is
							// written to disk or cache. When Trakt answers without success, the
							// caller is not notified at all.
							e.printStackTrace();
							if(onEpisodeWatched != null) {
								onEpisodeWatched.onEpisodeWatched(null);
							}
						}		
					};
					if(isWatched) {
						showRoute.markEpisodeSeen(basicAuth, markData, callback);
					}
					else {
						showRoute.markEpisodeUnseen(basicAuth, markData, callback);
					}
				}
				
			}
			
		};
		getWatchDataAsync(show.getId(), callback);
		
	}
	
	
	/////////////////
	
	
	
////////// STATIC FILE METHODS /////////////////
	
	// returns the necessary directory (makes sure that the directory exists)
	private static File getDirectory(Context context, String directory) {	
		// Creates missing parent directories as well. If the directory still does not exist
		// afterwards, the caller gets a RuntimeException rather than a later write failure.
		File file = new File(context.getFilesDir(), directory);
		if(file.exists() == false) {
			file.mkdirs();
		}
		
		if(file.exists() == false) {
			throw new RuntimeException(directory + " directory not created");
		}
		return file;
	}
	
	// delete file from disk
	private void deleteFile(File directory, String filename) {
		File file = new File(directory, filename);
		// The result of delete is not checked, so a file that cannot be removed stays without any
		// signal.
		if(file.exists()) {
			file.delete();
		}
	}
	
	// saves string to file
	private void saveFile(File directory, String filename, String json) {
		try {
	     	// FileOutputStream truncates an existing file, so each save replaces the whole
	     	// contents. Text is encoded with the platform default charset, matching readFile's
	     	// decoding, and any exception becomes an unchecked RuntimeException.
	     	File gpxfile = new File(directory, filename); 
	     	FileOutputStream fos = new FileOutputStream(gpxfile);
	     	fos.write(json.getBytes());
	     	fos.close();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	// reads contents of a file
	private static String readFile(File directory, String filename) throws IOException {
		 StringBuffer fileContent = new StringBuffer("");
		    File file = new File(directory, filename);
		    // A missing file raises FileNotFoundException carrying the full path, which the get
		    // methods pass on to their callers as IOException.
		    if(file.exists() == false) {
		    	throw new FileNotFoundException(file.getAbsolutePath() + " not found");
		    }
		    FileInputStream fis = new FileInputStream(file);

		    int n;
		    byte[] buffer = new byte[1024];
		    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		    // Reads the file in 1024-byte chunks until read returns -1. Bytes are decoded once at
		    // the end, so a multibyte character split across two chunks stays intact.
		    while ((n = fis.read(buffer)) != -1)
		    {
		        bytes.write(buffer, 0, n);
		    }
		    fis.close();
		    fileContent.append(new String(bytes.toByteArray()));
		    return fileContent.toString();
    }
	
	
	/**
	 * Broadcasts to every registered listener on the calling thread.
	 */
	public void onWatchlistUpdateDone() {
		if(mWatchlistListeners != null) {
			for(WatchlistChangedListener listener : mWatchlistListeners) {
				listener.onWatchlistUpdateDone();
			}
		}
	}
	
	/**
	 * The same broadcast deleteFromWatchlist sends, for changes made outside this class.
	 */
	public void onWatchlistChanged() {
		if(mWatchlistListeners != null) {
			for(WatchlistChangedListener listener : mWatchlistListeners) {
				listener.onWatchListChanged();
			}
		}
	}
	/////////////////////////////////////
}
