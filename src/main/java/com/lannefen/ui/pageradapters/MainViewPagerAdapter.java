/*
 * Supplies the main screen's three pages. getItem maps a position to a new card fragment, while
 * the page count and titles come from TITLES. Both must therefore follow the Pref.DEFAULT_PAGE_*
 * order.
 */
package com.lannefen.ui.pageradapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.ui.fragments.cards.RecentCardsFragment;
import com.lannefen.ui.fragments.cards.UpcomingCardsFragment;
import com.lannefen.ui.fragments.cards.WatchlistFragment;

public class MainViewPagerAdapter extends FragmentPagerAdapter {

  /**
   * Titles by page; the positions are the Pref.DEFAULT_PAGE_* values and the indexes of
   * MainActivity.mPagerTimers.
   */
  private static final int[] TITLES = {R.string.watchlist, R.string.upcoming, R.string.recent};

  private final FragmentActivity mActivity;

  public MainViewPagerAdapter(FragmentActivity activity, FragmentManager fm) {
    super(fm);
    mActivity = activity;
  }

  @Override
  public Fragment getItem(int position) {
    switch (position) {
      case Pref.DEFAULT_PAGE_UPCOMING:
        return UpcomingCardsFragment.newInstance();
      case Pref.DEFAULT_PAGE_RECENT:
        return RecentCardsFragment.newInstance();
      case Pref.DEFAULT_PAGE_WATCHLIST:
      // Any other position falls back to the watchlist page.
      default:
        return WatchlistFragment.newInstance();
    }
  }

  @Override
  public int getCount() {
    // Adding a page means adding its title here and a case in getItem.
    return TITLES.length;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return mActivity.getString(TITLES[position]);
  }
}
