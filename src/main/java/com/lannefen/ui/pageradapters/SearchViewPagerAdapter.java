/*
 * A search pager with three tabs, or two when the user is not logged in, whose titles and
 * fragments live in one insertion-ordered map, so a tab's insertion order sets its page position.
 * The search fragment is also kept in its own field, which instantiateItem refreshes so that
 * getSearchFragment returns the page actually shown.
 */
package com.lannefen.ui.pageradapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.ui.fragments.SearchListFragment;

import java.util.LinkedHashMap;

public class SearchViewPagerAdapter extends FragmentPagerAdapter {

  private FragmentActivity mActivity;
  final private LinkedHashMap<String, Fragment> mScreens;
  /**
   * Held separately so callers reach the search page without an index lookup. After the system
   * re-creates the screen, the pager shows the restored page, so instantiateItem holds that one.
   */
  private SearchListFragment searchListFragment;
  
  public SearchViewPagerAdapter(FragmentActivity activity, FragmentManager fm) {
    super(fm);
  
    mActivity = activity;
    mScreens = new LinkedHashMap<String, Fragment>();
    searchListFragment = new SearchListFragment(SearchListFragment.SearchMode.MODE_SEARCH);
    // Titles are the map keys, so two tabs with equal title strings would collapse into one entry,
    // the later put replacing the earlier.
    mScreens.put(activity.getString(R.string.search), searchListFragment);
    mScreens.put(activity.getString(R.string.trending), new SearchListFragment(SearchListFragment.SearchMode.MODE_TRENDING));
    if (App.getInstance(mActivity).isLoggedIn()) {
      mScreens.put(activity.getString(R.string.just_for_you), new SearchListFragment(SearchListFragment.SearchMode.MODE_RECCOMENDATIONS));
    }
  }
  
  @Override
  public Fragment getItem(int position) {    
    // Copies the values into a new array on each call: search sits at 0, trending at 1, and
    // recommendations at 2 when present.
    return mScreens.values().toArray(new Fragment[mScreens.size()])[position];
  }
  
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The base class can return a fragment the fragment manager already holds instead of calling
    // getItem.
    Object page = super.instantiateItem(container, position);
    if (position == 0) {
      searchListFragment = (SearchListFragment) page;
    }
    return page;
  }

  @Override
  public int getCount() {
    return mScreens.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return mScreens.keySet().toArray(new String[mScreens.size()])[position];
  }
  
  public SearchListFragment getSearchFragment() {
    return searchListFragment;
  }
}
