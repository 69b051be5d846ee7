/*
 * Shows the user's watchlist as a grid of show cards, topped by a header that holds a pager of
 * trending shows. initData loads either the whole watchlist or a search result on a worker thread,
 * then posts to mHandler. onLoadDone then either fills the existing adapter or builds the adapter
 * and header, and shows whichever empty view fits. Watchlist-change callbacks are registered only
 * between onResume and onPause, and each one reloads the data. While scrolling, a floating label
 * shows the first visible title's initial. initTrending separately fetches trending series, drops
 * those already in the watchlist and fills the header pager.
 */
package com.lannefen.ui.fragments.cards;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannefen.Logger;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.api.methods.GetTrending;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;
import com.lannefen.types.WatchlistShow;
import com.lannefen.ui.MainActivity;
import com.lannefen.ui.StatsActivity;
import com.lannefen.ui.adapters.WatchlistAdapter;
import com.lannefen.ui.fragments.BaseProgressFragment;
import com.lannefen.ui.pageradapters.TrendingPagerAdapter;
import com.lannefen.ui.views.kitkat.KitKatIndicator;
import com.github.espiandev.showcaseview.anim.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.belrevan.edgeeffectoverride.EdgeEffectGridViewWithHeader;

public class WatchlistFragment extends BaseProgressFragment implements View.OnClickListener, ViewPager.OnPageChangeListener,
        PlexusManager.WatchlistChangedListener {

    protected EdgeEffectGridViewWithHeader mGridView;
    private View mEmptyView;
    private View mEmptySearchView;
    private TextView mEmptySearchViewTitle;
    private TextView mEmptySearchViewSubtitle;
    /**
     * Replaced as a whole on each load by the worker thread in initData, then read on the handler
     * by onLoadDone and setUseMiniCards.
     */
    private ArrayList<WatchlistShow> mItems;
    protected boolean mIsLandscape;
    private int mHeaderHeight;
    /**
     * Inflated once and reused, so every refresh reconfigures the same view; it is added to the
     * grid only when the adapter is first built.
     */
    private View mHeaderView;
    private ViewPager mTrendingPager;
    private KitKatIndicator mIndicator;
    private TextView mFastScroll;
    /**
     * True during a touch scroll or fling and false once idle; the delayed fade-out checks it
     * again before hiding the label.
     */
    private boolean mShouldShowIndex;
    /**
     * First assigned in initData, which onResume calls before registering the listener, so it is
     * set by the time onPause removes the listener.
     */
    private PlexusManager mPlexusManager;
    private WatchlistAdapter mWatchlistAdapter;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
     */
    public static WatchlistFragment sThis;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sThis = this;
        Logger.onCreate(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout must be set before initLayout, which looks its views up in the content view;
        // content stays hidden until the first load finishes.
        setContentView(R.layout.fragment_watchlist);
        setContentShown(false);
        checkIfLandscape();
        initLayout();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onResume() {
        super.onResume();
        checkIfLandscape();
        // On the first resume the adapter is still null, so onLoadDone takes the branch that
        // builds it despite refresh being true; later resumes only swap the items.
        initData(true);
        // Listening stops in onPause, so watchlist changes made while paused trigger no reload
        // until the next resume reloads anyway.
        mPlexusManager.addWatchlistListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mPlexusManager.removeWatchlistListener(this);
    }

    private void checkIfLandscape() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsLandscape = true;
        } else {
            mIsLandscape = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mGridView != null) {
            // The column count is re-read from resources, so a configuration-specific value takes
            // effect on rotation without recreating the grid.
            int mNumColumns = getResources().getInteger(R.integer.gridview_num_columns);
            mGridView.setNumColumns(mNumColumns);
        }
    }

    /**
     * Loads on a new thread and hands the result to mHandler; onLoadDone is skipped if the
     * fragment is no longer added by then (removed or detached).
     */
    public void initData(final boolean refresh) {
        mPlexusManager = PlexusManager.getInstance(mApp);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The mode and query are read on the worker thread at run time, so a search
                // started after this call is still honored.
                if (isSearchMode()) {
                    String query = getMainActivity().getSearchQuery();
                    mItems = mPlexusManager.searchWatchlist(query);
                } else {
                    mItems = mPlexusManager.getWatchlist();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The fragment may have been removed while loading, in which case the
                            // result is dropped; an NPE during view updates is logged rather than
                            // thrown.
                            if (isAdded()) {
                                onLoadDone(refresh);
                            }
                        } catch (NullPointerException e) {
                            Logger.l(e);
                        }
                    }
                });
            }
        }).start();
    }

    private boolean isSearchMode() {
        return getMainActivity().isSearchMode();
    }

    private void initLayout() {
        mFastScroll = (TextView) getView().findViewById(R.id.fastScroll);
        mFastScroll.setVisibility(View.GONE);
        mGridView = (EdgeEffectGridViewWithHeader) getContentView().findViewById(R.id.gridView);
        mEmptyView = getContentView().findViewById(android.R.id.empty);
        mEmptySearchView = getContentView().findViewById(R.id.emptySearch);
        mEmptySearchViewTitle = (TextView) mEmptySearchView.findViewById(R.id.title);
        mEmptySearchViewSubtitle = (TextView) mEmptySearchView.findViewById(R.id.subtitle);
        // Tapping the empty watchlist's content opens search with no query.
        mEmptyView.findViewById(R.id.seriesContent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.sThis.onSearchActivityNoQuery(v);
            }
        });

        // Text to set on the FastScroll thumb, and drawable to show if series is in Favs
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                handleFastScroll(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The zero-count guard skips the label when there is nothing to read. A title "24"
                // starts with '2', which is digits only, so the label reads "#". A favorite
                // overrides the letter with the favs string and adds a star drawable above it;
                // others clear the drawable.
                if (mWatchlistAdapter != null && mWatchlistAdapter.getCount() > 0) {
                    WatchlistShow item = mWatchlistAdapter.getItem(firstVisibleItem);
                    String indexLetter = String.valueOf(item.getTitle().charAt(0));
                    indexLetter = TextUtils.isDigitsOnly(indexLetter) ? "#" : indexLetter;
                    if (Pref.isFavorite(item.getId())) {
                        indexLetter = getString(R.string.favs);
                        mFastScroll.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_star_10_light, 0, 0);
                    } else {
                        mFastScroll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    mFastScroll.setText(indexLetter);
                }
            }
        });
        setContentShown(false);
    }

    private void onLoadDone(boolean refresh) {
        if (!isDetached()) {
            // With an existing adapter, only the items change; getHeaderView is called for its
            // side effects, reapplying the header height and listeners, and the columns are reset.
            if (refresh && mWatchlistAdapter != null) {
                mWatchlistAdapter.setItems(mItems);
                getHeaderView();
                int mNumColumns = getResources().getInteger(R.integer.gridview_num_columns);
                mGridView.setNumColumns(mNumColumns);
            } else {
                // First load: the card style comes from MainActivity, and the header is added
                // before the adapter is set.
                mWatchlistAdapter = new WatchlistAdapter(getActivity(), mItems, getMainActivity().shouldUseMiniCards());
                View headerView = getHeaderView();
                mGridView.addHeaderView(headerView);
                mGridView.setAdapter(mWatchlistAdapter);
                mGridView.setVisibility(View.VISIBLE);

                int mNumColumns = getResources().getInteger(R.integer.gridview_num_columns);
                mGridView.setNumColumns(mNumColumns);
            }

            // In search mode the plain empty view is always hidden. The search one shows only for
            // zero results, and its tap runs the query as a new search. For a query "lost", the
            // subtitle reads "Search for 'lost' on Trakt".
            if (isSearchMode()) {
                mEmptyView.setVisibility(View.GONE);
                mEmptySearchView.setVisibility(mItems.size() > 0 ? View.GONE : View.VISIBLE);
                mEmptySearchViewTitle.setText("Looking for a new show?");
                mEmptySearchViewSubtitle.setText("Search for '" + getMainActivity().getSearchQuery() + "' on Trakt");
                mEmptySearchView.findViewById(R.id.seriesContent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMainActivity().onSearchActivityQuery();
                    }
                });
            } else {
                mEmptySearchView.setVisibility(View.GONE);
                // Outside search, the empty watchlist view shows exactly when no items loaded.
                mEmptyView.setVisibility(mItems.size() > 0 ? View.GONE : View.VISIBLE);
            }
            try {
                setContentShown(true);
                Logger.onLoadDone(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshHeader() {
        getHeaderView();

    }

    private View getHeaderView() {
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.header_watchlist_main, null);
        }
        // The height is re-read from resources on every call, so refreshHeader picks up a changed
        // fanart_height dimension.
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.fanart_height);
        mHeaderView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));

        TextView trendingHeader = (TextView) mHeaderView.findViewById(R.id.galleryTitle);
        trendingHeader.setText(R.string.trending);
        trendingHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_trending, 0, 0, 0);
        // Pager and indicator references are re-bound from the cached header each call, so
        // initTrending always targets the attached views.
        mTrendingPager = (ViewPager) mHeaderView.findViewById(R.id.galleryViewPager);
        mIndicator = (KitKatIndicator) mHeaderView.findViewById(R.id.kitkatIndicator);
        View more = mHeaderView.findViewById(R.id.btn_more);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(this);

        return mHeaderView;
    }

    private void handleFastScroll(int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mShouldShowIndex = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mShouldShowIndex = false;
                break;
            default:
                break;
        }
        // Showing fades the label in only if it is not already visible, so repeated scroll states
        // don't restart the animation.
        if (mShouldShowIndex) {
            if (mFastScroll.getVisibility() != View.VISIBLE) {
                AnimationUtils.createFadeInAnimation(mFastScroll, null).start();
                mFastScroll.setVisibility(View.VISIBLE);
            }
        } else {
            // After 400 ms the label fades out and is set to GONE when the fade ends. If scrolling
            // resumed in the meantime, mShouldShowIndex is true again and the fade-out is skipped.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mShouldShowIndex && mFastScroll.getVisibility() != View.GONE) {
                        AnimationUtils.createFadeOutAnimation(mFastScroll, new AnimationUtils.AnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                mFastScroll.setVisibility(View.GONE);
                            }
                        }).start();
                    }
                }
            }, 400);
        }
    }

    /**
     * An episode counts as not aired while its airdate in epoch milliseconds is strictly later
     * than now.
     */
    private boolean episodeNotAiredYet(Episode nextEpisode) {
        return nextEpisode.airdateLong > System.currentTimeMillis();
    }

    /**
     * Delegates to the last episode's comparison, passing the next episode as the argument.
     */
    private boolean isSameDay(Episode NextEpisode, Episode lastEpisode) {
        return lastEpisode.isSameDay(NextEpisode);
    }

    @Override
    public void scrollToTop() {
        mGridView.smoothScrollToPosition(0);
    }

    /**
     * Convenience method to return the {@code FragmentActivity} as {@code MainActivity}
     */
    protected MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sThis = null;
    }

    public static Fragment newInstance() {
        WatchlistFragment frag = new WatchlistFragment();
        return frag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                startActivity(new Intent(mActivity, StatsActivity.class));
                break;
            default:
                break;
        }
    }

    public void initTrending() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The results are copied into a new list, so removing shows here leaves
                // GetTrending's own list untouched.
                final ArrayList<Series> trending = new ArrayList<Series>(GetTrending.getSearchResults());

                // After a removal, i is stepped back so the element that shifted into slot i is
                // checked too. For [A, B, C] with A and B in the watchlist, A goes at 0 and i
                // returns to 0, where B is then removed, leaving [C].
                for (int i = 0; i < trending.size(); i++) {
                    if (mPlexusManager.isShowInWatchlist(trending.get(i).getSeriesId())) {
                        trending.remove(i);
                        i--;
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Shows at most seven pages, one per remaining show.
                            List<Series> subList = trending.subList(0, Math.min(7, trending.size()));
                            TrendingPagerAdapter adapter = new TrendingPagerAdapter(mActivity, subList);
                            // If the header pager was never bound or the fragment is detached, the
                            // trending results are dropped.
                            boolean detached = isDetached();
                            if ((mTrendingPager == null) | detached) {
                                return;
                            }

                            mTrendingPager.setAdapter(adapter);
                            // One marker per page keeps the indicator count equal to the pager's
                            // page count.
                            ArrayList<KitKatIndicator.PageMarkerResources> list = new ArrayList<KitKatIndicator.PageMarkerResources>();
                            for (int i = 0; i < subList.size(); i++) {
                                list.add(new KitKatIndicator.PageMarkerResources());
                            }
                            mIndicator.resetMarkers();
                            mIndicator.addMarkers(list, true);
                            // Registering the fragment routes page selection to onPageSelected,
                            // which moves the active marker.
                            mTrendingPager.setOnPageChangeListener(WatchlistFragment.this);
                        } catch (IllegalArgumentException e) {

                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // A NoSuchMethodError from the indicator is swallowed, leaving the marker unchanged.
            mIndicator.setActiveMarker(position);
        } catch (NoSuchMethodError e) {
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setUseMiniCards(boolean miniCards) {
        // Rebuilds the adapter around the current items with the chosen card style; the header
        // added earlier stays on the grid.
        mWatchlistAdapter = new WatchlistAdapter(mActivity, mItems, miniCards);
        mGridView.setAdapter(mWatchlistAdapter);
    }

    @Override
    public void onWatchListChanged() {
        // Any watchlist change reloads through initData with refresh true, keeping the adapter and
        // header and swapping only the items.
        initData(true);
    }

    @Override
    public void onWatchlistUpdateDone() {
        // Posted to mHandler so the progress bar and the tabs are changed from the handler's
        // thread regardless of the caller's; every tab and the drawer reload what the sync pulled.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    getMainActivity().showProgressBar(false);
                    getMainActivity().refreshFragments();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
