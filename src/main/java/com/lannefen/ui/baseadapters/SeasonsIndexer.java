/*
 * Presents episodes grouped by season to a list through SectionIndexer, handing storage and all
 * index arithmetic to a SectionMap. The constructor walks the list once in order, labels each
 * episode with its season and adds it under that label. Every other method passes its section,
 * group or child positions straight to the map.
 */
package com.lannefen.ui.baseadapters;

import android.content.Context;
import android.widget.SectionIndexer;

import com.lannefen.R;
import com.lannefen.SectionMap;
import com.lannefen.objects.Episode;

import java.util.ArrayList;

public class SeasonsIndexer implements SectionIndexer {
    private SectionMap<String, Episode> mSectionMap;

    public SeasonsIndexer(Context context, ArrayList<Episode> list) {
        mSectionMap = new SectionMap<>();
        String curSeason;
        for (int i = 0; i < list.size(); i++) {
            Episode curEpisode = list.get(i);
            curSeason = curEpisode.getSeasonID();
            // Season id "00" takes the specials string; any other id becomes the season string, a
            // space and the id as stored, so "05" keeps its leading zero.
            if (curSeason.equals("00")) {
                curSeason = context.getString(R.string.specials);
            } else {
                curSeason = context.getString(R.string.season) + " " + curSeason;
            }
            mSectionMap.add(curSeason, curEpisode);
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return mSectionMap.getFirstIndexInSection(sectionIndex);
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
     * The number of episodes in the given season
     *
     * @return episodeCount
     */
    public int getEpisodesForSeason(int seasonIndex) {
        return mSectionMap.getCountForGroup(seasonIndex);
    }

    public Episode getChild(int groupPosition, int childPosition) {
        return mSectionMap.getChild(groupPosition, childPosition);
    }

    public int getChildPosition(int groupPosition, int childPosition) {
        return mSectionMap.getChildPosition(groupPosition, childPosition);
    }
}
