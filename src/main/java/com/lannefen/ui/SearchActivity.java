/*
 * Hosts the search screen, a ViewPager with a tab indicator whose pages come from
 * SearchViewPagerAdapter. onCreate runs the chain initLayout, initData, onLoadDone, initViewpager
 * synchronously, so the pager is ready when onCreate returns. The static sThis exposes the live
 * activity to other classes and is cleared in onDestroy. The View handlers forward to
 * SearchFragment: onClear goes through its static reference, and onSearch and onRetry go through
 * the adapter's last page.
 */
package com.lannefen.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.lannefen.R;
import com.lannefen.ui.fragments.SearchFragment;
import com.lannefen.ui.pageradapters.SearchViewPagerAdapter;
import com.lannefen.ui.views.viewpagerindicator.TabPageIndicator;

public class SearchActivity extends BaseActivity
{
    /**
     * Set in onCreate and set back to null in onDestroy. Readers must check for null once the
     * activity is gone.
     */
    public static SearchActivity sThis;
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;

    private SearchViewPagerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sThis = this;
        // Runs after super.onCreate, which handles the layout for BaseActivity through
        // getLayoutRes, so findViewById in initLayout finds the pager and indicator.
        initLayout();
    }

    /*
     * BaseActivity Overrides
     */

    @Override
    protected int getLayoutRes()
    {
        return R.layout.activity_search;
    }

    /*
     * Overrides
     */

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        sThis = null;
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
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        initData();
    }

    private void initData()
    {
        mAdapter = new SearchViewPagerAdapter(this, getSupportFragmentManager());
        onLoadDone();
    }

    private void onLoadDone()
    {
        initViewpager();
    }

    private void initViewpager()
    {
        mViewPager.setAdapter(mAdapter);
        // The adapter is set on the pager before the indicator is attached, so the indicator can
        // read the page titles and count.
        mIndicator.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
    }

    public void onClear(View v)
    {
        // Goes through the fragment's static instance. If no SearchFragment is alive, this throws
        // NullPointerException.
        SearchFragment.sThis.onClear(v);
    }

    /**
     * Assumes the adapter's last page is a SearchFragment. With 3 pages this calls getItem(2), and
     * any other page type throws ClassCastException.
     */
    public void onSearch(View view)
    {
        ((SearchFragment) mAdapter.getItem(mAdapter.getCount() - 1)).onSearch(view);
    }

    public void onRetry(View v)
    {
        ((SearchFragment) mAdapter.getItem(mAdapter.getCount() - 1)).onRetry(v);
    }
}
