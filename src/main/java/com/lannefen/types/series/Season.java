/*
 * Holds one season of a series, filled through Gson's exposed fields, and derives from its episode
 * list an episode count, an aired-episode tally and a display title where season number 0 stands
 * for specials.
 */
package com.lannefen.types.series;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.types.Images;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class Season implements Comparable<Season> {
	@Expose
	private Images images;
	@Expose
	private String poster;
	@Expose
	private ArrayList<Episode> episodes;
	@Expose
	private int season;
	@Expose
	private String url;

	public Season() {
	}

	/**
	 * A copy with its own episode list, so removing episodes from it leaves the original whole.
	 */
	public Season(Season other) {
		images = other.images;
		poster = other.poster;
		episodes = new ArrayList<Episode>(other.episodes);
		season = other.season;
		url = other.url;
	}
	
	public ArrayList<Episode> getEpisodes() {
		return episodes;
	}
	
	public int getSeasonNumber() {
		return season;
	}

	@Override
	public int compareTo(Season season) {
		// Orders by season number alone, so a sorted list puts specials (0) ahead of season 1.
		return new Integer(getSeasonNumber()).compareTo(new Integer(season.getSeasonNumber()));
	}

	public String getPoster() {
		// Reads the poster from the images object, not from the poster field.
		return images.poster;
	}

	public int getNumberOfEpisodes() {
		return episodes.size();
	}

	public int getNumberOfAiredEpisodes() {
		// Counts only episodes whose hasAired is true; an empty list yields 0.
		int retVal = 0;

		for (Episode episode : episodes) {
			if (episode.hasAired()) {
				retVal++;
			}
		}

		return retVal;
	}

	public CharSequence getSeasonTitle(App app) {
		// Season 3 gives the season string followed by " 3", while season 0 gives the specials
		// string alone.
		return getSeasonNumber() == 0 ? app.getString(R.string.specials) : app.getString(R.string.season) + " " + getSeasonNumber();
	}

	public boolean isSpecialSeason() {
		return getSeasonNumber() == 0;
	}
}
