/*
 * Shared base state for fragments. A Handler is made at construction, and the activity, App and
 * DBAdapter are fetched in onCreate. All of these except mHandler are null before onCreate, so
 * subclasses must not touch them earlier.
 */
package com.lannefen.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lannefen.App;
import com.lannefen.DBAdapter;

/**
 * Base of the older fragments: subclasses inflate their layout into fragment in onCreateView; the
 * activity, App and database are set in onCreate, before onCreateView and onActivityCreated.
 */
public abstract class BaseFragment extends Fragment {

    protected final Handler mHandler;
    /**
     * Root view that subclasses assign; null until they inflate it.
     */
    protected View fragment;
    protected FragmentActivity mActivity;
    protected App mApp;
    protected DBAdapter mDB;

    public BaseFragment() {
        // Bound to the constructing thread's Looper, so construct on the main thread.
        mHandler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so getActivity is not null here.
        mActivity = getActivity();
        mApp = App.getInstance(mActivity);
        mDB = mApp.getDBAdapter();
    }
}
