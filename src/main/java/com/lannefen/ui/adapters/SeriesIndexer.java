/*
 * Groups series into sections keyed by the first character of each title, answering SectionIndexer
 * and child lookups from that SectionMap.
 */
package com.lannefen.ui.adapters;

import android.content.Context;
import android.widget.SectionIndexer;

import com.lannefen.SectionMap;
import com.lannefen.objects.Series;

import java.util.ArrayList;

public class SeriesIndexer implements SectionIndexer {
	private SectionMap<String, Series> mSectionMap = new SectionMap<String, Series>();
	
	public SeriesIndexer(Context context, ArrayList<Series> shows) {
		for (int i = 0; i < shows.size(); i++) {
			Series show = shows.get(i);
			// A title "Lost" goes under "L"; an empty title makes substring throw, and a null
			// title throws NullPointerException.
			mSectionMap.add(show.getTitle().substring(0,1), show);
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

	public Series getChild(int groupPosition, int childPosition) {
		return mSectionMap.getChild(groupPosition, childPosition);
	}

	public int getChildPosition(int groupPosition, int childPosition) {
		return mSectionMap.getChildPosition(groupPosition, childPosition);
	}

}
