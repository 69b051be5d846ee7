/*
 * Groups episodes into sections keyed by each episode's date string and answers SectionIndexer
 * queries by passing them to the SectionMap.
 */
package com.lannefen.ui.baseadapters;

import android.content.Context;
import android.widget.SectionIndexer;

import com.lannefen.SectionMap;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;

import java.util.ArrayList;
import java.util.HashMap;

public class DateIndexer implements SectionIndexer {
	private SectionMap<String, Episode> mSectionMap = new SectionMap<String, Episode>();

	public DateIndexer(
			Context context, ArrayList<Episode> items, HashMap<Integer, Series> showsMap) {
		Episode curEpisode = null;
		String date = null;
		for (int i = 0; i < items.size(); i++) {
			curEpisode = items.get(i);
			// The string from getDate(false) is the section key, and episodes are added one by one
			// in list order.
			date = curEpisode.getDate(false);
			mSectionMap.add(date, curEpisode);
		}
	}

	/**
	 * Returns item position for specified section
	 */
	@Override
	public int getPositionForSection(int section) {
		return mSectionMap.getFirstIndexInSection(section);
	}

	/**
	 * Returns section index for specified item position
	 */
	@Override
	public int getSectionForPosition(int position) {
		return mSectionMap.getSectionFromIndex(position);
	}

	/**
	 * Returns an array of String representations of section names
	 */
	@Override
	public Object[] getSections() {
		return mSectionMap.getSections();
	}

	/**
	 * Returns the same map instance the indexer uses, not a copy.
	 */
	public SectionMap<String, Episode> getSectionMap() {
		return mSectionMap;
	}
}
