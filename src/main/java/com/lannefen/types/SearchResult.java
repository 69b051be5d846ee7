/*
 * Search hit whose public fields Gson fills under their snake_case names; callers read fields
 * directly, and only the rating has a helper.
 */
package com.lannefen.types;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class SearchResult {
    @Expose public String  country;
    @Expose public String  url;
    @Expose public Images  images;
    @Expose public int     watchers;
    @Expose public String  air_time;
    @Expose public int     runtime;
    @Expose public ArrayList<String>  genres;
    @Expose public String  overview;
    @Expose public String  network;
    @Expose public String  air_day;
    @Expose public long    tvrage_id;
    @Expose public String  status;
    @Expose public long    first_aired;
    @Expose public Ratings ratings;
    @Expose public int     year;
    @Expose public long    tvdb_id;
    @Expose public String  title;
    @Expose public Boolean ended;
    @Expose public String  certification;
    @Expose public String  imdb_id;
    
    public SearchResult() {
        
    }
    
    /**
     * Appends a percent sign to the rating percentage, so 87 becomes "87%"; ratings must be
     * present in the parsed data, since it is dereferenced without a check.
     */
    public String getRating() {
        return String.valueOf(ratings.getPercentage()) + "%";
    }

}
