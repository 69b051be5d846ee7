/*
 * Pages through a show's seasons with one SeasonFragment each, titled by the season's own title
 * text built with the app instance. The season list is taken from the show once, when the adapter
 * is built.
 */
package com.lannefen.ui.pageradapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lannefen.App;
import com.lannefen.types.Show;
import com.lannefen.types.series.Season;
import com.lannefen.ui.fragments.series.SeasonFragment;

import java.util.ArrayList;

public class SeasonPagerAdapter extends FragmentStatePagerAdapter {

	private final App mApp;
	private final Show mShow;
	private final ArrayList<Season> mSeasons;
	private final float mPageWidth;
	
	
	public SeasonPagerAdapter(FragmentActivity activity, Show show, float pageWidth) {
		super(activity.getSupportFragmentManager());
		
		mApp = App.getInstance(activity);
		
		mShow = show;
		mSeasons = mShow.getSeasons();
		mPageWidth = pageWidth;
	}

	@Override
	public Fragment getItem(int i) {

		return new SeasonFragment(mShow, mSeasons.get(i));
	}

	@Override
	public int getCount() {
		return mSeasons.size();
	}

	
	@Override
	public CharSequence getPageTitle(int position) {
		return mSeasons.get(position).getSeasonTitle(mApp);
	}
	
	@Override
	public float getPageWidth(int position) {
		// Every page gets the same width fraction, so a value under 1 shows part of the
		// neighbouring seasons.
		return mPageWidth;
	}
	
	
}
