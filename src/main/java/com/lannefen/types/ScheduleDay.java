/*
 * One schedule day as Gson reads it: a date string and a list of EpisodeSet entries, each pairing
 * a Show with one of its Episodes.
 */
package com.lannefen.types;

import com.lannefen.types.series.Episode;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ScheduleDay {
    @Expose String date;
    @Expose ArrayList<EpisodeSet> episodes;
    
    public ScheduleDay () {
        
    }

    /**
     * Returns the stored list itself, or null when the JSON had no episodes.
     */
    public ArrayList<EpisodeSet> getEpisodes() {
        return this.episodes;
    }

    public class EpisodeSet {
        @Expose private Show show;
        @Expose private Episode episode;
        
        public EpisodeSet () {
            
        }
        
        public Show getShow () {
            return this.show;
        }
        
        public Episode getEpisode () {
            return this.episode;
        }
    }
    
}
