/*
 * Shows one series as pages of a ViewPager, including SeriesFragment and EpisodeListFragment. On
 * creation, initData(false) takes the selected series from SeriesManager and builds the pager. A
 * background thread then fetches a fresh copy with GetSeries and saves it to the database. If that
 * series is still the selected one, the thread updates the selection and posts initData(true),
 * which tells both fragments to reload through their static references. The menu handles up
 * navigation, IMDb launch and watchlist add and remove. A positive click on dialog 0 moves the
 * episode list on to the next episode.
 */
package com.lannefen.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;

import com.lannefen.App;
import com.lannefen.Logger;
import com.lannefen.R;
import com.lannefen.api.methods.GetSeries;
import com.lannefen.managers.SeriesManager;
import com.lannefen.objects.Series;
import com.lannefen.ui.fragments.EpisodeListFragment;
import com.lannefen.ui.fragments.SeriesFragment;
import com.lannefen.ui.pageradapters.SeriesViewPagerAdapter;
import com.lannefen.ui.views.viewpagerindicator.TabPageIndicator;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public class SeriesActivity extends FragmentActivity implements ISimpleDialogListener
{
    private static final float PROGRESS_TO_PIXELIZATION_FACTOR = 4000.0f;

    private Context mContext;

    private LayoutInflater mInflater;

    private App mApp;

    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;

    private SeriesViewPagerAdapter mAdapter;

    private Series mSeries;

    /**
     * Created while the activity is being built on the main thread, so Runnables posted from the
     * reload thread run on the UI thread.
     */
    private Handler mHandler = new Handler();

    private long mUnix;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Logger.onCreate returns a value that is kept here and handed back to Logger.onDestroy,
        // so the two log calls are paired.
        mUnix = Logger.onCreate(this);

        setContentView(R.layout.activity_series);
        mContext = this;
        mApp = App.getInstance(mContext);

        initLayout();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger.onDestroy(this, mUnix);

        System.gc();
    }

    /*
     * Overrides
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_series, menu);
        // Both entries come from the inflated menu, so hiding them assumes R.menu.activity_series
        // defines them. Otherwise findItem returns null.
        menu.findItem(R.id.menu_share).setVisible(false);
        // The queue drawer that this item toggles exists only on NewSeriesActivity.
        menu.findItem(R.id.queue).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_imdb:
                onIMDB();
                return true;

            case R.id.add:
                // Uses mSeries, which the reload thread may already have swapped for the fetched
                // copy.
                mApp.addToWatchlist(mSeries, null);
                return true;

            case R.id.remove:
                mApp.removeFromWatchlist(mSeries, null);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
     * IMDB Click
     */

    private void onIMDB()
    {
        // Reads the series from SeriesManager rather than mSeries. After a refresh these match,
        // because the selection is reset to the database copy.
        App.launchIMDbSeries(this, SeriesManager.getSelectedSeries(mApp));
    }

    private Thread mReloadSeriesThread;

    private void initLayout()
    {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        initIndicator();
        // initData(false) must run before the thread starts, because run() passes mSeries to
        // GetSeries and it has to be set by then.
        initData(false);
        mReloadSeriesThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // getSeries.call() runs on this worker thread, so the network request stays off
                // the UI thread.
                GetSeries getSeries = new GetSeries(mApp, mSeries);
                getSeries.call();

                Series fetched = getSeries.getSeries();

                // A null result leaves mSeries, the database and the screen as they were.
                if (fetched != null)
                {
                    mSeries = fetched;
                    // The fetched series is written to the database from this worker thread before
                    // the selection is checked, so it is saved even if the user has moved on.
                    mApp.getDBAdapter().updateSeries(mSeries);

                    Series mSelectedSeries = SeriesManager.getSelectedSeries(mApp);

                    int mSelectedShowId = mSelectedSeries.getSeriesId();
                    int mUpdatedShowId = mSeries.getSeriesId();

                    // Only refreshes if the user has not switched series during the fetch. For
                    // example, if the fetched id is 123 but the selected id is now 456, the
                    // selection and the screen are left alone.
                    if (mSelectedShowId == mUpdatedShowId)
                    {
                        // Sets the selection to the copy just written to the database and keeps
                        // the current selected episode.
                        SeriesManager.setSelected(mApp.getDBAdapter().getSeries(mSeries.getSeriesId()), SeriesManager.getSelectedEpisode(mApp));

                        // The fragments touch views, so the refresh is posted to the main-thread
                        // handler instead of running here.
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                initData(true);
                            }
                        });
                    }
                }
            }
        });
        mReloadSeriesThread.start();
    }

    private void initIndicator()
    {
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
    }

    private void initData(boolean refresh)
    {
        mApp = App.getInstance(mContext);

        // A refresh reloads mSeries from SeriesManager, which now holds the database copy set by
        // the reload thread.
        if (mSeries == null || refresh)
        {
            mSeries = SeriesManager.getSelectedSeries(mApp);
        }

        // The adapter is created only on the first call, and a refresh reuses the existing pages.
        if (mAdapter == null)
        {
            mAdapter = new SeriesViewPagerAdapter(getApplicationContext(),
                    getSupportFragmentManager());
        }
        // An IllegalStateException from setting up or refreshing the pages is logged, not thrown.
        // A late refresh therefore cannot crash the activity.
        try
        {
            onLoadDone(refresh);
        } catch (IllegalStateException e)
        {
            Logger.l(e);
        }
    }

    private void onLoadDone(boolean refresh)
    {
        if (refresh)
        {
            // A refresh leaves the pager alone and reloads the two fragments in place. If either
            // static reference is null, the NullPointerException is caught. When that happens,
            // SeriesFragment may already have reloaded.
            try
            {
                SeriesFragment.sThis.initData();
                EpisodeListFragment.sThis.initData();
            } catch (NullPointerException e)
            {
                Logger.l("Series Activity Closed. No reference");
            }
        } else
        {
            getActionBar().setTitle(mSeries.getTitle());
            mViewPager.setAdapter(mAdapter);
            // Keeps every page but one off-screen and alive. With 3 pages the limit is 2, so no
            // page is destroyed while the activity is open.
            mViewPager.setOffscreenPageLimit(mAdapter.getCount() - 1);
            mIndicator.setViewPager(mViewPager);
            // Opens on the second page, at index 1, instead of the first.
            mViewPager.setCurrentItem(1);
            mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageSelected(int position)
                {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                }
            });
        }
    }

    // Dialog Listener

    @Override
    public void onPositiveButtonClicked(int requestCode)
    {
        switch (requestCode)
        {
            // Only request code 0 is handled. The next episode is chosen first, then the list
            // reloads so it shows that choice. Other codes are ignored.
            case 0:
                EpisodeListFragment.sThis.initNextEpisode();
                EpisodeListFragment.sThis.initData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode)
    {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode)
    {
    }
}
