/*
 * Rating counts filled by Gson through the empty constructor; Show and SearchResult read them, and
 * values absent from the JSON leave the ints at 0.
 */
package com.lannefen.types;

import com.google.gson.annotations.Expose;

public class Ratings {

    @Expose private int percentage;
    @Expose private int votes;
    @Expose private int loved;
    @Expose private int hated;

    public Ratings () {

    }

    public int getHated() {
        return hated;
    }

    public int getPercentage() {
        return percentage;
    }

    public int getLoved() {
        return loved;
    }

    public int getVotes() {
        return votes;
    }
}
