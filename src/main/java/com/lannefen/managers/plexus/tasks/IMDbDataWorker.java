/*
 * Loads the IMDb record for one id off the main thread. It first reads the copy PlexusManager
 * keeps on disk; if that read throws IOException, it calls the OMDb web route instead. A network
 * result is written back to disk only when cacheToDisk was true. onPostExecute passes the record
 * to the PlexusCallback, or null when the network call also fails.
 */
package com.lannefen.managers.plexus.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.lannefen.App;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;
import com.lannefen.retrofit.routes.IMDbRoute;
import com.lannefen.types.IMDbItem;

import java.io.IOException;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class IMDbDataWorker extends AsyncTask<String, Integer, IMDbItem> {

    private final PlexusManager mPlexusManager;
    private final App mApp;
    /**
     * Held as Object and checked with instanceof before use, so a null callback simply drops the
     * result.
     */
    private final Object mCallback;
    private final boolean mCacheToDisk;

    public IMDbDataWorker(Context context, PlexusCallback callback, boolean cacheToDisk) {
        mApp = App.getInstance(context);
        mPlexusManager = PlexusManager.getInstance(mApp);
        mCallback = callback;
        mCacheToDisk = cacheToDisk;
    }

    @Override
    protected IMDbItem doInBackground(String... params) {
        // Only the first id passed to execute is used; calling execute with no ids throws here.
        String imdbId = params[0];
        return getDataFromDiskOrNetwork(imdbId);
    }

    private IMDbItem getDataFromDiskOrNetwork(final String imdbId) {
        IMDbItem imdb;
        try {
            imdb = mPlexusManager.getIMDbData(imdbId);
        } catch (IOException ex) {
            ex.printStackTrace();
            RestAdapter adapter = mApp.getOMDbADapter(true, new ErrorHandler() {
                @Override
                public Throwable handleError(RetrofitError cause) {
                    // The exception returned here is the one the failed GetIMDbData call throws.
                    // It is caught below, and the callback then receives null.
                    return new Exception("Fetch imdb error - " + cause.getMessage());
                }
            });
            IMDbRoute route = adapter.create(IMDbRoute.class);
            try {
                imdb = route.GetIMDbData(imdbId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (mCacheToDisk) {
                mPlexusManager.saveIMDbData(imdb);
            }
        }
        return imdb;
    }

    @Override
    protected void onPostExecute(IMDbItem imdb) {
        super.onPostExecute(imdb);
        if (mCallback instanceof PlexusCallback) {
            ((PlexusCallback)mCallback).onCallback(imdb);
        }
    }
}
