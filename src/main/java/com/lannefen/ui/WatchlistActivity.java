/*
 * Pages through the user's visible watchlist series, one series per page, and titles the screen
 * after the current page. initData reads the shows from the inherited database adapter on a
 * background thread and sorts them. It then posts onLoadDone to the inherited handler, which
 * builds WatchlistSeriesAdapter over the list and makes the activity its page-change listener.
 * onPageSelected maps the selected page back to the same list to pick the title.
 */
package com.lannefen.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.lannefen.R;
import com.lannefen.objects.Series;
import com.lannefen.ui.pageradapters.WatchlistSeriesAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class WatchlistActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
    private ViewPager mViewPager;
    private WatchlistSeriesAdapter mAdapter;
    /**
     * Assigned on the worker thread and read only by code posted after the assignment: onLoadDone
     * and the page callbacks. It is null until that post runs.
     */
    private ArrayList<Series> mSeriesList;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    /*
     * BaseActivity Overrides
     */

    @Override
    protected int getLayoutRes()
    {
        return R.layout.activity_watchlist;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // INIT THE LAYOUT

    private void initLayout()
    {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        initData();
    }

    // CREATE THE WATCHLIST

    private void initData()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                mSeriesList = mDBAdapter.getVisibleTVShows();
                // Sorts in place with Series' natural ordering. The adapter and onPageSelected use
                // this sorted order for positions.
                Collections.sort(mSeriesList);

                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onLoadDone();
                    }
                });
            }
        }).start();
    }

    private void onLoadDone()
    {
        // The adapter gets the same list object that onPageSelected indexes, so the page positions
        // and list indexes line up.
        mAdapter = new WatchlistSeriesAdapter(this, getSupportFragmentManager(), mSeriesList);
        mViewPager.setAdapter(mAdapter);
        // The listener is registered only after an adapter exists, so onPageSelected never runs
        // against a null list.
        mViewPager.setOnPageChangeListener(this);
    }

    // ON PAGE CHANGED

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Page i shows mSeriesList.get(i). For example, selecting page 2 sets the title of the
        // third series in sorted order.
        setTitle(mSeriesList.get(position).getTitle());
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }
}
