/*
 * Show-level counters filled by Gson; Show formats watchers, plays and checkins for display, and
 * the remaining getters return raw values.
 */
package com.lannefen.types;

import com.google.gson.annotations.Expose;

public class Stats {
    /**
     * Gson leaves any counter missing from the JSON at 0.
     */
    @Expose private int collectionUnique;
    @Expose private int collection;
    @Expose private int plays;
    @Expose private int scrobblesUnique;
    @Expose private int scrobbles;
    @Expose private int checkins;
    @Expose private int watchers;
    @Expose private int checkinsUnique;
    
    public Stats () {
        
    }

    public int getWatchers() {
        return watchers;
    }

    public int getCheckinsUnique() {
        return checkinsUnique;
    }

    public int getScrobbles() {
        return scrobbles;
    }

    public int getCollection() {
        return collection;
    }

    public int getCollectionUnique() {
        return collectionUnique;
    }

    public int getCheckins() {
        return checkins;
    }

    public int getScrobblesUnique() {
        return scrobblesUnique;
    }

    public int getPlays() {
        return plays;
    }        
}
