/*
 * Shows a feed of activity items in a grid. onActivityCreated calls initLayout, which finds the
 * grid and calls initData. initData builds a GetTraktActivity request, registers error callbacks
 * that hop to the UI thread, and runs the blocking call on a background thread. The UI thread then
 * runs onLoadDone, which creates or refills the FeedAdapter and hides the progress view. Tapping a
 * show through IShowClick opens a SeriesPopup over the content view.
 */
package com.lannefen.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.lannefen.R;
import com.lannefen.api.APIMethod;
import com.lannefen.api.methods.GetTraktActivity;
import com.lannefen.objects.Series;
import com.lannefen.types.comm.Traktivity;
import com.lannefen.ui.adapters.FeedAdapter;
import com.lannefen.ui.adapters.ShowAdapter;
import com.lannefen.ui.dialogs.SeriesPopup;
import com.lannefen.ui.views.appmsg.AppMsg;

import java.util.ArrayList;

public class FeedFragment extends BaseProgressFragment implements ShowAdapter.IShowClick {

    /**
     * Static handle set in onCreate and cleared in onDestroy, so other code can reach the live
     * feed, for example to call updateDisplay.
     */
    public static FeedFragment sThis;
    private FeedAdapter mAdapter;
    private Typeface mRobotoCondensed;
    private ArrayList<ImageView> mImagesArray = new ArrayList<ImageView>();
    private ArrayList<Traktivity> mFeed;
    private GridView mGridView;

    public static BaseProgressFragment newInstance() {
        BaseProgressFragment fragment = new FeedFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sThis = this;

        // The typeface is loaded from the app's assets; createFromAsset throws if that asset is
        // missing.
        mRobotoCondensed = Typeface.createFromAsset(mActivity.getAssets(), "Roboto-Light.ttf");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_discovery);
        // The progress view stays up until onLoadDone runs after the first fetch.
        setContentShown(false);

        initLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sThis = null;
    }

    /**
     * Public entry point that reruns the whole fetch and refreshes the adapter.
     */
    public void updateDisplay() {
        initData();
    }

    private void initLayout() {
        getContentView().findViewById(R.id.add_series_title).setVisibility(View.GONE);
        mGridView = (GridView) getContentView().findViewById(R.id.gridView);

        initData();
    }

    private void initData() {

        GetTraktActivity get = new GetTraktActivity(mApp);
        // These callbacks may fire off the UI thread, so each one posts to it. Only a service
        // error shows an alert; a missing network or a connection error changes nothing on screen.
        get.setOnNetworkError(new APIMethod.OnNetworkError() {

            @Override
            public void onServiceError(final String error) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AppMsg.makeText(mActivity, error, AppMsg.STYLE_ALERT).show();
                    }
                });
            }

            @Override
            public void onNetworkNotAvailable() {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onConnectionError() {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }
        });

        new Thread(new Runnable() {

            @Override
            public void run() {
                // call() blocks, so it runs on its own thread, and mFeed is then replaced with
                // whatever getFeedItems returns.
                get.call();
                mFeed = get.getFeedItems();

                // onLoadDone runs even after an error callback, so the progress view is always
                // hidden.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onLoadDone();
                    }
                });
            }
        }).start();
    }

    private void onLoadDone() {

        // The first load creates the adapter and attaches it to the grid; later loads reuse it
        // through setItems.
        if (mAdapter == null) {
            mAdapter = new FeedAdapter(mActivity, mFeed);
            mGridView.setAdapter(mAdapter);
        } else {
            mAdapter.setItems(mFeed);
        }

        // Exceptions from showing the content are swallowed.
        try {
            setContentShown(true);
        } catch (Exception e) {}
    }

    @Override
    public void scrollToTop() {
        mGridView.scrollTo(0, 0);
    }

    @Override
    public void onClick(Series series) {
        try {
            // The popup is anchored to the fragment's content view, and any failure to show it is
            // printed and otherwise ignored.
            SeriesPopup popup = new SeriesPopup(getActivity(), series, getContentView());
            popup.setAnimationStyle(R.style.AnimationPopup);
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
