/*
 * Gson data holder; every field, including rating and vote count, stays a String.
 */
package com.lannefen.types;

import com.google.gson.annotations.Expose;

public class IMDbItem {
    @Expose public String  Title;
    @Expose public String  Awards;
    @Expose public String  Writer;
    @Expose public String  imdbRating;
    @Expose public String  imdbVotes;
    @Expose public String  imdbID;
}
