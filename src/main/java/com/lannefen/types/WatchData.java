/*
 * Records which episodes of one show are watched: identity fields plus a list of inner Season
 * entries, each a season number and a list of watched episode numbers, all serialised by Gson.
 * watchEpisode and unwatchEpisode edit those lists, while isWatched and getWatchedCountInSeason
 * read them, and Show calls isWatched while walking its seasons. generateEmptyWatchData builds a
 * fresh record from a Show with no seasons. The inner Season is unrelated to the series Season
 * type, which is why getUnwatchedCountTotal names that one in full.
 */
package com.lannefen.types;

import com.lannefen.Pref;
import com.lannefen.types.series.Episode;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class WatchData {
    @Expose String title;
    @Expose int year;
    @Expose String imdb_id;
    @Expose String tvdb_id;
    @Expose String tvrage_id;
    @Expose ArrayList<Season> seasons;
    
    public WatchData () {
        
    }
    
    /**
     * The seasons list starts empty, so isEmpty is true until the first watchEpisode call.
     */
    public static WatchData generateEmptyWatchData(Show show) {
        WatchData data = new WatchData();
        data.setShow(show);
        return data;
    }
    
    private void setShow(Show show) {
        this.title = show.getTitle();
        this.year = show.getYear();
        this.imdb_id = show.getIMDb();
        this.tvdb_id = String.valueOf(show.getId());
        this.tvrage_id = String.valueOf(show.tvrageId);
        this.seasons = new ArrayList<Season>();
    }

    /**
     * Works from counts rather than from single episodes: per season, aired count minus watched
     * count, clamped at 0; 8 aired and 3 watched add 5, and 8 aired and 10 watched add 0, so
     * watched unaired episodes lower the total.
     */
    public int getUnwatchedCountTotal(Show show) {
        int unwatchedCount = 0;
        
        for (com.lannefen.types.series.Season s : show.getSeasons()) {
            if (s.isSpecialSeason() && Pref.getPrefBoolean("ignore_specials")) continue;
            int numOfEpisodesInSeason = s.getNumberOfEpisodes();
            int airedNumInSeason = s.getNumberOfAiredEpisodes();
            int watchedInSeason = getWatchedCountInSeason(s.getSeasonNumber());
            int watchedUnwatchedInSeason = Math.max(0, airedNumInSeason-watchedInSeason);
            unwatchedCount += watchedUnwatchedInSeason;
        }
        
        return unwatchedCount;
    }

    public void merge(WatchData otherWatchData) {
        for (Season s : otherWatchData.seasons) {
        }
    }

    /**
     * Parses tvdb_id, so a missing or non-numeric id throws instead of returning null.
     */
    public Long getId() {
        return Long.valueOf(this.tvdb_id);
    }

    // is the episode in our data
    public boolean isWatched(Episode episode) {
        boolean retVal = false;

        // Checks every entry with the episode's season number rather than stopping early, and
        // reports true if any of them lists the episode number.
        for (int i = 0; i < seasons.size(); i++) {
            Season s = seasons.get(i);
            if (s.season == episode.getSeasonNumber()) {
                // season exists
                ArrayList<Integer> episodes = s.getEpisodes();
                if (episodes == null) continue;
                if (episodes.contains(episode.getEpisodeNumber())) {
                    // bingo! we have it
                    retVal = true;
                } else {
                    continue;
                }
            }
        }

        return retVal;
    }

    public boolean isEmpty() {
        return seasons.isEmpty();
    }

    // returns true if we successfully watched episode
    public boolean watchEpisode(Episode episode) {
        boolean success = false;

        // Every entry for the season gets the episode; if none exists, a new entry holding just
        // this episode is appended, so the method returns true in every case.
        for (int i = 0; i < seasons.size(); i++) {
            Season s = seasons.get(i);
            if (s.season == episode.getSeasonNumber()) {
                // season exists
                ArrayList<Integer> episodes = s.getEpisodes();
                if (episodes != null) {
                    // add the episode unless it is already watched
                    if (!episodes.contains(episode.getEpisodeNumber())) {
                        episodes.add(episode.getEpisodeNumber());
                    }
                    success = true;
                    continue;
                } else {
                    // first episode watched in this season
                    ArrayList<Integer> newEpisodeList = new ArrayList<Integer>();
                    newEpisodeList.add(episode.getEpisodeNumber());
                    s.episodes = newEpisodeList;
                    success = true;
                }
            }
        }
        
        if (!success) {
            // season didn't exist, first episode to be watched, create season, add episode to season
            Season newSeason = new Season(episode);
            seasons.add(newSeason);
            success = true;
        }

        return success;
    }

    public boolean unwatchEpisode(Episode episode) {
        boolean success = false;

        for (int i = 0; i < seasons.size(); i++) {
            Season s = seasons.get(i);
            if (s.season == episode.getSeasonNumber()) {
                // season exists
                ArrayList<Integer> episodes = s.getEpisodes();
                if (episodes != null) {
                    // Boxing into Integer makes remove drop the matching value; a plain int would
                    // call remove by index. With several entries for the season, the result
                    // reflects the last one that has a list.
                    success = episodes.remove(new Integer(episode.getEpisodeNumber()));
                }
            }
        }

        return success;
    }
    
    /**
     * True if any single call succeeded; since watchEpisode always returns true, this is true for
     * any non-empty list.
     */
    public boolean watchEpisodes(ArrayList<Episode> episodeList) {
        boolean retVal = false;
        for (Episode e : episodeList) {
            if (watchEpisode(e)) {
                retVal = true;
            }
        }
        return retVal;
    }
    
    public boolean unwatchEpisodes(ArrayList<Episode> episodeList) {
        boolean retVal = false;
        for (Episode e : episodeList) {
            if (unwatchEpisode(e)) {
                retVal = true;
            }
        }
        return retVal;
    }

    public int getWatchedCountInSeason(int seasonNumber) {
        int count = 0;
        for (int i = 0; i < seasons.size(); i++) {
            Season s = seasons.get(i);
            // When several entries share a season number, the last one with a list wins.
            if (s.season == seasonNumber && s.episodes != null) {
                count = s.episodes.size();
            }
        }
        return count;
    }
    
    /**
     * Private to this class; Gson fills season and episodes from JSON, and the constructor starts
     * a list holding one episode number.
     */
    private class Season {
        @Expose private Integer season;
        @Expose private ArrayList<Integer> episodes;
        
        public Season(Episode episode) {
            this.season = episode.getSeasonNumber();
            this.episodes = new ArrayList<Integer>();
            episodes.add(new Integer(episode.getEpisodeNumber()));
        }
        
        public ArrayList<Integer> getEpisodes() {
            return this.episodes;
        }
    }
    
}
