/*
 * Groups episodes into labelled season sections for fast scrolling, filling a SectionMap once in
 * the constructor and delegating every section, position and child lookup to it.
 */
package com.lannefen.ui.adapters;

import android.content.Context;
import android.widget.SectionIndexer;

import com.lannefen.R;
import com.lannefen.SectionMap;
import com.lannefen.objects.Episode;

import java.util.ArrayList;

public class SeasonsIndexer implements SectionIndexer {
	private SectionMap<String, Episode> mSectionMap = new SectionMap<String, Episode>();
	
	public SeasonsIndexer(Context context, ArrayList<Episode> episodes) {
		String seasonID;
		String seasonString;
		Episode curEpisode;
		for (int i = 0; i < episodes.size(); i++) {
			curEpisode = episodes.get(i);
			seasonID = curEpisode.getSeasonID();
			// Season id "00" gets the localized specials label; any other id gets the season
			// string, a space and the raw id, so "03" is labelled with " 03" and keeps its zero.
			if (seasonID.equals("00")) {
				seasonString = context.getString(R.string.specials);
			} else {
				seasonString = context.getString(R.string.season) + " " + seasonID;
			}
			
			mSectionMap.add(seasonString, curEpisode);
		}
	}
	
	@Override
	public int getPositionForSection(int section) {
		return mSectionMap.getFirstIndexInSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return mSectionMap.getSectionFromIndex(position);
	}

	@Override
	public Object[] getSections() {
		return mSectionMap.getSections();
	}

	/**
	 * Returns how many episodes the SectionMap holds under the given section index.
	 */
	public int getEpisodesForSeason(int groupPosition) {
		return mSectionMap.getCountForGroup(groupPosition);
	}

	public Episode getChild(int groupPosition, int childPosition) {
		return mSectionMap.getChild(groupPosition, childPosition);
	}

	public int getChildPosition(int groupPosition, int childPosition) {
		return mSectionMap.getChildPosition(groupPosition, childPosition);
	}

}
