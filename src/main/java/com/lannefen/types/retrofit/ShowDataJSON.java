/*
 * Gson request body carrying the stored credentials and a list of shows, each reduced to id, title
 * and year. Each constructor takes a different source: a search result, a single show, or a
 * watchlist list. Every entry is converted through the matching ShowData constructor.
 */
package com.lannefen.types.retrofit;

import com.lannefen.Pref;
import com.lannefen.types.SearchResult;
import com.lannefen.types.Show;
import com.lannefen.types.WatchlistShow;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ShowDataJSON {
	@Expose
	private final String username = Pref.getPrefString("username");
	@Expose
	private final String password = Pref.getPrefString("password");

	@Expose
	private final ArrayList<ShowData> shows;

	public ShowDataJSON(SearchResult show) {
		shows = new ArrayList<ShowData>();
		
		shows.add(new ShowData(show));
	}
	
	public ShowDataJSON(Show show) {
		shows = new ArrayList<ShowData>();
		
		shows.add(new ShowData(show));
	}

	/**
	 * An empty list yields a body whose shows array is empty.
	 */
	public ShowDataJSON(ArrayList<WatchlistShow> originalShows) {
		shows = new ArrayList<ShowData>();
		
		for(WatchlistShow show : originalShows) {
			shows.add(new ShowData(show));
		}
	}
		
	public class ShowData {

		@Expose
		private final long tvdb_id;
		@Expose
		private final String title;
		@Expose
		private final int year;
		
		public ShowData(Show show) {
			tvdb_id = show.getId();
			title = show.getTitle();
			year = show.getYear();
		}
		
		public ShowData(WatchlistShow show) {
			this.tvdb_id = show.getId();
			this.title = show.getTitle();
			this.year = show.year;
		}
		
		/**
		 * Reads public fields directly rather than getters, unlike the Show constructor.
		 */
		public ShowData(SearchResult show) {
			this.tvdb_id = show.tvdb_id;
			this.title = show.title;
			this.year = show.year;
		}
	}
}
