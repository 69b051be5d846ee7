/*
 * Shows all seasons of a show as swipeable pages under a tab strip, starting on the season named
 * in the launching intent. Unlike the episode screen, initLayout reads the intent and starts the
 * asynchronous show fetch itself, and onLoadDone does nothing. The fetch callback stores the show
 * and calls onShowDataLoaded, which sets the title and backdrop and then calls selectSeason.
 * selectSeason finds the pager index whose season number matches, refreshes the cached page width,
 * builds a pager adapter over the whole show, rebinds the indicator and moves to that index.
 */
package com.lannefen.ui.activities;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.ImageView;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;
import com.lannefen.types.Show;
import com.lannefen.types.series.Season;
import com.lannefen.ui.adapters.SeasonTitleNavigationAdapter;
import com.lannefen.ui.adapters.SpinnerNavItem;
import com.lannefen.ui.pageradapters.SeasonPagerAdapter;
import com.lannefen.ui.views.slidingtablayout.SlidingTabLayout;

import java.util.ArrayList;

public class NewSeasonsActivity extends NewBaseActivity implements ViewPager.OnPageChangeListener, ActionBar.OnNavigationListener {

    public static final String KEY_SEASON_ID = "seasonId";
    public static final String KEY_SERIES_ID = "seriesId";

    private Show mShow;
    private ViewPager mViewPager;
    private int mSelectedSeasonPosition = 0;
    /**
     * -1 marks that no season has been chosen yet.
     */
    private int seasonId = -1;

    private SlidingTabLayout mIndicator;
    private ImageView mScreencapImageView;
    private float mPageWidth;

    private Season mSeason;
    private SeasonPagerAdapter mAdapter;

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
        super.initOnCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_episodes_new;
    }

    @Override
    protected void initLayout() {
        mScreencapImageView = (ImageView) findViewById(R.id.screenCap);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        Bundle extras = getIntent().getExtras();

        // On first layout the sentinel -1 is replaced by the intent value, or by 1 if the extra is
        // missing; a season already chosen is kept.
        seasonId = seasonId == -1 ? extras.getInt(KEY_SEASON_ID, 1) : seasonId;

        // If show id exists in argument bundle, load content by getting show info
        if (extras.containsKey(KEY_SERIES_ID)) {
            // Get show number
            long seriesId = extras.getLong(KEY_SERIES_ID);

            mPlexusManager.getShowAsync(seriesId, new PlexusCallback<Show>() {
                @Override
                public void onCallback(Show show) {
                    // A null show stops here, leaving the screen without title, image or pages.
                    if (show == null) return;
                    mShow = show;
                    onShowDataLoaded();
                }
            }, true);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onLoadDone() {

    }

    /**
     * Called only from the fetch callback, once mShow is set.
     */
    private void onShowDataLoaded() {
        // Update title bar
        setTitle(mShow.getTitle());

        // Set screen cap image
        mApp.setUrlDrawable(mScreencapImageView, mShow.getFanart(), getSupportFragmentManager());

        // Go to selected season
        selectSeason(seasonId);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override
    public void onPageSelected(int position) {}
    @Override
    public void onPageScrollStateChanged(int state) {}

    private void initActionBarNavigation() {
        // Hide title text and set the Navigation mode as list
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        int numOfSeasons = mShow.getNumberOfSeasons();

        // Initializing navigation spinner season titles
        ArrayList<SpinnerNavItem> navSpinner = new ArrayList<SpinnerNavItem>();
        for(int i = 1 ; i < numOfSeasons ; i++) {
            navSpinner.add(new SpinnerNavItem(getString(R.string.season)+" "+i, R.drawable.ic_launcher));
        }

        // Title adapter
        SeasonTitleNavigationAdapter adapter = new SeasonTitleNavigationAdapter(getApplicationContext(), navSpinner, mShow.getTitle());

        // Assign adapter to ActionBar set callback listener
        actionBar.setListNavigationCallbacks(adapter, this);

        // Converts the 1-based season number to a 0-based spinner position; season 2 becomes item
        // 1.
        int navTo = seasonId - 1;
        actionBar.setSelectedNavigationItem(navTo);
    }

    private float getPageWidth() {
        if (App.isTablet(this)){// Tablet
            // Only a tablet in landscape gets 2f; phones always get 1f.
            return isPortrait() ? 1f : 2f;
        } else { // Phone
            return isPortrait() ? 1f : 1f;
        }
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        // The spinner position goes straight into selectSeason as the season number.
        selectSeason(position);
        return true;
    }

    /**
     * Searches the show's seasons for the first whose number equals seasonId; if none matches, the
     * previous index (initially 0) stays.
     */
    private void scanForCorrectSeason(){
        ArrayList<Season> seasons = mShow.getSeasons();
        for(int i=0; i<seasons.size(); i++) {
            Season tempSeason = seasons.get(i);
            if(tempSeason.getSeasonNumber() == seasonId) {
                mSelectedSeasonPosition = i;
                break;
            }
        }
    }

    private void selectSeason(final int seasonNumber) {

        seasonId = seasonNumber;
        // Select current season based on number
        mSeason = mShow.getSeason(seasonNumber);

        scanForCorrectSeason();

        // This caches the width in mPageWidth, but the adapter below calls getPageWidth again
        // rather than reading the cache.
        if (getPageWidth() != mPageWidth){
            mPageWidth = getPageWidth();
        }

        // Create new Seasons pageAdapter and change page
        mAdapter = new SeasonPagerAdapter(this, mShow, getPageWidth());
        // Each selection rebuilds the adapter over every season of the show, not only the chosen
        // one.
        mViewPager.setAdapter(mAdapter);

        // Bind the indicator (tabs) to the ViewPager
        mIndicator = (SlidingTabLayout) findViewById(R.id.indicator);

        // White indicator with transparent dividers.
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
        mIndicator.setOnPageChangeListener(this);

        // Must follow setAdapter, which resets the pager to page 0.
        mViewPager.setCurrentItem(mSelectedSeasonPosition);
    }

}
