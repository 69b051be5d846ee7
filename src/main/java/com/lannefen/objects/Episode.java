/*
 * Models a TV episode that moves between a local SQLite table and JSON data. One constructor reads
 * a cursor row, another reads a JSON object under a Series, and getContentValues writes the fields
 * back under the same column keys that EPISODE_TABLE_CREATE_PARAMS defines. Air time is kept in
 * epoch milliseconds, and every date and time helper goes through getAirCalendar, which shifts it
 * by an hour offset from preferences. Changing that preference therefore moves the displayed
 * dates, the today and tomorrow checks and hasAired together.
 */
package com.lannefen.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lannefen.App;
import com.lannefen.Pref;
import com.lannefen.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Episode {

	private int seriesId;
	private int episodeId;
	/**
	 * The episode's own id, stored in the table's primary key column id and the only thing
	 * isSameEpisode compares.
	 */
	private int episodeTVDBid;
	/**
	 * Season kept as text and compared by string equality in isSameSeason, so two different
	 * spellings of one number count as different seasons.
	 */
	public String seasonId;
	/**
	 * Episode number as text, while episodeId holds the same number as an int.
	 */
	public String episodeIdStr;
	public String episodeName;
	/**
	 * Air time in epoch milliseconds; it stays 0 when the JSON date fails to parse.
	 */
	public long airdateLong;
	private String screenCap;
	private String summary;
	private String url;
	private int ratingCount;
	private int rating;
	private int checkedIn;
	/**
	 * Only the value 1 counts as watched in isWatched.
	 */
	private int watched;
	/**
	 * Set by initMyRating: 1 for love, -1 for hate, 0 for none.
	 */
	private int myRating;
	private int lovedCount;
	private int hatedCount;
	/**
	 * Changed only through setIsFull or setFull; neither constructor sets it.
	 */
	private boolean isFull;
	
	Date now = new Date();
	
	public static final String KEY_SERIES_ID = "showid";
	public static final String KEY_EPISODE_DB_ID = "id";
	public static final String KEY_EPISODE_SEASONID = "season_id";
	public static final String KEY_EPISODE_EPISODEID = "episode_id_int";
	public static final String KEY_EPISODE_EPISODEID_STR = "episode_id";
	public static final String KEY_EPISODE_AIRDATE_LONG = "airdate_long";
	public static final String KEY_EPISODE_NAME = "title";
	public static final String KEY_EPISODE_SCREENCAP = "screencap";
	public static final String KEY_EPISODE_SUMMARY = "summary";
	public static final String KEY_EPISODE_URL = "url";
	public static final String KEY_EPISODE_RATING = "rating";
	public static final String KEY_EPISODE_RATING_COUNT = "ratingCount";
	public static final String KEY_EPISODE_WATCHED = "watched";
	public static final String KEY_EPISODE_SKIPPED = "skipped";
	public static final String KEY_EPISODE_CHECKIN = "facebookCheckin";
	public static final String KEY_EPISODE_LOVED_COUNT = "loved";
	public static final String KEY_EPISODE_HATED_COUNT = "hated";
	public static final String KEY_EPISODE_MY_RATING = "my_rating";
	
	/**
	 * Column definitions matching the KEY_ constants. The 0 defaults fill my_rating, watched and
	 * facebookCheckin when getContentValues(false) omits them on insert. They also fill skipped,
	 * which this class never writes.
	 */
	public static final String EPISODE_TABLE_CREATE_PARAMS = 
			KEY_SERIES_ID + " integer , " + 
	KEY_EPISODE_SEASONID + " text , "+ 
	KEY_EPISODE_EPISODEID + " integer, " + 
	KEY_EPISODE_EPISODEID_STR + " text , " + 
	KEY_EPISODE_AIRDATE_LONG + " integer, " + 
	KEY_EPISODE_NAME + " text not null , " + 
	KEY_EPISODE_SCREENCAP + " text , " + 
	KEY_EPISODE_SUMMARY + " text, " + 
	KEY_EPISODE_RATING + " integer, " +
	KEY_EPISODE_LOVED_COUNT + " integer default 0, " +
	KEY_EPISODE_HATED_COUNT + " int default 0, " +
	KEY_EPISODE_MY_RATING + " int default 0, " +
	KEY_EPISODE_RATING_COUNT + " integer, " +
	KEY_EPISODE_DB_ID  + " integer primary key, " + 
	KEY_EPISODE_URL + " text, " +
	KEY_EPISODE_WATCHED + " integer default 0, " +
	KEY_EPISODE_SKIPPED + " long default 0, " +
	KEY_EPISODE_CHECKIN + " integer default 0);";
	
	public static final String SEASON_ID_SPECIALS = "00";

	/**
	 * Reads a row whose projection may be partial. The first three columns use getColumnIndex, and
	 * the rest use getColumnIndexOrThrow in order. The first missing column therefore aborts the
	 * block, and every field after it keeps its default.
	 */
	public Episode(Cursor c) {
		seriesId = c.getInt(c.getColumnIndex(KEY_SERIES_ID));
		episodeTVDBid = c.getInt(c.getColumnIndex(KEY_EPISODE_DB_ID));
		airdateLong = c.getLong(c.getColumnIndex(KEY_EPISODE_AIRDATE_LONG));
		
		try {
			seasonId = c.getString(c.getColumnIndexOrThrow(KEY_EPISODE_SEASONID));
			episodeId = c.getInt(c.getColumnIndexOrThrow(KEY_EPISODE_EPISODEID));
			episodeIdStr = c.getString(c.getColumnIndexOrThrow(KEY_EPISODE_EPISODEID_STR));
			episodeName = c.getString(c.getColumnIndexOrThrow(KEY_EPISODE_NAME));
			screenCap = c.getString(c.getColumnIndexOrThrow(KEY_EPISODE_SCREENCAP));
			summary = c.getString(c.getColumnIndexOrThrow(KEY_EPISODE_SUMMARY));
			url = c.getString(c.getColumnIndexOrThrow(KEY_EPISODE_URL));
			ratingCount = c.getInt(c.getColumnIndexOrThrow(KEY_EPISODE_RATING_COUNT));
			rating = c.getInt(c.getColumnIndexOrThrow(KEY_EPISODE_RATING));
			checkedIn = c.getInt(c.getColumnIndexOrThrow(KEY_EPISODE_CHECKIN));
			watched = c.getInt(c.getColumnIndexOrThrow(KEY_EPISODE_WATCHED));
			
			// These three are read in their own block and any failure is ignored, so a row without
			// them still keeps the fields read above.
			try {
				myRating = c.getInt(c.getColumnIndex(KEY_EPISODE_MY_RATING));
				lovedCount = c.getInt(c.getColumnIndex(KEY_EPISODE_LOVED_COUNT));
				hatedCount = c.getInt(c.getColumnIndex(KEY_EPISODE_HATED_COUNT));
			}
			catch (Exception e) {
				
			}
		}
		catch (IllegalArgumentException e) {
			//not full return
		}
	}

	/**
	 * Builds the episode from JSON under series s. The images and ratings objects and their keys
	 * are required, and a missing one throws JSONException. A null rating leaves myRating at 0.
	 */
	public Episode(Series s, JSONObject json) throws JSONException {
		seriesId = s.getSeriesId();
		episodeTVDBid = json.getInt("tvdb_id");
		seasonId = App.pad(json.getInt("season"));
		episodeId = json.getInt("number");
		episodeIdStr = String.valueOf(json.getInt("number"));
		summary = json.getString("overview");
		episodeName = json.getString("title");
		JSONObject screenJson = json.getJSONObject("images");
		screenCap = screenJson.getString("screen");
		url = json.getString("url");		
		if (!json.isNull("rating")) {
			myRating = initMyRating(json.getString("rating"));
		}

		JSONObject ratingJson = json.getJSONObject("ratings");
		rating = ratingJson.getInt("percentage");
		ratingCount = ratingJson.getInt("votes");
		lovedCount = ratingJson.getInt("loved");
		hatedCount = ratingJson.getInt("hated");
		
		// A malformed ISO date is ignored and airdateLong stays 0, which getDate later shows as To
		// be announced.
		try {
			airdateLong = setAirdate(s, json);
		}
		catch (ParseException e) {
			//do nothing
		}
		
	}
	
	/**
	 * Parses first_aired_iso with a numeric zone offset, e.g. "2014-03-05T21:00:00-0500" becomes
	 * its epoch milliseconds. In the fallback, 1394071200 becomes 1394071200000, and a missing
	 * first_aired gives 0.
	 */
	private long setAirdate(Series s, JSONObject json) throws JSONException, ParseException {
		String format = "yyyy-MM-dd'T'HH:mm:ssZ";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		
		String airedIso = json.optString("first_aired_iso", null);
		// Without the ISO date, first_aired holds the air date in seconds.
		if (airedIso == null) {
			return json.optLong("first_aired") * 1000;
		}
		Date date = sdf.parse(airedIso);
		return date.getTime();
	}

	public int getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(int seriesId) {
		this.seriesId = seriesId;
	}

	/**
	 * Maps fields to their column keys. With complete false it leaves out my rating, watched and
	 * check-in. An update then keeps the stored user values, and an insert gets the column
	 * defaults of 0. toString uses this reduced form.
	 */
	public ContentValues getContentValues(boolean complete) {
		ContentValues cv = new ContentValues();
		cv.put(Episode.KEY_EPISODE_DB_ID, episodeTVDBid);
		cv.put(Episode.KEY_SERIES_ID, seriesId);
		cv.put(Episode.KEY_EPISODE_SEASONID, seasonId);
		cv.put(Episode.KEY_EPISODE_EPISODEID, episodeId);
		// The text episode number is stored through App.pad, while the int copy above goes in
		// unchanged.
		cv.put(Episode.KEY_EPISODE_EPISODEID_STR, App.pad(episodeIdStr));
		cv.put(Episode.KEY_EPISODE_AIRDATE_LONG, airdateLong);
		cv.put(Episode.KEY_EPISODE_NAME, episodeName);
		cv.put(Episode.KEY_EPISODE_SCREENCAP, screenCap);
		cv.put(Episode.KEY_EPISODE_SUMMARY, summary);
		cv.put(Episode.KEY_EPISODE_URL, url);
		cv.put(Episode.KEY_EPISODE_RATING, rating);
		cv.put(Episode.KEY_EPISODE_RATING_COUNT, ratingCount);
		cv.put(Episode.KEY_EPISODE_LOVED_COUNT, lovedCount);
		cv.put(Episode.KEY_EPISODE_HATED_COUNT, hatedCount);
		
		if (complete) {
			cv.put(Episode.KEY_EPISODE_MY_RATING, myRating);
			cv.put(Episode.KEY_EPISODE_WATCHED, watched);
			cv.put(Episode.KEY_EPISODE_CHECKIN, checkedIn);
		}
		
		return cv;
	}

	public String getEpisodeName() {
		return episodeName;
	}

	public String getScreenCap(boolean shouldCompress) {
		// Compression inserts -218 before every ".jpg" in the path, e.g. "x/123.jpg" becomes
		// "x/123-218.jpg". screenCap must be non-null in that case.
		return shouldCompress ? screenCap.replace(".jpg", "-218.jpg") : screenCap;
	}
	
	public String getSummary(Context context) {
		// An empty summary, as judged by App.isEmpty, falls back to the no_summary string
		// resource.
		if (App.isEmpty(summary)) {
			return context.getString(R.string.no_summary);
		}
		else {
			return App.getValue(summary); 
		}
		
	}

	public String getSummary() {
		return summary;
	}

	/**
	 * Builds "S<season> E<episode>" with each part passed through App.pad. getYoutubeQuery also
	 * appends this to the series name.
	 */
	public String getEpisodeIndex() {
		return "S" + App.pad(seasonId) + " E" + App.pad(episodeIdStr);
	}

	public String getTitleAndIndex() {
		return getEpisodeIndex() + " " + getEpisodeName();
	}

	/**
	 * Compares the US-locale month, day and year text of both offset-adjusted air calendars. Any
	 * two times on the same calendar day match, whatever their hour.
	 */
	public boolean isSameDay(Episode episode) {
		Calendar curr = getAirCalendar();
		Calendar test = episode.getAirCalendar();

		String currDay = curr.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US) + " " + App.pad(curr.get(Calendar.DAY_OF_MONTH)) + ", " + curr.get(Calendar.YEAR);
		String otherDay = test.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US) + " " + App.pad(test.get(Calendar.DAY_OF_MONTH)) + ", " + test.get(Calendar.YEAR);

		return currDay.equals(otherDay);
	}

	/**
	 * Formats the adjusted air date as day, full month name in the default locale, then year, e.g.
	 * "5 March, 2014".
	 */
	public String getDate(int timezoneOffset) {
		
		Calendar c = getAirCalendar();

		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		StringBuffer result = new StringBuffer();

		result.append(c.get(Calendar.DAY_OF_MONTH));
		result.append(" ");
		result.append(c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault() ));
		result.append(", ");
		result.append(c.get(Calendar.YEAR));
		return result.toString();
	}
	
	/**
	 * Formats weekday, month and day, using short or full names according to shortFormat. The year
	 * is added when forced or when it differs from the current year. For example, a short English
	 * date for 5 March 2014 viewed in 2015 gives "Wed, Mar 5, 2014".
	 */
	public String getDate(boolean shortFormat, boolean forceAppendYear) {
		Calendar c = getAirCalendar();
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		StringBuffer result = new StringBuffer();

		result.append(c.getDisplayName(Calendar.DAY_OF_WEEK, shortFormat ? Calendar.SHORT : Calendar.LONG, Locale.getDefault()) + ", ");
		result.append(c.getDisplayName(Calendar.MONTH, shortFormat ? Calendar.SHORT : Calendar.LONG, Locale.getDefault()));

		result.append(" ");
		result.append(c.get(Calendar.DAY_OF_MONTH));

		if (forceAppendYear || now.get(Calendar.YEAR) != c.get(Calendar.YEAR)) {
			result.append(", " + c.get(Calendar.YEAR));
		}
		
		String resultStr = "";
		
		// An air time of 0 falls on 1 January 1970, or on the 2nd after a positive zone or hour
		// offset. Both cases are shown as an unknown date.
		if (c.get(Calendar.YEAR) == 1970 && c.get(Calendar.MONTH) == Calendar.JANUARY && c.get(Calendar.DAY_OF_MONTH) <= 2) {
			resultStr = "To be announced";
		}
		else {
			resultStr = result.toString();
		}
		
		return resultStr;
	}

	public String getDate(boolean shortFormat) {
		return getDate(shortFormat, false);
	}
	
	/**
	 * Returns "Recent" when the adjusted air time falls within the seven days before now, and null
	 * otherwise, so callers must handle null. An episode aired three days ago gets "Recent"; one
	 * airing tomorrow gets null.
	 */
	public String getWeekTitle() {
		Calendar c = getAirCalendar();
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());

		// 7 × 24 × 3600 × 1000 milliseconds.
		final long sevenDaysInMilliseconds = 604800000;
		boolean isBeforeNow = c.getTimeInMillis() < System.currentTimeMillis();

		boolean isAfterWeekAgo = c.getTimeInMillis() > System.currentTimeMillis() - sevenDaysInMilliseconds;

		boolean isRecentlyAired = isBeforeNow && isAfterWeekAgo;
		
		String title = null;
		if (isRecentlyAired) {
			title = "Recent";
		}
				
		return title;
	}

	public CharSequence getRating() {
		// A rating of 0 is shown as " ? ", and 85 becomes "85%".
		return rating == 0 ? " ? " : Integer.toString(rating) + "%";
	}

	public CharSequence getRatingCount() {
		// Groups digits for the default locale, e.g. 12345 becomes "12,345" in English.
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		return numberFormat.format(ratingCount);
	}

	/**
	 * Each call returns a new calendar, so callers may change it. The episode_time_offset
	 * preference is parsed as whole hours and added, e.g. "-3" moves 21:00 to 18:00. A non-numeric
	 * preference throws NumberFormatException.
	 */
	public Calendar getAirCalendar() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(airdateLong);
		int offset = Integer.parseInt(Pref.getPrefString("episode_time_offset"));
		
		c.add(Calendar.HOUR_OF_DAY, offset);
		
		return c;
	}

	public CharSequence getWeekDay() {
		return getAirCalendar().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH);
	}

	public CharSequence getDayOfMonth() {
		return String.valueOf(getAirCalendar().get(Calendar.DAY_OF_MONTH));
	}

	public CharSequence getMonth() {
		return getAirCalendar().getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH);
	}

	/**
	 * Gives the short English month and the day, e.g. "Mar 5".
	 */
	public String getMonthAndDay() {
		Calendar c = getAirCalendar();
		StringBuilder result = new StringBuilder(getAirCalendar().getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH));
		result.append(" ");
		result.append(c.get(Calendar.DAY_OF_MONTH));
		return result.toString();
	}

	public boolean isSameSeason(Episode episode) {
		return seasonId == null ? episode.seasonId == null : seasonId.equals(episode.seasonId);
	}

	public int getEpisodeDbId() {
		return episodeTVDBid;
	}

	public String getEpisodeDbIdStr() {
		return String.valueOf(episodeTVDBid);
	}

	public String getYoutubeQuery(String seriesName) {
		return seriesName + " " + getEpisodeIndex();
	}
	
	public String getURL() {
		return App.getValue(url);
	}

	public String getSeasonID() {
		return seasonId;
	}

	public String getEpisodeIDStr() {
		return episodeIdStr;
	}

	public int getEpisodeID() {
		return episodeId;
	}

	public int getCheckedIn() {
		return checkedIn;
	}

	public void setCheckedIn(int checkedIn) {
		this.checkedIn = checkedIn;
	}

	public boolean isWatched() {
		return (watched == 1);
	}


	/**
	 * Uses the offset-adjusted time, so the hour preference decides whether a just-aired episode
	 * counts as aired.
	 */
	public boolean hasAired() {
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTimeInMillis(System.currentTimeMillis());

		Calendar airCal = getAirCalendar();
		
		return (airCal.getTimeInMillis() <  todayCal.getTimeInMillis());
	}


	public boolean isSameEpisode(Episode e) {
		return (episodeTVDBid == e.getEpisodeDbId());
	}

	/**
	 * True for episode number 1 of any season.
	 */
	public boolean isPilot() {
		return episodeId == 1;
	}

	/**
	 * Maps "love" to 1, "hate" to -1 and any other text to 0.
	 */
	private int initMyRating(String myRating) {
		int value = 0;
		if (myRating.equals("love")) {
			value = 1; 
		} else if (myRating.equals("hate")) {
			value = -1; 
		}
		return value; 
	}

	public int getLovedCount() {
		return lovedCount;
	}

	public int getHatedCount() {
		return hatedCount;
	}

	public String getLoved() {
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		return numberFormat.format(getLovedCount());
	}
	
	@Override
	public String toString() {
		return getContentValues(false).toString();
	}
	public String getHated() {
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		return numberFormat.format(getHatedCount());
	}

	/**
	 * Sets the same flag as setFull.
	 */
	public void setIsFull(boolean complete) {
		isFull = complete;
	}
	
	public boolean isFull() {
		return isFull;
	}

	public void setFull(boolean b) {
		isFull = b;
	}

	public void setMyRating(int myRating) {
		this.myRating = myRating;
	}

	public int getMyRating() {
		return myRating;
	}

	/**
	 * Looks up the series row by seriesId through the app's database adapter on every call.
	 */
	public String getSeriesName(Context context) {
		return App.getInstance(context).getDBAdapter().getSeries(seriesId).getTitle();
	}

	/**
	 * Same day means the year and day of year both match, after the hour offset has been applied.
	 */
	public boolean isToday() {

		Calendar c = getAirCalendar();

		Calendar now = Calendar.getInstance();

		return c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * Adding one day through the calendar handles the year change, so 31 December is compared
	 * against 1 January of the next year.
	 */
	public boolean isTomorrow() {

		Calendar c = getAirCalendar();

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);

		return c.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * In 24-hour mode the hour is used as it is. Otherwise Calendar.HOUR gives 0 to 11 with no
	 * AM/PM marker, so 21:05 gives hour 9 and noon gives 0. Both parts then go through App.pad.
	 */
	public String getAirTime() {
		Calendar c = getAirCalendar();
		String hour = App.pad(Integer.toString(c.get(Pref.getPrefBoolean("24h") ? Calendar.HOUR_OF_DAY : Calendar.HOUR)));
		String min = App.pad(Integer.toString(c.get(Calendar.MINUTE)));
		return hour + ":" + min;
	}
	

}
