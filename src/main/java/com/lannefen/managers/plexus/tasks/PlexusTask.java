/*
 * Abstract AsyncTask base that resolves the App and PlexusManager singletons from whatever Context
 * it receives.
 */
package com.lannefen.managers.plexus.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.lannefen.App;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;

public abstract class PlexusTask extends AsyncTask {

    private PlexusCallback mCallback;

    /**
     * Protected, so it is the only one of these fields that subclasses can reach.
     */
    protected final App mApp;
    private final PlexusManager mPlexusManager;

    public PlexusTask(Context context) {
        mApp = App.getInstance(context);
        mPlexusManager = PlexusManager.getInstance(mApp);
    }
}
