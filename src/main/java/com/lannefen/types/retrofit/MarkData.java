/*
 * Builds the Gson request body that marks episodes of one show. It carries the stored credentials,
 * the show's id, title and year, and a list of season and episode pairs. Both constructors copy
 * the show fields and wrap each Episode in a MarkEpisode, so the body holds only those two numbers
 * per episode, not full episodes.
 */
package com.lannefen.types.retrofit;

import com.lannefen.Pref;
import com.lannefen.types.Show;
import com.lannefen.types.series.Episode;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class MarkData {
	/**
	 * Read from Pref when the object is constructed, so the body carries whatever credentials are
	 * stored at that moment.
	 */
	@Expose
	private final String username = Pref.getPrefString("username");
	@Expose
	private final String password = Pref.getPrefString("password");

	@Expose
	private final long tvdb_id;
	@Expose
	private final String title;
	@Expose
	private final int year;

	@Expose
	private final ArrayList<MarkEpisode> episodes;
		

	public MarkData(Show show, Episode episode) {
		tvdb_id = show.getId();
		title = show.getTitle();
		year = show.getYear();
		
		episodes = new ArrayList<MarkEpisode>();
		episodes.add(new MarkEpisode(episode));
	}


	public MarkData(Show show, ArrayList<Episode> origEpisodes) {
		tvdb_id = show.getId();
		title = show.getTitle();
		year = show.getYear();
		
		episodes = new ArrayList<MarkEpisode>();
		for(Episode episode : origEpisodes) {
			episodes.add(new MarkEpisode(episode));	
		}
	}

	private class MarkEpisode {
		@Expose
		private final Integer season;
		@Expose
		private final Integer episode;
		
		public MarkEpisode(Episode episodeData) {
			season = episodeData.getSeasonNumber();
			episode = episodeData.getEpisodeNumber();
		}
	}
}
