/*
 * Pages through one show's episodes with one NewEpisodeFragment per episode, each titled by its
 * episode index, all pages sharing the width fraction given at construction.
 */
package com.lannefen.ui.pageradapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lannefen.types.Show;
import com.lannefen.types.series.Episode;
import com.lannefen.ui.activities.NewEpisodesActivity;
import com.lannefen.ui.fragments.episode.NewEpisodeFragment;

import java.util.ArrayList;

public class EpisodePagerAdapter extends FragmentStatePagerAdapter {

	
	private final Show mShow;
	private final ArrayList<Episode> mEpisodes;
	private final float mPageWidth;
	
	public EpisodePagerAdapter(NewEpisodesActivity af, Show show, ArrayList<Episode> episodes, float pageWidth) {
		super(af.getSupportFragmentManager());
		
		mShow = show;
		mEpisodes = episodes;
		mPageWidth = pageWidth;
	}

	@Override
	public Fragment getItem(int i) {
		// mEpisodes is read by position on every call, and getCount reads its size.
		return new NewEpisodeFragment(mShow, mEpisodes.get(i));
	}

	@Override
	public int getCount() {
		return mEpisodes.size();
	}


	@Override
	public CharSequence getPageTitle(int position) {
		return mEpisodes.get(position).getEpisodeIndex();
	}
	
	/**
	 * Every page reports the same fraction of the pager's width, so a value under 1 lets
	 * neighbouring episodes show at the sides.
	 */
	@Override
	public float getPageWidth(int position) {
		return mPageWidth;
	}
}
