/*
 * Groups episodes into sections keyed by each episode's date string, using a SectionMap filled
 * once in the constructor in list order. The three SectionIndexer methods pass straight through to
 * that map, so fast scrolling jumps between dates.
 */
package com.lannefen.ui.adapters;

import android.content.Context;
import android.widget.SectionIndexer;

import com.lannefen.SectionMap;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;

import java.util.ArrayList;
import java.util.HashMap;

public class DateIndexer implements SectionIndexer {

    private SectionMap<String, Episode> mSectionMap;

    public DateIndexer(Context context, ArrayList<Episode> episodeArray, HashMap<Integer, Series> showsArray) {

        mSectionMap = new SectionMap<String, Episode>();

        for (int i=0; i<episodeArray.size(); i++) {
            Episode curEpisode = episodeArray.get(i);
            // The date string is the section key; episodes sharing a date end up in the same
            // section.
            String date = curEpisode.getDate(false);
            mSectionMap.add(date, curEpisode);
        }

    }

    @Override
    public int getPositionForSection(int i) {
        return mSectionMap.getFirstIndexInSection(i);
    }

    @Override
    public int getSectionForPosition(int i) {
        return mSectionMap.getSectionFromIndex(i);
    }

    @Override
    public Object[] getSections() {
        return mSectionMap.getSections();
    }

    public SectionMap<String, Episode> getSectionMap() {
        return mSectionMap;
    }
}
