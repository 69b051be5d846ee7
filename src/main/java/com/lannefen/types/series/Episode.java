/*
 * Gson model of one episode plus display helpers. The air-time helpers all start from
 * getFirstAiredFixed, which turns the stored UTC seconds into milliseconds. getCalendar then loads
 * that instant into a Calendar in the device's default time zone, and the date and time formatters
 * each read fields from that Calendar.
 */
package com.lannefen.types.series;

import android.content.Context;
import android.text.TextUtils;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.types.Images;
import com.lannefen.types.Ratings;
import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Episode {
	@Expose
	private int episode;
	@Expose
	private Images images;
	@Expose
	private Boolean inCollection;
	@Expose
	private Boolean inWatchlist;
	@Expose
	private int number;
	@Expose
	private String overview;
	@Expose
	private Boolean rating;
	@Expose
	private int ratingAdvanced;
	@Expose
	private Ratings ratings;
	@Expose
	private String screen;
	@Expose
	private int season;
	@Expose
	private String title;
	@Expose
	private String url;
	@Expose
	private Boolean watched;
	@Expose
	private long firstAired;
	@Expose
	private String firstAiredIso;
	@Expose
	private long firstAiredUtc;
	@Expose
	private long tvdbId;
		
	public Episode() {
		
	}
	
	public long getTvdbId() {
		return tvdbId;
	}
	
	/**
	 * Converts seconds to milliseconds using long arithmetic, so 1400000000 becomes 1400000000000.
	 * An absent value stays 0 and maps to the epoch.
	 */
	public long getFirstAiredFixed() {
		return firstAiredUtc * 1000l;
	}
	
	public int getSeasonNumber() {
		return season;
	}
	
	/**
	 * Reads the number field, not the episode field.
	 */
	public int getEpisodeNumber() {
		return number;
	}
	
	/**
	 * Compares against the device clock, so an episode with no air time, which stays at 0, counts
	 * as aired.
	 */
	public boolean hasAired() { 
		return System.currentTimeMillis() > getFirstAiredFixed();
	}
	
	public String getEpisodeIndex() {
		return "S" + App.pad(getSeasonNumber()) + " E" + App.pad(getEpisodeNumber());
	}
	
	public String getTitle(Context context) {
		return (TextUtils.isEmpty(title) ? context.getString(R.string.untitled) : title);
	}
	
	public String getOverview(Context context) {
		return (TextUtils.isEmpty(overview) ? context.getString(R.string.no_overview) : overview);
	}
	
	public String getRating() {
		return ratings.getPercentage() + "%";
	}
	
	public String getScreencap() {
		return screen;
	}
	
	public Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getFirstAiredFixed());
		return calendar;
	}
	
	public String getDayOfMonth() {
		int dayOfMonth = getCalendar().get(Calendar.DAY_OF_MONTH);
		return String.valueOf(dayOfMonth);
	}

    public String getWeekDay() {

        // Locale.US keeps the short English names, such as Mon or Jan, whatever the device
        // language.
        String weekDay = getCalendar().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);
        return weekDay;

    }

    public String getMonth() {

        String month = getCalendar().getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US);
        return month;
    }

	public String getYear() {

		String year = String.valueOf(getCalendar().get(Calendar.YEAR));
		return year;
	}
	
	public String getAirTime() {
		// HH gives 24-hour time, such as 21:05, in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String airTime = sdf.format(getCalendar().getTime());
       
        return airTime;
	}
	
	/**
	 * Joins weekday, month and day. The air year is appended only when it differs from the current
	 * calendar year.
	 */
	public String getDate() {
		Calendar cal = Calendar.getInstance();
		
		int episodeYear = getCalendar().get(Calendar.YEAR);
		boolean diffYear = cal.get(Calendar.YEAR) != episodeYear;
		
		return getWeekDay() + ",  " + getMonth() + " " + getDayOfMonth() + (diffYear ? ", " + episodeYear : "");
	}


	/**
	 * True for episode 1 of any season except season 0, which the class treats as the specials
	 * season.
	 */
	public boolean isPilot() {
		return getSeasonNumber() != 0 && getEpisodeNumber() == 1;
	}

	public boolean isSpecialSeason() {
		return getSeasonNumber() == 0;
	}
}
