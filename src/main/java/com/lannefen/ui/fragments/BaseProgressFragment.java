/*
 * Base for ProgressFragment screens that caches the app, the Plexus manager, the database adapter
 * and the activity, and refreshes those references on each resume. Subclasses set their own
 * content and progress state; the handler made in the constructor lets them post work back to the
 * thread that built the fragment.
 */
package com.lannefen.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.lannefen.App;
import com.lannefen.DBAdapter;
import com.lannefen.managers.plexus.PlexusManager;
import com.devspark.progressfragment.ProgressFragment;

public abstract class BaseProgressFragment extends ProgressFragment {

    protected final Handler mHandler;
    protected FragmentActivity mActivity;
    protected DBAdapter mDBAdapter;
    protected PlexusManager mPlexusManager;
    protected App mApp;
    protected long mOnCreateTime;

    public BaseProgressFragment() {
        mHandler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOnCreateTime = System.currentTimeMillis();
        initBasics();
    }

    /**
     * Default does nothing; subclasses with a scrolling list override it.
     */
    public void scrollToTop() {
        //do nothing
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again on resume, so mActivity follows the activity the fragment is attached to
        // at that point.
        initBasics();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initBasics() {
        mApp = App.getInstance(getActivity());
        mPlexusManager = PlexusManager.getInstance(mApp);
        mDBAdapter = mApp.getDBAdapter();
        mActivity = getActivity();
    }
}
