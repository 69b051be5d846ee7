/*
 * Wraps one row of an episode query cursor as a fixed set of ids, numbers, air time and titles,
 * and turns the stored air timestamp into display strings. Each date getter builds a fresh
 * Calendar from airDate in the default time zone, and getDate joins the weekday, month and day
 * getters into one label.
 */
package com.lannefen.types;

import android.database.Cursor;

import com.lannefen.App;
import com.lannefen.managers.plexus.database.EpisodeDataSource;

import java.util.Calendar;
import java.util.Locale;

public class EpisodeRow {

    private final long showId;
    private final long episodeId;
    private final int season, episode;
    private final long airDate;
    private final String episodeTitle;

    private String showTitle;

    /**
     * Reads the cursor's current row, so the caller must have moved it onto a row first; besides
     * the episode table columns, the query must supply columns named showTitle and episodeTitle,
     * since getColumnIndex returns -1 for a missing name.
     */
    public EpisodeRow(Cursor cursor) {
        this.showId = cursor.getLong(cursor.getColumnIndex(EpisodeDataSource.TABLE_EPISODE.COL_SHOW_ID));
        this.episodeId = cursor.getLong(cursor.getColumnIndex(EpisodeDataSource.TABLE_EPISODE.COL_EPISODE_ID));
        this.season = cursor.getInt(cursor.getColumnIndex(EpisodeDataSource.TABLE_EPISODE.COL_SEASON));
        this.episode = cursor.getInt(cursor.getColumnIndex(EpisodeDataSource.TABLE_EPISODE.COL_EPISODE));
        this.airDate = cursor.getLong(cursor.getColumnIndex(EpisodeDataSource.TABLE_EPISODE.COL_ORIGINAL_DATE));
        this.showTitle = cursor.getString(cursor.getColumnIndex("showTitle"));
        this.episodeTitle = cursor.getString(cursor.getColumnIndex("episodeTitle"));
    }

    /**
     * Yields the weekday, two spaces, the month and the day, and appends a comma and the year only
     * when the air year differs from the current year on this device.
     */
    public String getDate() {
        Calendar cal = Calendar.getInstance();
        int episodeYear = getCalendar().get(Calendar.YEAR);
        boolean diffYear = cal.get(Calendar.YEAR) != episodeYear;
        String str = getWeekDay() + ",  " + getMonth() + " " + getDayOfMonth()
                + (diffYear ? ", " + episodeYear : "");
        return str;
    }

    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(airDate);
        return calendar;
    }

    public String getDayOfMonth() {
        int dayOfMonth = getCalendar().get(Calendar.DAY_OF_MONTH);
        return String.valueOf(dayOfMonth);
    }

    /**
     * Locale.US keeps the short weekday and month names in English whatever the device language
     * is.
     */
    public String getWeekDay() {
        String weekDay = getCalendar().getDisplayName(Calendar.DAY_OF_WEEK,
                Calendar.SHORT, Locale.US);
        return weekDay;
    }

    public String getMonth() {
        String month = getCalendar().getDisplayName(Calendar.MONTH,
                Calendar.SHORT, Locale.US);
        return month;
    }

    public long getSeriesId() {
        return showId;
    }

    public int getSeason() {
        return season;
    }

    /**
     * True for episode 1 of any numbered season, so every season opener counts, but never for
     * season 0.
     */
    public boolean isPilot() {
        return episode == 1 && season > 0;
    }

    public String getEpisodeIndex() {
        return "S" + App.pad(season) + " E" + App.pad(episode);
    }

    public int getEpisode() {
        return episode;
    }

    public long getEpisodeId() {
        return episodeId;
    }

    public String getShowTitle() {
        return showTitle;
    }
}
