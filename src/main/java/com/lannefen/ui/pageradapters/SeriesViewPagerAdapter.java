/*
 * Supplies the three pages of a series screen to a view pager. Positions 0, 1 and 2 build a new
 * actor list, series overview or episode list fragment each time the pager asks. Tab titles come
 * from the TABS string resources, resolved through the constructor's context, and the page count
 * is TABS.length.
 */
package com.lannefen.ui.pageradapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lannefen.R;
import com.lannefen.ui.fragments.ActorListFragment;
import com.lannefen.ui.fragments.EpisodeListFragment;
import com.lannefen.ui.fragments.SeriesFragment;
import com.lannefen.ui.views.viewpagerindicator.IconPagerAdapter;

public class SeriesViewPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

  /**
   * Order must match the switch in getItem, because getPageTitle(i) reads TABS[i] for the page
   * that getItem(i) builds.
   */
  public static Integer[] TABS = {R.string.tab_actors, R.string.tab_overview, R.string.tab_episodes};
  public static Integer[] ICONS = {R.drawable.ic_actors, R.drawable.ic_overview, R.drawable.ic_episodes};

  private Context mContext;

  public SeriesViewPagerAdapter(Context context, FragmentManager fm) {
    super(fm);
    mContext = context;
  }

  @Override
  public Fragment getItem(int position) {
		Fragment fragment = null;

		switch (position) {
		case 0:
			fragment = new ActorListFragment();
			break;
		case 1:
			fragment = new SeriesFragment();
			break;
		case 2:
			fragment = new EpisodeListFragment();
			break;
		// Any position other than 0, 1 or 2 returns null.
		default:
			break;
		}

		return fragment;
  }

  @Override
  public int getIconResId(int index) {
    return 0;
  }

  @Override
  public int getCount() {
    return TABS.length;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    Integer res = TABS[position];
    return mContext.getString(res);
  }

}
