/*
 * The main screen for one show: a pager of sections under a tab strip, a right-hand drawer for an
 * episode queue, and action bar items to add to or remove from the watchlist and to share.
 * initLayout reads the series id from the intent and starts the asynchronous show fetch. Its
 * callback sets the title, calls onDataLoaded to build or refresh the pager, indicator and queue
 * list, and then calls initQueue. Menu item visibility is recomputed in onPrepareOptionsMenu from
 * mUnwatchedEpisodesCount and the watchlist state, and supportInvalidateOptionsMenu triggers that
 * after loading and after each watchlist change. A static field exposes the most recently created
 * instance.
 */
package com.lannefen.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.helpers.ShareHelper;
import com.lannefen.interfaces.OnEpisodeWatched;
import com.lannefen.interfaces.OnSeriesActivityClick;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;
import com.lannefen.objects.Episode;
import com.lannefen.types.Show;
import com.lannefen.ui.adapters.EpisodeListAdapter;
import com.lannefen.ui.pageradapters.SeriesPagerAdapter;
import com.lannefen.ui.views.slidingtablayout.SlidingTabLayout;
import com.github.espiandev.showcaseview.anim.AnimationUtils;

public class NewSeriesActivity extends NewBaseActivity implements OnSeriesActivityClick,
        ViewPager.OnPageChangeListener, OnEpisodeWatched,
        EpisodeListAdapter.OnWatchSeasonListener {

    public Show mShow;
    private ViewPager mViewPager;
    private SeriesPagerAdapter mAdapter;
    private SlidingTabLayout mIndicator;
    private Episode mNextUnwatched;
    private ExpandableListView mQueueListView;
    private DrawerLayout mDrawerLayout;

    private EpisodeListAdapter mQueueAdapter;
    private int mUnwatchedEpisodesCount;

    private float mPageWidth;
    private MenuItem mAddItem;
    private MenuItem mRemoveItem;

    private int mLastScrollState;
    /**
     * Set in initOnCreate, so each new instance replaces the previous one here.
     */
    private static NewSeriesActivity sThis;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_series_new;
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
        super.initOnCreate(savedInstanceState);
        sThis = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_series, menu);
        MenuItem item = menu.findItem(R.id.queue);
        View btnQueue = item.getActionView();
        // The queue item uses a custom action view, so taps come through this click listener
        // rather than onOptionsItemSelected.
        btnQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onQueue();
            }
        });

        // Hidden at creation; onPrepareOptionsMenu shows it again only when there are unwatched
        // episodes.
        item.setVisible(false);
        // IMDb opens from the info page's IMDb view, so the menu leaves it out.
        menu.findItem(R.id.menu_imdb).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.queue);

        // Sets badge to number of unwatched episodes
        TextView count = (TextView) item.getActionView().findViewById(R.id.unwatchedCount);
        // The badge always receives the count, even 0, but the item itself is hidden at 0.
        count.setText(String.valueOf(mUnwatchedEpisodesCount));

        // Only show the queue if we have episodes to watch
        item.setVisible(mUnwatchedEpisodesCount > 0);

        mAddItem = menu.findItem(R.id.add);
        mRemoveItem = menu.findItem(R.id.remove);

        // Exactly one of add and remove is visible, chosen by the current watchlist state.
        boolean showInWatchlist = mPlexusManager.isShowInWatchlist(getSeriesId());
        if (showInWatchlist){
            mAddItem.setVisible(false);
            mRemoveItem.setVisible(true);
        } else {
            mAddItem.setVisible(true);
            mRemoveItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.remove:
                // The tapped item is hidden at once, and the callback invalidates the menu so
                // onPrepareOptionsMenu rebuilds both items from the updated watchlist state.
                mRemoveItem.setVisible(false);
                mPlexusManager.removeShowFromWatchlist(mShow, new PlexusCallback() {
                    @Override
                    public void onCallback(Object result) {
                        supportInvalidateOptionsMenu();
                    }
                });
                break;
            case R.id.add:
                mAddItem.setVisible(false);
                mPlexusManager.addShowToWatchlist(mShow, new PlexusCallback() {
                    @Override
                    public void onCallback(Object result) {
                        supportInvalidateOptionsMenu();
                    }
                });
                break;
            case R.id.menu_share:
                ShareHelper.onShare(this, mShow);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void onQueue() {
        // Toggles the right-hand drawer: it closes if open, otherwise it opens.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    @Override
    protected void initLayout() {
        initDrawerLayout();
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mQueueListView = (ExpandableListView) findViewById(R.id.episodeQueue);

        // The trailing true is passed through to getShowAsync; a null result returns before any UI
        // is built.
        mPlexusManager.getShowAsync(getSeriesId(), new PlexusCallback<Show>() {
            @Override
            public void onCallback(Show show) {
                if (show == null) return;
                mShow = show;
                setTitle(mShow.getTitle());
                onDataLoaded(show);
                initQueue();
            }
        }, true);
    }

    @Override
    protected void initData() {

    }

    public void initQueue() {

    }

    @Override
    protected void onLoadDone() {

    }

    private void onDataLoaded(Show show) {
        // Refreshes the menu so the queue badge and watchlist items reflect the loaded show.
        supportInvalidateOptionsMenu();

        // Determine if drawer is enabled
        if (mUnwatchedEpisodesCount > 0) {
            // At zero unwatched episodes the drawer is locked closed, so swiping cannot open it.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        boolean shouldRefreshViewPager = false;

        // The pager is rebuilt when the width changes. On the first call mPageWidth is 0f and
        // getPageWidth returns 1f, so a new adapter is created.
        if (getPageWidth() != mPageWidth){
            mPageWidth = getPageWidth();
            shouldRefreshViewPager = true;
        }

        // Later loads with an unchanged width keep the existing adapter and only notify it of new
        // data.
        if (mAdapter != null && !shouldRefreshViewPager){
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new SeriesPagerAdapter(this, show, getPageWidth());
            mViewPager.setAdapter(mAdapter);
            // Keeps every page alive off screen; for example, 4 pages give a limit of 3.
            mViewPager.setOffscreenPageLimit(mAdapter.getCount() - 1);
            mViewPager.setOnPageChangeListener(this);
        }

        // Bind the indicator (tabs) to the ViewPager
        mIndicator = (SlidingTabLayout) findViewById(R.id.indicator);

        mIndicator.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return Color.WHITE;
            }

            @Override
            public int getDividerColor(int position) {
                return Color.TRANSPARENT;
            }

        });

        mIndicator.setCustomTabView(R.layout.new_tab, R.id.textView);
        mIndicator.setViewPager(mViewPager);

        // The header, adapter and group listeners are attached only on the first load, and the
        // header is added before setAdapter.
        if (mQueueListView.getAdapter() == null) {
            mQueueListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.header_queue, null));
            mQueueListView.setAdapter(mQueueAdapter);
            mQueueListView.setOnGroupExpandListener(mQueueAdapter);
            mQueueListView.setOnGroupCollapseListener(mQueueAdapter);
        }
    }

    private float getPageWidth() {
        if (App.isTablet(this)){// Tablet
            // Every branch returns 1f, so the width check in onDataLoaded rebuilds the pager only
            // on the first load.
            return isPortrait() ? 1f : 1f;
        } else { // Phone
            return isPortrait() ? 1f : 1f;
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves one page left, for example from page 2 to page 1; only on page 0 does it
        // leave the activity.
        int currentItem = mViewPager.getCurrentItem();
        if (currentItem == 0){
            super.onBackPressed();
        } else {
            mViewPager.setCurrentItem(currentItem - 1, true);
        }
    }

    @Override
    public void onSeasons() {
        // Always opens the seasons screen at season 1.
        App.startSeasonsActivity(this, mShow.getId(), 1);
    }

    @Override
    public void onRatings() {
        // The adapter decides which page index is the ratings page and moves the pager there.
        mAdapter.moveToRatings(mViewPager);
    }

    @Override
    public void onComments() {
        mAdapter.moveToComments(mViewPager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {}

    private void hideView(View view) {
        // A 400 ms fade-out whose end listener does nothing.
        AnimationUtils.createFadeOutAnimation(view, 400, new AnimationUtils.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {}
        }).start();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                mLastScrollState = state;
                break;

            case ViewPager.SCROLL_STATE_DRAGGING:
                if (mLastScrollState == ViewPager.SCROLL_STATE_IDLE) {

                }
                break;

            case ViewPager.SCROLL_STATE_SETTLING:
                mLastScrollState = state;
                break;
        }
        // This assignment runs for every state, so mLastScrollState always ends up holding the
        // newest state, whatever the cases above did.
        mLastScrollState = state;
    }

    public Episode getUnwatchedEpisode() {
        return mNextUnwatched;
    }

    @Override
    public void onEpisodeWatched(Episode seenEpisode) {

    }

    private void initDrawerLayout() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    @Override
    public void onSeasonWatch(int seriesId, String seasonId, boolean watched) {}

    public long getSeriesId() {
        // Reads the extras on every call using the literal key "seriesId", the same string the
        // other activities use for their series key.
        return getIntent().getExtras().getLong("seriesId");
    }

    public static NewSeriesActivity getInstance() {
        // Returns null until an instance has run initOnCreate.
        return sThis;
    }

}
