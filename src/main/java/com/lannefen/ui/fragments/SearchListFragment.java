/*
 * Shows search results, trending shows or recommendations in a grid, fetched from the remote
 * service. The mode is kept in the arguments and read back in initLayout, which also builds the
 * search route and shows the progress bar. onLoadDone, run on each resume, requests trending or
 * recommended results according to the mode, while onSearch sends a text query. Every request
 * shares mCallback, which puts the new results into the grid and hides the progress bar.
 */
package com.lannefen.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.lannefen.R;
import com.lannefen.retrofit.routes.SearchRoute;
import com.lannefen.types.SearchResult;
import com.lannefen.types.retrofit.RecommendJSON;
import com.lannefen.ui.adapters.SearchResultAdapter;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchListFragment extends BaseFragmentNew {

    private SearchRoute mSearchRoute;
    private RestAdapter mRestAdapter;
    /**
     * Set in onCreate to the most recently created instance, so other code can reach it without
     * holding a reference.
     */
    public static SearchListFragment sThis;
    private SearchMode mSearchMode;
    private GridView mGridView;
    private SearchResultAdapter mAdapter;
    private ArrayList<SearchResult> mSearchResults;
    private View mLoading;

    /**
     * Shared by every request, so whichever response arrives last decides what the grid shows. A
     * failure only prints the stack trace, so a progress bar that was showing stays up.
     */
    private Callback<ArrayList<SearchResult>> mCallback = new Callback<ArrayList<SearchResult>>() {

        @Override
        public void failure(RetrofitError arg0) {
            arg0.printStackTrace();
        }

        @Override
        public void success(ArrayList<SearchResult> arg0, Response arg1) {
            mSearchResults = arg0;
            mAdapter = new SearchResultAdapter(mActivity, mSearchResults);
            mGridView.setAdapter(mAdapter);
            showLoading(false);
        }
    };

    public enum SearchMode {
        MODE_SEARCH, MODE_TRENDING, MODE_RECCOMENDATIONS, MODE_COLLECTION
    }

    public SearchListFragment() {
    }

    public SearchListFragment(SearchMode mode) {
        mSearchMode = mode;
        Bundle args = new Bundle();
        args.putSerializable("mode", mode);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SearchListFragment.sThis = this;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_search;
    }

    @Override
    protected void initLayout() {
        // MODE_SEARCH and MODE_COLLECTION fetch nothing in onLoadDone; search results come only
        // through onSearch.
        mSearchMode = (SearchMode) getArguments().getSerializable("mode");
        mRestAdapter = mApp.getTraktAdapter(true, new ErrorHandler() {

            @Override
            public Throwable handleError(RetrofitError arg0) {
                return new RuntimeException("ERROR - " + arg0.getMessage());
            }
        });

        mSearchRoute = mRestAdapter.create(SearchRoute.class);
        mGridView = (GridView) getView().findViewById(R.id.gridView);
        mLoading = getContentView().findViewById(R.id.progressBar);
        showLoading(true);
    }

    private void showLoading(boolean b) {
        // The progress bar and the grid are never visible at the same time.
        mLoading.setVisibility((b) ? View.VISIBLE : View.GONE);
        mGridView.setVisibility((!b) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        //do nothing
    }

    @Override
    protected void onLoadDone() {

        if (mSearchMode == SearchMode.MODE_TRENDING) {
            mSearchRoute.getTrending(mApp.getBasicAuth(), mCallback);
        } else if (mSearchMode == SearchMode.MODE_RECCOMENDATIONS) {
            mSearchRoute.getRecommended(mApp.getBasicAuth(), RecommendJSON.generateJson(), mCallback);
        }

    }

    public void onSearch(String msg) {
        // Needs initLayout to have run, since mSearchRoute is created there; it does not call
        // showLoading(true), so the grid stays visible while the query runs.
        mSearchRoute.searchShow(msg, mCallback);
    }
}
