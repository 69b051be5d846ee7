/*
 * Adds up unwatched episodes across several shows off the main thread, reading each show and its
 * watch data only from PlexusManager's disk store. After each show it publishes the running total.
 * The callback therefore receives every partial sum, followed by the final total from
 * onPostExecute.
 */
package com.lannefen.managers.plexus.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.lannefen.App;
import com.lannefen.Logger;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;
import com.lannefen.types.Show;
import com.lannefen.types.WatchData;

public class UnwatchedEpisodeCountWorker extends AsyncTask<Long, Integer, Integer> {

    private final PlexusManager mPlexusManager;
    private final App mApp;
    private final Object mCallback;

    public UnwatchedEpisodeCountWorker(Context context, PlexusCallback callback) {
        mApp = App.getInstance(context);
        mPlexusManager = PlexusManager.getInstance(mApp);
        mCallback = callback;
    }

    @Override
    protected Integer doInBackground(Long... ids) {

        final Long showIds[] = ids;
        int total = 0;

        // A show whose data cannot be read is logged and adds nothing. For example, ids 1, 2 and 3
        // with counts 3, a failure and 4 give the callback 3, then 7, then 7 again.
        for (Long id : showIds) {
            try {
                Show show = mPlexusManager.getShowFromDisk(id);
                WatchData data = mPlexusManager.getWatchData(id);
                int i = data.getUnwatchedCountTotal(show);
                total += i;
                publishProgress(total);
            } catch (Exception e) {
                Logger.l(e.getMessage());
            }
        }
        // With no ids the result is 0, and the callback is called only once.
        return total;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (mCallback instanceof PlexusCallback) {
            ((PlexusCallback)mCallback).onCallback(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        super.onPostExecute(count);
        if (mCallback instanceof PlexusCallback) {
            ((PlexusCallback)mCallback).onCallback(count);
        }
    }
}
