/*
 * Loads one show's watch data off the main thread. It looks in PlexusManager's memory map, then on
 * disk, then, for a logged-in user, in the full watched-shows list fetched from Trakt for the
 * stored username, saving list entries that are missing on disk as it scans. If none of these
 * finds the data, it builds empty watch data from the show stored on disk and saves that to memory
 * and to disk; the result is null only when that show is not on disk either. The result goes to a
 * single callback, or to a dual callback along with the EpisodeRow passed to the constructor.
 */
package com.lannefen.managers.plexus.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.lannefen.App;
import com.lannefen.Pref;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;
import com.lannefen.managers.plexus.callbacks.PlexusCallbackDual;
import com.lannefen.retrofit.routes.UserRoute;
import com.lannefen.types.EpisodeRow;
import com.lannefen.types.WatchData;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class WatchDataWorker extends AsyncTask<Long, Integer, WatchData> {

    private final PlexusManager mPlexusManager;
    private final App mApp;
    private final Object mCallback;
    /**
     * Null unless the dual-callback constructor set it.
     */
    private EpisodeRow mEpisodeRow;

    public WatchDataWorker(Context context, PlexusCallback callback) {
        mApp = App.getInstance(context);
        mPlexusManager = PlexusManager.getInstance(mApp);
        mCallback = callback;
    }

    public WatchDataWorker(Context context, PlexusCallbackDual callback, EpisodeRow episodeRow) {
        mApp = App.getInstance(context);
        mPlexusManager = PlexusManager.getInstance(mApp);
        mCallback = callback;
        mEpisodeRow = episodeRow;
    }

    @Override
    protected WatchData doInBackground(Long... ids) {

        final Long id = ids[0];
        WatchData watchData = PlexusManager.mCachedWatchData.get(id);

        if (watchData == null) {
            try {
                watchData = mPlexusManager.getWatchData(id);
                // A disk hit also goes into the memory map, so the next worker for this id stops
                // at the cache lookup.
                mPlexusManager.saveToCache(watchData);
            } catch (IOException ex) {
                if (mApp.isLoggedIn()) {
                    // The handler logs and reports the failure, then returns the RetrofitError
                    // itself, so the call throws it and the catch below turns it into an empty
                    // list.
                    RestAdapter adapter = mApp.getTraktAdapter(true, new ErrorHandler() {
                        @Override
                        public Throwable handleError(RetrofitError cause) {
                            cause.printStackTrace();
                            mApp.trackEvent("Error", "WatchDataWorker", "Fetch show error - " + cause.getMessage(), null);
                            return cause;
                        }
                    });
                    UserRoute route = adapter.create(UserRoute.class);
                    List<WatchData> watchedShows;
                    try {
                        watchedShows = route.getWatchedShows(mApp.getBasicAuth(), Pref.getPrefString("username"));
                    } catch (RetrofitError e) {
                        // An empty list skips the loop and falls through to the local fallback.
                        watchedShows = Collections.emptyList();
                    }
                    for(int i = 0; i < watchedShows.size(); i++) {
                        WatchData tempData = watchedShows.get(i);
                        boolean watchDataAvailable = mPlexusManager.isWatchDataAvailable(tempData);
                        if (!watchDataAvailable) {
                            mPlexusManager.saveWatchData(tempData);
                        }
                        // The matching entry is written to disk even if it was already there and
                        // returned at once, so entries after it are not saved on this pass.
                        if (tempData.getId().equals(id)) {
                            mPlexusManager.saveToCache(tempData);
                            mPlexusManager.saveWatchData(tempData);
                            return tempData;
                        }
                    }
                }

                // fallback (local)
                try {
                    // Reached when the user is not logged in, when the request failed, or when no
                    // entry in the list matched the id.
                    watchData = WatchData.generateEmptyWatchData(mPlexusManager.getShowFromDisk(id));
                    mPlexusManager.saveToCache(watchData);
                    mPlexusManager.saveWatchData(watchData);
                } catch (IOException e) {
                    e.printStackTrace();
                    // There is no show on disk either, so the callback receives null.
                    watchData = null;
                }
            }
        }

        return watchData;
    }

    @Override
    protected void onPostExecute(WatchData watchData) {
        super.onPostExecute(watchData);
        if (mCallback instanceof PlexusCallback) {
            ((PlexusCallback)mCallback).onCallback(watchData);
        } else if (mCallback instanceof PlexusCallbackDual) {
            ((PlexusCallbackDual)mCallback).onCallback(watchData, mEpisodeRow);
        }
    }
}
