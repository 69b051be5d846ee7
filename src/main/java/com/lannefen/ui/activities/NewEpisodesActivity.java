/*
 * Shows the episodes of one season of a show as swipeable pages under a tab strip. When the base
 * class reports loading is done, onLoadDone reads the season and episode numbers from the
 * launching intent and fetches the show asynchronously. The callback stores the show and calls
 * onShowDataLoaded, which sets the title and backdrop image and then calls selectSeason.
 * selectSeason resolves the Season, finds the list index of the requested episode, builds a fresh
 * pager adapter, rebinds the tab indicator and jumps to that page. selectSeason reads mShow
 * directly, so the show must be loaded before it runs.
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
import com.lannefen.types.series.Episode;
import com.lannefen.types.series.Season;
import com.lannefen.ui.adapters.SeasonTitleNavigationAdapter;
import com.lannefen.ui.adapters.SpinnerNavItem;
import com.lannefen.ui.pageradapters.EpisodePagerAdapter;
import com.lannefen.ui.views.slidingtablayout.SlidingTabLayout;

import java.util.ArrayList;

public class NewEpisodesActivity extends NewBaseActivity implements ViewPager.OnPageChangeListener, ActionBar.OnNavigationListener {

    /**
     * Intent extra keys; the season and episode values are read as ints and the series value as a
     * long.
     */
    public static final String KEY_SEASON_ID = "seasonId";
    public static final String KEY_EPISODE_ID = "episodeId";
    public static final String KEY_SERIES_ID = "seriesId";

    private SlidingTabLayout mIndicator;
    private EpisodePagerAdapter mAdapter;
    private Show mShow;
    private ViewPager mViewPager;
    private ImageView mScreencapImageView;

    private int seasonId;
    private int episodeId;
    private Season mSeason;
    /**
     * An index into the season's episode list, not an episode number; it starts at 0 and keeps its
     * last value when no episode matches.
     */
    private int mSelectedEpisodePosition = 0;
    private float mPageWidth;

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
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onLoadDone() {

        Bundle extras = getIntent().getExtras();
        // Both numbers default to 1 when the extra is absent.
        seasonId = extras.getInt(KEY_SEASON_ID, 1);
        episodeId = extras.getInt(KEY_EPISODE_ID, 1);

        // The subtitle shows the raw season number from the intent, before any show data exists.
        getActionBar().setSubtitle("Season " + seasonId);

        // If show id exists in argument bundle, load content by getting show info
        if (extras.containsKey(KEY_SERIES_ID)) {
            // Get show number
            long seriesId = extras.getLong(KEY_SERIES_ID);

            // Content appears only after this callback; a null show returns early, so the title,
            // image and pager are never filled.
            mPlexusManager.getShowAsync(seriesId, new PlexusCallback<Show>() {
                @Override
                public void onCallback(Show show) {
                    if (show == null) return;
                    mShow = show;
                    onShowDataLoaded();
                }
            }, true);
        }
    }

    /**
     * Runs only after mShow is set, because every step here reads from it.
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
        // Labels count up from 1; for example, numOfSeasons = 4 yields "Season 1" to "Season 3".
        for(int i = 1 ; i < numOfSeasons ; i++) {
            navSpinner.add(new SpinnerNavItem(getString(R.string.season)+" "+i, R.drawable.ic_launcher));
        }

        // Title adapter
        SeasonTitleNavigationAdapter adapter = new SeasonTitleNavigationAdapter(getApplicationContext(), navSpinner, mShow.getTitle());

        // Assign adapter to ActionBar set callback listener
        actionBar.setListNavigationCallbacks(adapter, this);

        // Spinner positions are zero-based while season numbers start at 1, so season 3 selects
        // item 2.
        int navTo = seasonId - 1;
        actionBar.setSelectedNavigationItem(navTo);
    }

    private float getPageWidth() {
        if (App.isTablet(this)){// Tablet
            // Only a tablet in landscape gets 2f; every other case gets 1f, and the value goes to
            // the pager adapter.
            return isPortrait() ? 1f : 2f;
        } else { // Phone
            return isPortrait() ? 1f : 1f;
        }
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        // The spinner position is passed on unchanged as the season number.
        selectSeason(position);
        return true;
    }

    /**
     * A linear search where the first episode whose number equals episodeId wins; with episode
     * numbers 1, 2, 3 and episodeId 3 the index becomes 2.
     */
    private void scanForCorrectEpisode(){
        ArrayList<Episode> episodes = mSeason.getEpisodes();
        for(int i=0; i<episodes.size(); i++) {
            Episode tempEpisode = episodes.get(i);
            if(tempEpisode.getEpisodeNumber() == episodeId) {
                mSelectedEpisodePosition = i;
                break;
            }
        }
    }

    private void selectSeason(final int seasonNumber) {

        seasonId = seasonNumber;
        // Select current season based on number
        mSeason = mShow.getSeason(seasonNumber);

        scanForCorrectEpisode();

        // Create new Episodes pageAdapter and change page
        mAdapter = new EpisodePagerAdapter(this, mShow, mSeason.getEpisodes(), getPageWidth());
        // A new adapter replaces the previous season's pages entirely instead of updating them.
        mViewPager.setAdapter(mAdapter);
        // Bind the indicator (tabs) to the ViewPager
        mIndicator = (SlidingTabLayout) findViewById(R.id.indicator);

        // White selection indicator with invisible dividers between tabs.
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
        // Page events are registered through the indicator rather than on the pager directly.
        mIndicator.setOnPageChangeListener(this);

        // setAdapter resets the pager to page 0, so this jump has to come after it.
        mViewPager.setCurrentItem(mSelectedEpisodePosition);
    }

}
