/*
 * Watchlist entry that Gson fills, ordered by title ignoring case, with toString returning the
 * title. Two factories build one from a Show or from a legacy Series, copying title, id, year,
 * runtime, network, images and air time and leaving every other field null.
 */
package com.lannefen.types;

import com.lannefen.objects.Series;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class WatchlistShow implements Comparable<WatchlistShow> {

    @Expose public String  url;
    @Expose public String  tvrage_id;
    @Expose public Integer runtime;
    @Expose public String  network;
    @Expose public String  airDay;
    @Expose private String  tvdb_id;
    @Expose public String  certification;
    @Expose public String  country;
    @Expose private String  imdb_id;
    @Expose public String  airTime;
    @Expose public Integer year;
    @Expose public String  rating;
    @Expose public String  title;
    @Expose public Long    inserted;
    @Expose public Integer plays;
    @Expose public Images  images;
    @Expose public ArrayList<String>  genres;
    @Expose public String  overview;
    @Expose public Ratings ratings;
    @Expose public Boolean inWatchlist;
    @Expose public Boolean watched;

    public WatchlistShow () {
    }
    
    @Override
    public String toString() {
        return getTitle();
    }

    /**
     * Case-insensitive order; both titles must be non-null, since compareToIgnoreCase is called on
     * the left one and given the right one.
     */
    @Override
    public int compareTo(WatchlistShow another) {
        String lhs = this.getTitle();
        String rhs = another.getTitle();

        int result = lhs.compareToIgnoreCase(rhs);
        return result;
    }

    public String getTitle() {
        return title;
    }
    
    public String getNetwork() {
        return network;
    }

    /**
     * Parses tvdb_id, throwing NumberFormatException when it is absent or non-numeric.
     */
    public Long getId() {
        return Long.valueOf(tvdb_id);
    }

    public static WatchlistShow generateWatchlistShow(Show showObj) {
        WatchlistShow retVal = new WatchlistShow();
        retVal.title = showObj.getTitle();
        retVal.tvdb_id = String.valueOf(showObj.getId());
        retVal.year = showObj.getYear();
        retVal.runtime = showObj.getRuntime();
        retVal.network = showObj.getNetwork();
        // Shares the Show's Images object rather than copying it.
        retVal.images = showObj.getImagesObj();
        retVal.airTime = showObj.getAirTime();
        return retVal;
    }

    public static WatchlistShow generateWatchlistShow(Series series) {
        WatchlistShow result = new WatchlistShow();

        result.title = series.getTitle();
        result.tvdb_id = String.valueOf(series.getSeriesId());
        // Year and runtime arrive as strings and Integer.parseInt throws on blank or non-numeric
        // values, so a Series missing either cannot be converted.
        result.year = Integer.parseInt(series.getYear());
        result.runtime = Integer.parseInt(series.getRuntime());
        result.network = series.getNetwork();
        result.images = new Images(series);
        result.airTime = series.getAirTime();

        return result;
    }
}
