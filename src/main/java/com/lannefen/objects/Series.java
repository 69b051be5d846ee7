/*
 * Series holds one TV show's metadata and moves it between three forms: a database row read
 * through a Cursor, a JSON object from a remote source, and ContentValues keyed by the same column
 * names as SHOW_TABLE_CREATE_PARAMS. The JSON constructor reads the id fields first and then
 * delegates to getData. In full mode it keeps each season's raw episode array in seasonHash.
 * Otherwise it turns every episode into an Episode in mEpisodes and counts the numbered seasons.
 * Genres and actors are kept as JSON array text in single columns, and the display getters format
 * the stored numbers and URLs on the way out.
 */
package com.lannefen.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lannefen.App;
import com.lannefen.Logger;
import com.lannefen.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Series implements Comparable<Series> {

	private static final String KEY_LAST_WATCHED = "lastEpisode";
	public static final String KEY_SHOW_ID = "showid";
	public static final String KEY_SHOW_NAME = "showname";
	public static final String KEY_SHOW_POSTER = "poster";
	public static final String KEY_SHOW_FANART = "fanart";
	public static final String KEY_SHOW_BANNER = "banner";
	public static final String KEY_SHOW_TOSHOW = "toshow";
	public static final String KEY_SHOW_LINK = "link";
	public static final String KEY_SHOW_STATUS = "status";
	public static final String KEY_SHOW_RUNTIME = "runtime";
	public static final String KEY_SHOW_OVERVIEW = "summary";
	public static final String KEY_SHOW_NAME_SORT = "showname_sort";
	public static final String KEY_SHOW_SEASONS = "seasons";
	public static final String KEY_SHOW_STARTDATE = "start_date";
	public static final String KEY_SHOW_YEAR = "year";
	public static final String KEY_SHOW_NETWORK = "network";
	public static final String KEY_SHOW_RATING_COUNT = "ratingCount";
	public static final String KEY_SHOW_RATING = "rating";
	public static final String KEY_SHOW_GENRES = "genres";
	public static final String KEY_EPISODE_MY_RATING = "my_rating";
	public static final String KEY_SERIES_SYNC = "sync";
	public static final String KEY_SERIES_LAST_UPDATED = "last_udates";
	public static final String KEY_SERIES_TYPE = "type";
	public static final String KEY_SERIES_ACTORS = "actors";
	public static final String KEY_SERIES_STATS_PLAYS = "stats_plays";
	public static final String KEY_SERIES_STATS_WATCHERS = "stats_watchers";
	public static final String KEY_SERIES_STATS_CHECKINS = "stats_checkins";
	public static final String KEY_SHOW_AIRTIME = "airtime";
	public static final String KEY_SHOW_AIRDAY = "airday";

	/**
	 * These two keys are private, but loved and hated are real columns in the table (default 0),
	 * filled from the ratings object and written back by getUpdatingContentValues.
	 */
	private static final String KEY_SHOW_LOVED_COUNT = "loved";
	private static final String KEY_SHOW_HATED_COUNT = "hated";
	private String posterURL;
	private String fanartURL;
	private String bannerURL;
	private String overview;
	private String airTime;
	private String IMDb;
	/**
	 * Column list for a CREATE TABLE statement: it supplies the closing ");" but not the opening
	 * parenthesis, so the caller prefixes the table name and "(". The column names must match the
	 * KEY_ constants, and the IMDB column is referenced by the literal "IMDB" everywhere. The
	 * defaults toshow 1 and actors "[]" let a row inserted without those values still pass
	 * isCompleteData's actors check.
	 */
	public static final String SHOW_TABLE_CREATE_PARAMS = "showid integer primary key, showname text , poster text, fanart text, banner text, toshow integer default 1, link text, status text , genres text, runtime integer , summary text, lastEpisode integer default 0,"
			+ "showname_sort text , seasons integer , start_date text, year text, network text, rating integer, ratingCount integer, my_rating int default 0, type integer default 0, sync integer default 0, loved integer default 0, hated integer default 0, actors text default \"[]\", stats_plays integer default 0, stats_watchers integer default 0, stats_checkins integer default 0, airtime text, IMDB text, airday text);";
	private String seriesName;
	private String seriesNameSort;
	private int toShow;
	private String language;
	private String status;
	private String network;
	private String country;
	private String year;
	private String startDate;
	private int runtime;
	private int seasons;
	private int rating;
	/**
	 * Values stored in the type column through getContentValues(int, int) and compared by isType.
	 */
	public static final int TYPE_LANNEFEN = 0;
	public static final int TYPE_TRAKT = 1;

	private int seriesId;
	private long lastUpdated;
	private int ratingCount;
	private int myRating;
	private int lovedCount;
	private int hatedCount;
	private int statPlays;
	private int statWatchers;
	private int statCheckins;
	private String airDay;
	private boolean mInitialized = false;
	private long firstAired;

	private ArrayList<Episode> mEpisodes;
	/**
	 * Self-reference set only by getData and handed to each Episode; it stays null for objects
	 * built from a Cursor or from an id alone.
	 */
	private Series series;
	private String[] contentRating;
	private String[] genres;
	/**
	 * Filled only by the full JSON constructor, keyed by season number; null for every other
	 * construction path.
	 */
	private HashMap<Integer, JSONArray> seasonHash;
	private int mType;
	private int mSync;
	private String actors;

	public interface OnProgress {
		public void onProgress(int progress);
	}

	/**
	 * Only the id is set; all other fields keep Java defaults (null or 0), and mEpisodes stays
	 * null until setEpisodes is called.
	 */
	public Series(int seriesId) {
		this.seriesId = seriesId;
	}

	/**
	 * Columns are looked up by name, so the query's column order does not matter, but the cursor
	 * must already be positioned on a row. If the genres text does not parse as a JSON array,
	 * genres stays null and the exception is only printed.
	 */
	public Series(Cursor cursor) {
		seriesId = cursor.getInt(cursor.getColumnIndex(KEY_SHOW_ID));
		seriesName = cursor.getString(cursor.getColumnIndex(KEY_SHOW_NAME));
		posterURL = cursor.getString(cursor.getColumnIndex(KEY_SHOW_POSTER));
		fanartURL = cursor.getString(cursor.getColumnIndex(KEY_SHOW_FANART));
		bannerURL = cursor.getString(cursor.getColumnIndex(KEY_SHOW_BANNER));
		IMDb = cursor.getString(cursor.getColumnIndex("IMDB"));
		status = cursor.getString(cursor.getColumnIndex(KEY_SHOW_STATUS));
		runtime = cursor.getInt(cursor.getColumnIndex(KEY_SHOW_RUNTIME));
		overview = cursor
				.getString(cursor.getColumnIndex(KEY_SHOW_OVERVIEW));
		seriesNameSort = cursor.getString(cursor
				.getColumnIndex(KEY_SHOW_NAME_SORT));
		setToShow(cursor.getInt(cursor.getColumnIndex(KEY_SHOW_TOSHOW)));
		seasons = cursor.getInt(cursor.getColumnIndex(KEY_SHOW_SEASONS));
		String genresStr = cursor.getString(cursor
				.getColumnIndex(KEY_SHOW_GENRES));
		try {
			JSONArray genresJson = new JSONArray(genresStr);
			genres = new String[genresJson.length()];
			for (int i = 0; i < genresJson.length(); i++) {
				genres[i] = genresJson.getString(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		network = cursor.getString(cursor.getColumnIndex(KEY_SHOW_NETWORK));
		year = cursor.getString(cursor.getColumnIndex(KEY_SHOW_YEAR));
		rating = cursor.getInt(cursor.getColumnIndex(KEY_SHOW_RATING));
		ratingCount = cursor.getInt(cursor
				.getColumnIndex(KEY_SHOW_RATING_COUNT));
		// One try covers all three reads, so a failure on my_rating also skips loved and hated,
		// leaving them 0.
		try {
			myRating = cursor.getInt(cursor.getColumnIndex(KEY_EPISODE_MY_RATING));
			lovedCount = cursor.getInt(cursor.getColumnIndex(KEY_SHOW_LOVED_COUNT));
			hatedCount = cursor.getInt(cursor.getColumnIndex(KEY_SHOW_HATED_COUNT));
		} catch (Exception e) {}
		statCheckins = cursor.getInt(cursor.getColumnIndex(KEY_SERIES_STATS_CHECKINS));
		statPlays = cursor.getInt(cursor.getColumnIndex(KEY_SERIES_STATS_PLAYS));
		statWatchers = cursor.getInt(cursor.getColumnIndex(KEY_SERIES_STATS_WATCHERS));
		airDay = cursor.getString(cursor.getColumnIndex(KEY_SHOW_AIRDAY));
		airTime = cursor.getString(cursor.getColumnIndex(KEY_SHOW_AIRTIME));
		// start_date holds epoch seconds, the same firstAired value getContentValues writes, and
		// getFirstEpisodeAirdate scales it to milliseconds.
		firstAired = cursor.getLong(cursor.getColumnIndex(KEY_SHOW_STARTDATE));
		mType = cursor.getInt(cursor.getColumnIndex(KEY_SERIES_TYPE));
		mSync = cursor.getInt(cursor.getColumnIndex(KEY_SERIES_SYNC));
		actors = cursor.getString(cursor.getColumnIndex(KEY_SERIES_ACTORS));
	}

	/**
	 * tvdb_id, title, year and imdb_id are required: a missing or mistyped one throws
	 * JSONException out of the constructor. Every other field is best-effort. The full flag
	 * chooses between keeping raw season arrays and parsing them into Episode objects.
	 */
	public Series(JSONObject showJSONObject, boolean full) throws JSONException {
		toShow = 1;
		mSync = 0;
		seriesId = showJSONObject.getInt("tvdb_id");
		seriesName = showJSONObject.getString("title");
		year = String.valueOf(showJSONObject.getInt("year"));
		IMDb = showJSONObject.getString("imdb_id");
		// This branch leaves mEpisodes and seasons unset and does not read status.
		if (full) {
			getData(showJSONObject);
			seasonHash = new HashMap<Integer, JSONArray>();
			try {
				JSONArray seasonsJSON = showJSONObject.getJSONArray("seasons");
				for (int i = 0; i < seasonsJSON.length(); i++) {
					JSONObject thisSeason = seasonsJSON.getJSONObject(i);
					// A later entry with the same season number replaces the earlier one. A
					// missing seasons array just leaves the map empty.
					seasonHash.put(thisSeason.getInt("season"), thisSeason.getJSONArray("episodes"));
				}
			} catch (JSONException e) {}
		} else {
			try {
				getData(showJSONObject);
				// An explicit status string wins. Otherwise the boolean ended is turned into
				// "Ended" or "Continuing", the two words getStatusColor compares against in
				// lowercase.
				if (showJSONObject.has(KEY_SHOW_STATUS)) {
					status = showJSONObject.getString(KEY_SHOW_STATUS);
				} else if (showJSONObject.has("ended")) {
					status = (showJSONObject.getBoolean("ended")) ? "Ended"
							: "Continuing";
				}
				try {
					// The list is created before seasons is read, so a show without a seasons key
					// ends up with an empty list rather than null.
					mEpisodes = new ArrayList<Episode>();
					JSONArray seasonsJSON = showJSONObject.getJSONArray("seasons");
					// seasons starts at the array length and loses one for a season numbered 0.
					// For example, seasons 0, 1, 2 and 3 give 4 - 1 = 3. A JSONException partway
					// stops the loop, keeping the episodes already added and any decrement already
					// made.
					seasons = seasonsJSON.length();
					try {
						for (int i = 0; i < seasonsJSON.length(); i++) {
							JSONObject seasonJSONObject = seasonsJSON.getJSONObject(i);
							getEpisodesFromJSON(seasonJSONObject);
							if (seasonJSONObject.getInt("season") == 0) {
								seasons--;
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} catch (JSONException e1) {}
			} catch (JSONException e) {}
		}
	}

	/**
	 * Reads the optional fields in a fixed order inside one try, so the first missing or mistyped
	 * key silently stops the rest. For example, with no network key, air_time, air_day, images,
	 * ratings and genres are never read and keep their earlier values. Stats and actors have their
	 * own guards, so their absence does not cut the sequence short.
	 */
	private void getData(JSONObject showJSONObject) throws JSONException {
		// Episodes created in getEpisodesFromJSON take this field as their series, so getData
		// must run before any season is parsed. It is set before any key is read, so a missing
		// key cannot leave it null.
		series = this;
		try {
			firstAired = showJSONObject.getLong("first_aired");
			country = showJSONObject.getString("country");
			overview = showJSONObject.getString("overview");
			runtime = (showJSONObject.getInt("runtime"));
			network = showJSONObject.getString("network");
			airTime = showJSONObject.getString("air_time");
			airDay = showJSONObject.getString("air_day");
			// The top-level rating is the user's own verdict word, separate from the ratings
			// object read below. A JSON null leaves myRating unchanged.
			if (!showJSONObject.isNull("rating")) {
				myRating = initMyRating(showJSONObject.getString("rating"));  
			}
			JSONObject imagesObject = showJSONObject.getJSONObject("images");
			posterURL = imagesObject
					.getString("poster");
			fanartURL = imagesObject
					.getString("fanart");
			bannerURL = imagesObject
					.getString("banner");
			JSONObject ratingsObject = showJSONObject.getJSONObject("ratings");
			// Stored as received; getRating divides it by ten for display.
			rating = ratingsObject.getInt("percentage");
			ratingCount = ratingsObject.getInt("votes");
			lovedCount = ratingsObject.getInt("loved");
			hatedCount = ratingsObject.getInt("hated");
			// Guarded by has, so a show without stats keeps 0 for all three counts instead of
			// aborting getData.
			if (showJSONObject.has("stats")) {
				JSONObject statsObject = showJSONObject.getJSONObject("stats");
				statPlays = statsObject.getInt("plays");
				statWatchers = statsObject.getInt("watchers");
				statCheckins = statsObject.getInt("checkins");
			}
			JSONArray genresJsonArray = showJSONObject.getJSONArray("genres");
			genres = new String[genresJsonArray.length()];
			for (int i = 0; i < genresJsonArray.length(); i++) {
				genres[i] = genresJsonArray.getString(i);
			}
			// Nested try, so a missing people or actors entry loses only the actors while the
			// genres already read are kept. The array is kept as text and parsed again by
			// getActors.
			try {
				actors = showJSONObject.getJSONObject("people")
						.getJSONArray("actors").toString();
			} catch (JSONException e) {}
		} catch (JSONException e) {
		}
	}

	/**
	 * Exact, case-sensitive match: "love" gives 1 and "hate" gives -1. Anything else, including
	 * "Love", gives 0.
	 */
	private int initMyRating(String myRatingString) {
		if (myRatingString.equals("love")) {
			return 1;
		} else if (myRatingString.equals("hate")) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * adds the episodes of a season json object to this series
	 * 
	 * @param seasonJSONObject
	 * @throws JSONException
	 */
	private void getEpisodesFromJSON(JSONObject seasonJSONObject)
			throws JSONException {

		// A missing episodes array throws to the caller. Each episode, however, is parsed in its
		// own try, so one bad entry is skipped and the rest are still added. addEpisode needs
		// mEpisodes to exist first.
		JSONArray episodesJSONObject = seasonJSONObject.getJSONArray("episodes");
		for (int j = 0; j < episodesJSONObject.length(); j++) {
			try {
				JSONObject episodeJSONObject = episodesJSONObject
						.getJSONObject(j);
				Episode episode = new Episode(series, episodeJSONObject);
				addEpisode(episode);
			} catch (JSONException e) {
			}
		}
	}

	public boolean isInitialized() {
		return mInitialized;
	}

	public String getTitle() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public int getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(int seriesId) {
		this.seriesId = seriesId;
	}

	/**
	 * The size variant is made by inserting a suffix before every ".jpg" occurrence, e.g.
	 * ".../a.jpg" becomes ".../a-940.jpg". A URL without ".jpg" comes back unchanged.
	 */
	public String getFanartURL(boolean largeVersion) {
		if (fanartURL == null) return null;
		if (largeVersion) {
			return fanartURL.replace(".jpg", "-940.jpg");
		} else {
			return fanartURL;
		}
	}

	public String getSmallFanartURL() {
		if (fanartURL == null) return null;
		return fanartURL.replace(".jpg", "-218.jpg");
	}

	public void setFanartURL(String fanartURL) {
		this.fanartURL = fanartURL;
	}

	public String getNetwork() {
		// The stored network value is run through App.getValue for display, while getContentValues
		// persists the raw field.
		return App.getValue(network);
	}

	public String getBannerURL() {
		return bannerURL;
	}

	public CharSequence getSummary() {
		return overview;
	}
	/**
	 * Holds only the columns that change on a refresh: id, name, type, sync, genres and the other
	 * identity columns are absent, so an update using these values leaves them untouched.
	 * getContentValues builds the full row on top of this set.
	 */
	public ContentValues getUpdatingContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(KEY_SHOW_POSTER, posterURL);
		cv.put(KEY_SHOW_FANART, fanartURL);
		cv.put(KEY_SHOW_BANNER, bannerURL);
		cv.put(KEY_SHOW_OVERVIEW, overview);
		cv.put(KEY_SHOW_AIRTIME, getAirTime());
		cv.put(KEY_SHOW_AIRDAY, airDay);
		cv.put(KEY_EPISODE_MY_RATING, myRating);
		cv.put(KEY_SHOW_LOVED_COUNT, lovedCount);
		cv.put(KEY_SHOW_HATED_COUNT, hatedCount);
		cv.put(KEY_SERIES_STATS_PLAYS, statPlays);
		cv.put(KEY_SERIES_STATS_CHECKINS, statCheckins);
		cv.put(KEY_SERIES_STATS_WATCHERS, statWatchers);
		return cv;
	}
	/**
	 * type is TYPE_LANNEFEN or TYPE_TRAKT. A sync of 1 is what isSynced() reports as true.
	 */
	public ContentValues getContentValues(int type, int sync) {
		ContentValues cv = getContentValues();
		cv.put(KEY_SERIES_TYPE, type);
		cv.put(KEY_SERIES_SYNC, sync);
		return cv;
	}
	/**
	 * If genres is null, the loop throws, the exception is logged, and the genres column is simply
	 * omitted from the values.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = getUpdatingContentValues();
		try {
			
			JSONArray genresArray = new JSONArray();
			for (int i = 0; i < genres.length; i++) {
				genresArray.put(i, genres[i]);
			}
			cv.put(KEY_SHOW_GENRES, genresArray.toString());
		} catch (Exception e) {
			Logger.l(e);
		}
		cv.put(KEY_SHOW_ID, seriesId);
		cv.put(KEY_SHOW_NAME, seriesName);
		cv.put(KEY_SHOW_TOSHOW, getToShow());
		cv.put(KEY_SHOW_STATUS, status);
		cv.put(KEY_SHOW_RUNTIME, runtime);
		cv.put("IMDB", IMDb);
		cv.put(KEY_SHOW_YEAR, year);
		cv.put(KEY_SHOW_NAME_SORT, seriesNameSort);
		cv.put(KEY_SHOW_SEASONS, seasons);
		cv.put(KEY_SHOW_STARTDATE, firstAired);
		cv.put(KEY_SHOW_NETWORK, network);
		cv.put(KEY_SHOW_RATING, rating);
		cv.put(KEY_SHOW_RATING_COUNT, ratingCount);
		cv.put(KEY_SHOW_TOSHOW, toShow);
		cv.put(KEY_SERIES_ACTORS, actors);
		return cv;
	}

	/**
	 * mEpisodes must already exist, which only the non-full JSON constructor or setEpisodes
	 * ensures.
	 */
	public void addEpisode(Episode episode) {
		mEpisodes.add(episode);
	}

	public ArrayList<Episode> getEpisodes() {
		return mEpisodes;
	}

	public String getAirTime() {
		return airTime;
	}

	public void setAirTime(String airTime) {
		this.airTime = airTime;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getStatus() {
		return App.getValue(status);
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Orders by title ignoring case; both titles must be non-null.
	 */
	@Override
	public int compareTo(Series another) {
		return seriesName.compareToIgnoreCase(another.getTitle());
	}

	/**
	 * Small posters insert "-300" before ".jpg". The catch turns a null posterURL into a null
	 * result instead of an exception.
	 */
	public String getPosterURL(boolean small) {
		String path;
		try {
			if (small) {
				path = posterURL.replace(".jpg", "-300.jpg");
			} else {
				path = posterURL;
			}
		} catch (Exception e) {
			path = posterURL;
		}
		return path;
	}

	public String[] getGenres() {
		return genres;
	}

	/**
	 * The rating is divided as a double, so 87 becomes "8.7" and 80 becomes "8.0". Zero is treated
	 * as unknown and shown as "?".
	 */
	public String getRating() {
		double visualRating = (double) rating / 10.0d;
		return rating == 0 ? "?" : String.valueOf(visualRating);
	}

	/**
	 * Uses the default locale's grouping, e.g. 12345 becomes "12,345" in an English locale.
	 */
	public String getRatingCount() {
		NumberFormat format = NumberFormat.getNumberInstance();
		return format.format(ratingCount);
	}

	public int getToShow() {
		return toShow;
	}

	public void setToShow(int toShow) {
		this.toShow = toShow;
	}

	public HashMap<Integer, JSONArray> getSeasonHash() {
		return seasonHash;
	}

	public int getLovedCount() {
		return lovedCount;
	}

	public int getHatedCount() {
		return hatedCount;
	}

	public String getLoved() {
		NumberFormat format = NumberFormat.getNumberInstance();
		return format.format(getLovedCount());
	}

	public String getHated() {
		NumberFormat format = NumberFormat.getNumberInstance();
		return format.format(getHatedCount());
	}

	public String toString() {
		return getContentValues().toString();
	}

	public String getRuntime() {
		return String.valueOf(runtime);
	}

	public String getIMDb() {
		return IMDb;
	}

	public int getSeasons() {
		return seasons;
	}

	public String getWeekday() {
		return airDay;
	}

	public boolean hasSeasons() {
		return seasons > 0;
	}

	/**
	 * Green is returned for null, "continuing" and any unrecognised status; red is returned only
	 * for "ended".
	 */
	public int getStatusColor(boolean accent) {
		int retVal = R.color.default_green;
		if (getStatus() != null) {
			if (getStatus().toLowerCase().equals("continuing")) {
				retVal = R.color.default_green;
			} else if (getStatus().toLowerCase().equals("ended")) {
				retVal = R.color.accent_red;
			}
		}
		return retVal;
	}

	public String getRatingCountFormatted() {
		return getRatingCount();
	}

	/**
	 * firstAired is in seconds, hence the factor of 1000, and 0 means unknown. Otherwise the date
	 * is shown as the padded day, the English month name and the year, using the device's default
	 * time zone.
	 */
	public String getFirstEpisodeAirdate(Context context) {
		StringBuilder sb = new StringBuilder();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(firstAired * 1000);
		String airdate;
		if (firstAired == 0) {
			airdate = context.getString(R.string.unknown);
		} else {
			sb.append(App.pad(cal.get(Calendar.DAY_OF_MONTH)));
			sb.append(" ");
			sb.append(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH));
			sb.append(" ");
			sb.append(cal.get(Calendar.YEAR));
			airdate = sb.toString();
		}
		return airdate;
	}
	
	public boolean isType(int type) {
		return mType == type;
	}
	public int getType() {
		return mType;
	}

	/**
	 * Only a sync value of exactly 1 counts as synced; getContentValues(int, int) is where that
	 * value is written.
	 */
	public boolean isSynced() {
		return mSync == 1;
	}

	/**
	 * Parses the stored actors text and drops entries whose name reads as the literal "null",
	 * which is how getString renders a JSON null. Any parse error is printed and the actors
	 * collected so far are returned, so the declared JSONException never escapes from here.
	 */
	public JSONArray getActors() throws JSONException {
		JSONArray retVal = new JSONArray();
		try {
			JSONArray originalArray = new JSONArray(actors);
			for (int i = 0; i < originalArray.length(); i++) {
				JSONObject actor = originalArray.getJSONObject(i);
				if (!actor.getString("name").equals("null")) {
					retVal.put(actor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	public void setEpisodes(ArrayList<Episode> episodes) {
		this.mEpisodes = episodes;
	}

	/**
	 * Returns true only when actors parses as a JSON array and status is non-empty. Rows stored
	 * with the "[]" column default pass the first test.
	 */
	public boolean isCompleteData() {
		boolean complete = false;
		try {
			new JSONArray(actors);
		} catch (Exception e) {
			return complete;
		}
		if (status!= null) {
		if (!TextUtils.isEmpty(status)) {
			complete = true;
		}
		}
		return complete;
	}

	public int getMyRating() {
		return myRating;
	}

	public void setMyRating(int myRating) {
		this.myRating = myRating;
	}

	/**
	 * True only for one fixed series id.
	 */
	public boolean isBreakingBad() {
		return seriesId == 81189;
	}

	public int getPlays() {
		return statPlays;
	}

	/**
	 * Formatted with the default locale's grouping, like getRatingCount.
	 */
	public String getWatchers() {
	return	NumberFormat.getInstance().format(statWatchers);
	}
}
