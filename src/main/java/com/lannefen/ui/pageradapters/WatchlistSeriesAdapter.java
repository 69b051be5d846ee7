/*
 * Pages through a list of series with one watchlist fragment per series. All fragments are created
 * up front in the constructor and kept in a map keyed by list index 0 to n-1. getItem reads the
 * map's values in insertion order, so page i shows series.get(i), and an empty list gives zero
 * pages.
 */
package com.lannefen.ui.pageradapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lannefen.objects.Series;
import com.lannefen.ui.fragments.WatchlistSeriesFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class WatchlistSeriesAdapter extends FragmentPagerAdapter {

  private Context mContext;
  private final LinkedHashMap<Integer, Fragment> mScreens;

  public WatchlistSeriesAdapter(Context context, FragmentManager fm, ArrayList<Series> series) {
    super(fm);
    mContext = context;

    mScreens = new LinkedHashMap<Integer, Fragment>();

    for (int i = 0; i < series.size(); i++) {
      mScreens.put(i, new WatchlistSeriesFragment(series.get(i)));
    }
  }

  @Override
  public Fragment getItem(int position) {
    return mScreens.values().toArray(new Fragment[mScreens.size()])[position];
  }

  @Override
  public int getCount() {
    return mScreens.size();
  }
}
