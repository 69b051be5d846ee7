/*
 * Loads one show's full data off the main thread, checking three places in order: PlexusManager's
 * in-memory map, then the copy on disk, then the Trakt show route using the app's basic auth. A
 * show found on disk or over the network is added to the memory map, so later workers for the same
 * id skip the slower steps. The result, or null when the network fails, goes to a single-value
 * callback or to a dual callback that also gets back the EpisodeRow passed to the constructor.
 */
package com.lannefen.managers.plexus.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.lannefen.App;
import com.lannefen.Logger;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;
import com.lannefen.managers.plexus.callbacks.PlexusCallbackDual;
import com.lannefen.retrofit.routes.ShowRoute;
import com.lannefen.types.EpisodeRow;
import com.lannefen.types.Show;

import java.io.IOException;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class ShowDataWorker extends AsyncTask<Long, Integer, Show> {

    private final PlexusManager mPlexusManager;
    private final App mApp;
    private final Object mCallback;
    private final boolean mCacheToDisk;
    /**
     * Set only by the dual-callback constructor and null otherwise.
     */
    private EpisodeRow mEpisodeRow;

    public ShowDataWorker(Context context, PlexusCallback callback, boolean cacheToDisk) {
        mApp = App.getInstance(context);
        mPlexusManager = PlexusManager.getInstance(mApp);
        mCallback = callback;
        mCacheToDisk = cacheToDisk;
    }

    public ShowDataWorker(Context context, PlexusCallbackDual callback, EpisodeRow episodeRow, boolean cacheToDisk) {
        mApp = App.getInstance(context);
        mPlexusManager = PlexusManager.getInstance(mApp);
        mCallback = callback;
        mCacheToDisk = cacheToDisk;
        mEpisodeRow = episodeRow;
    }

    @Override
    protected Show doInBackground(Long... params) {
        Long seriesId = params[0];
        // A cached Show is returned as it is, without checking disk or network for newer data.
        Show showData = PlexusManager.mCachedShowData.get(seriesId);
        if (showData == null) {
            showData = getShowFromDiskOrNetwork(seriesId);
        }
        return showData;
    }

    private Show getShowFromDiskOrNetwork(final Long seriesId) {
        Show showData;
        try {
            showData = mPlexusManager.getShowFromDisk(seriesId);
            mPlexusManager.saveToCache(showData);
        } catch (IOException ex) {
            Logger.l(ex.getMessage());
            RestAdapter adapter = mApp.getTraktAdapter(true, new ErrorHandler() {
                @Override
                public Throwable handleError(RetrofitError cause) {
                    return new Exception("Fetch show error - " + cause.getMessage());
                }
            });
            ShowRoute route = adapter.create(ShowRoute.class);
            try {
                // Any RuntimeException from the request ends the task with null, which the
                // callback then receives.
                showData = route.getShowFull(mApp.getBasicAuth(), seriesId);
            } catch (RuntimeException e) {
                Logger.l(e.getMessage());
                return null;
            }
            // A network result always goes into the memory cache, but is written to disk only when
            // cacheToDisk was true.
            if (mCacheToDisk) {
                mPlexusManager.saveShowData(showData);
            }
            mPlexusManager.saveToCache(showData);
        }
        return showData;
    }

    @Override
    protected void onPostExecute(Show show) {
        super.onPostExecute(show);
        if (mCallback instanceof PlexusCallback) {
            ((PlexusCallback)mCallback).onCallback(show);
        } else if (mCallback instanceof PlexusCallbackDual) {
            ((PlexusCallbackDual)mCallback).onCallback(show, mEpisodeRow);
        }
    }
}
