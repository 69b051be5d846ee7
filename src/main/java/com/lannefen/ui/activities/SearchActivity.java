/*
 * Hosts a tabbed ViewPager in which the first page is a search page and the action bar can swap in
 * a search box. The field mSearchMode is the single switch: onSearchClicked flips it and shows or
 * hides the search bar, and the page listener calls it so that search mode stays on exactly while
 * page 0 is shown. Text typed in the bar is copied into mSearchQuery by afterTextChanged and
 * handed to the adapter's search fragment when the keyboard's search action fires. A query passed
 * in the launching intent is only flagged in initLayout and run later from onLoadDone, once the
 * search fragment has been added.
 */
package com.lannefen.ui.activities;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lannefen.R;
import com.lannefen.ui.pageradapters.SearchViewPagerAdapter;
import com.lannefen.ui.views.slidingtablayout.SlidingTabLayout;

public class SearchActivity extends NewBaseActivity implements TextWatcher {

    private boolean mShouldSearchQuery;
    private SlidingTabLayout mIndicator;
    private ViewPager mViewPager;
    private String mSearchQuery;
    private SearchViewPagerAdapter mAdapter;
    private EditText mSearchBar;
    private boolean mSearchMode;
    private View mSearchLayout;
    private MenuItem mSearchItem;
    /**
     * Intent extra key; its presence makes the activity open on the search page and run that query
     * once loading is done.
     */
    public static final String EXTRA_QUERY = "query";

    @Override
    protected int getLayoutID() {
        return R.layout.activity_search;
    }

    @Override
    protected void initLayout() {
        setTitle(R.string.app_name_upper);
        mIndicator = (SlidingTabLayout) findViewById(R.id.indicator);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        // Customize tab colors
        mIndicator.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.WHITE;
            }
            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        });
        mIndicator.setCustomTabView(R.layout.new_tab, R.id.textView);
        // The adapter is kept if it already exists, so a repeated initLayout call reuses the same
        // fragments.
        if(mAdapter == null) {
            mAdapter = new SearchViewPagerAdapter(this, getSupportFragmentManager());
        }
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);
        // Keeps every page but the current one alive offscreen; with three pages the limit is 2,
        // so no page's fragment is torn down while swiping.
        mViewPager.setOffscreenPageLimit(mAdapter.getCount() - 1);

        Bundle extras = getIntent().getExtras();
        // Only the key is checked here; the query string itself is read in onLoadDone, after the
        // search fragment exists.
        if(extras != null && extras.containsKey(EXTRA_QUERY)) {
            mShouldSearchQuery = true;
        } else {
            // Without a query the activity opens on page 1, leaving search mode off.
            mViewPager.setCurrentItem(1);
        }

        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {}

            @Override
            public void onPageSelected(int i) {
                // Toggles only when page and mode disagree, because onSearchClicked flips the
                // flag; when the menu enters search mode it sets the flag before moving to page 0,
                // so this callback then sees them agree and does not toggle back.
                if(i == 0 && !mSearchMode) {
                    onSearchClicked(null);
                } else if(i != 0 && mSearchMode) {
                    onSearchClicked(null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
    }

    @Override
    protected void initData() {}

    @Override
    protected void onLoadDone() {
        // Waits 200 ms before running the intent query.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mShouldSearchQuery) {
                    // Cleared before the fragment check, so the query is tried at most once; if
                    // the fragment is not yet added it is dropped.
                    mShouldSearchQuery = false;
                    if(mAdapter.getSearchFragment().isAdded()) {
                        mSearchQuery = getIntent().getExtras().getString(EXTRA_QUERY);
                        mAdapter.getSearchFragment().onSearch(mSearchQuery);
                    }
                }
            }
        }, 200);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search, menu);
        // Kept so onSearchClicked can hide or show the search icon, which means the menu must
        // exist before search mode is toggled.
        mSearchItem = menu.findItem(R.id.search);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.search:
                // Toggles search mode, then the result comes from the superclass.
                onSearchClicked(null);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Keeps mSearchQuery equal to the bar's text, which the editor's search action later
        // sends; clearing the bar when leaving search mode also resets it to an empty string.
        mSearchQuery = editable.toString();
        if(TextUtils.isEmpty(mSearchQuery)) {
        }
    }

    public boolean isSearchMode() {
        return mSearchMode;
    }

    public String getSearchQuery() {
        return mSearchQuery;
    }

    /**
     * Each call reverses search mode; view may be null, as in the internal callers.
     */
    public void onSearchClicked(View view) {
        mSearchMode = !mSearchMode;
        getActionBar().setDisplayShowCustomEnabled(mSearchMode);
        if(mSearchMode) {
            // The flag is already set, so the resulting page change does not toggle the mode
            // again.
            mViewPager.setCurrentItem(0, true);
            // The action bar layout is inflated once and reused on every later entry into search
            // mode.
            if(mSearchLayout == null) {
                mSearchLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_search, null);
                getActionBar().setCustomView(mSearchLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
            }
            mSearchBar = (EditText)mSearchLayout.findViewById(R.id.editText_searchBar);
            mSearchBar.addTextChangedListener(this);
            mSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if(actionId ==
                            EditorInfo.IME_ACTION_SEARCH) {
                        // Sends the text gathered by afterTextChanged, not the TextView's text.
                        mAdapter.getSearchFragment().onSearch(mSearchQuery);
                    }
                    // Returning false leaves the key event unconsumed.
                    return false;
                }
            });
            mSearchItem.setVisible(false);
            mSearchBar.requestFocus();
            mApp.showKeyboard();
        } else {
            if(mSearchBar != null) {
                // Emptying the bar also clears mSearchQuery through afterTextChanged.
                mSearchBar.setText("");
                mApp.hideKeyboard(mSearchBar);
            }
            mSearchItem.setVisible(true);
        }
    }

}
