/*
 * Base for fragments that inflate a layout, wire their views once the activity exists, then load
 * data on a background thread and finish on the main thread each time they resume. onCreate caches
 * the app, Plexus manager, database adapter and activity, and onActivityCreated calls initLayout.
 * onResume and refreshFragment both start a thread that runs initData and then posts onLoadDone
 * through the handler made at construction. Subclasses must therefore keep view work out of
 * initData and do it in onLoadDone, which runs only while the fragment is resumed.
 */
package com.lannefen.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannefen.App;
import com.lannefen.DBAdapter;
import com.lannefen.Logger;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.types.Show;

import java.io.IOException;

public abstract class BaseFragmentNew extends Fragment {

    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * fragment; asyncData relies on it to bring onLoadDone back to that thread.
     */
    protected final Handler mHandler;
    protected FragmentActivity mActivity;
    protected DBAdapter mDBAdapter;
    protected PlexusManager mPlexusManager;
    protected App mApp;
    /**
     * Wall-clock milliseconds taken in onCreate; not read in this class.
     */
    protected long mOnCreateTime;
    /**
     * Holds the completion most recently posted by asyncData so onPause can remove it. Each load
     * overwrites it, so only the latest posted completion can be removed.
     */
    private Runnable onLoadDoneRunnable;

    public BaseFragmentNew() {
        mHandler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOnCreateTime = System.currentTimeMillis();

        // Runs in onCreate, before any view exists, so subclasses can use mApp, mPlexusManager and
        // mDBAdapter in initLayout and initData.
        initBasics();
    }

    protected abstract int getLayoutID();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutID(), container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLayout runs here rather than in onCreateView because getView, which getContentView
        // and findViewById use, returns the view only after onCreateView has returned.
        initLayout();
    }

    protected abstract void initLayout();

    protected abstract void initData();

    protected abstract void onLoadDone();

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume means the data is fetched again whenever the user returns to
        // this screen.
        asyncData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes a completion still waiting in the queue; a load whose thread is still running
        // posts later and is stopped by the isResumed check instead.
        mHandler.removeCallbacks(onLoadDoneRunnable);
    }

    public void onScrollUp() {//override if needed
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void refreshFragment() {
        asyncData();
    }

    private void asyncData() {
        // Each call starts its own thread, so two quick calls run initData twice at the same time
        // and both post onLoadDone.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                initData();
                // Built only after initData returns, so onLoadDone sees whatever initData stored.
                onLoadDoneRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // A load that finishes while the fragment is paused is dropped; onResume
                        // loads again.
                        if (isResumed()) {
                            onLoadDone();
                        }
                    }
                };
                mHandler.post(onLoadDoneRunnable);
            }
        });
        t.start();
    }

    private void initBasics() {
        // getActivity is not null here because onCreate runs after the fragment is attached.
        mApp = App.getInstance(getActivity());
        mPlexusManager = PlexusManager.getInstance(mApp);
        mDBAdapter = mApp.getDBAdapter();
        mActivity = getActivity();
    }

    public View getContentView() {
        return getView();
    }

    /**
     * Keeps the show's id in the arguments, so that a fragment the system re-creates with the
     * no-argument constructor can read its show back with getShowArgument.
     */
    protected Bundle setShowArgument(Show show) {
        Bundle args = new Bundle();
        args.putLong("show", show.getId());
        setArguments(args);
        return args;
    }

    /**
     * The show whose id setShowArgument kept, from the cache or the disk; null if neither holds it.
     */
    protected Show getShowArgument() {
        try {
            // If setShowArgument was never called, getArguments is null and this throws
            // NullPointerException.
            return mPlexusManager.getShow(getArguments().getLong("show"));
        } catch (IOException e) {
            Logger.l(e);
            return null;
        }
    }

    protected View findViewById(int id) {
        // Usable only between onCreateView and the destruction of the view, since getView is null
        // outside that span.
        return getView().findViewById(id);
    }
}
