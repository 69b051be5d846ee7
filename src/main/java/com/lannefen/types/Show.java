/*
 * Holds a show's full record as Gson fills it and answers progress questions about it. Its seasons
 * list is sorted in place every time getSeasons is called, and the lookup and progress methods
 * walk seasons in that order, checking each episode against a WatchData's isWatched and, where
 * asked, Episode.hasAired. Several of them skip season 0 when the ignore_specials preference is
 * on, while getSeason and the getAll episode listers do not. Display getters turn the nested
 * Ratings and Stats counts into strings.
 */
package com.lannefen.types;

import android.util.Log;

import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.types.people.Actors;
import com.lannefen.types.people.People;
import com.lannefen.types.series.Episode;
import com.lannefen.types.series.Season;
import com.lannefen.types.series.TopEpisodes;
import com.google.gson.annotations.Expose;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

public class Show {

    @Expose private int year;
    @Expose private long firstAired;
    @Expose private ArrayList<Season> seasons;
    @Expose private String status;
    @Expose private String country;
    @Expose private String title;
    @Expose long tvrageId;
    @Expose private Images images;
    @Expose private String network;
    @Expose private String url;
    @Expose private int runtime;
    @Expose private Ratings ratings;
    @Expose private ArrayList<TopEpisodes> topEpisodes;
    @Expose private String airDay;
    @Expose private String airTime;
    @Expose private String airTimeUtc;
    @Expose private String certification;
    @Expose private ArrayList<String> genres;
    @Expose private long tvdbId;
    @Expose private Stats stats;
    @Expose private People people;
    @Expose private String overview;
    @Expose private Boolean rating;
    @Expose private long lastUpdated;
    @Expose private String firstAiredIso;
    @Expose private long firstAiredUtc;
    @Expose private Boolean inWatchlist;
    @Expose private String airDayUtc;
    @Expose private int ratingAdvanced;
    @Expose private String imdbId;
    @Expose private String poster;
    
    public Show(){
    
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public long getId() {
        return tvdbId;
    }

    /*
     *      SEASONS
     */
    
    public ArrayList<Season> getSeasons() {
        // Collections.sort relies on Season's natural ordering and reorders the stored list
        // itself, so callers receive that same list, and loops that call getSeasons on every
        // iteration re-sort it each time.
        Collections.sort(seasons);
        return seasons;
    }


    public String getStatus() {
        return status;
    }
    
    /**
     * Starts at green; only a status equal to "ended" ignoring case turns it red, so "Continuing",
     * any other value or null all give green.
     */
    public int getStatusColor() {
        int retVal = R.color.default_green;
        if (getStatus() != null) {
            if (getStatus().toLowerCase().equals("continuing")) {
                retVal = R.color.default_green;
            } else if (getStatus().toLowerCase().equals("ended")) {
                retVal = R.color.accent_red;
            }
        }
        return retVal;
    }

    public String getTitle() {
        return title;
    }
    
    public String getNetwork() {
        return network;
    }

    /**
     * Like getFanart and getBanner, this dereferences images, which must be present in the parsed
     * data.
     */
    public String getPoster() {
        return images.poster;
    }

    public int getRuntime() {
        return runtime;
    }

    public String getYearStr() {
        return String.valueOf(year);
    }
    
    public String getFanart() {
        return images.fanart;
    }
    
    public String getIMDb() {
        return imdbId;
    }  
    
    public boolean isBreakingBad() {
        return tvdbId == 81189;
    }
    
    public String getAirTime() {
        return airTime;
    }
    
    public String getOverview() {
        return overview;
    }
    
    public ArrayList<String> getGenres() {
        return genres;
    }
    
    public String getRating() {
        return String.valueOf(ratings.getPercentage()) + "%";
    }
    
    public String getWeekday() {
        return airDay;
    }
    
    public ArrayList<Actors> getActors() {
        return people.actors;
    }
    
    public int getYear() {
        return year;
    }
    
    /**
     * formatNumber uses the default locale's NumberFormat, so 12345 shows as "12,345" in a US
     * locale and with other grouping marks elsewhere.
     */
    public String getLoved() {
        return formatNumber(ratings.getLoved());
    }
    
    public String getHated() {
        return formatNumber(ratings.getHated());
    }
    
    public String getVotes() {
        return formatNumber(ratings.getVotes());
    }
    
    public int getLovedCount() {
        return ratings.getLoved();
    }
    
    public int getHatedCount() {
        return ratings.getHated();
    }
    
    /**
     * These read stats, so the show data must include a stats object.
     */
    public String getWatchersStr() {
        return formatNumber(stats.getWatchers());
    }
    
    public String getPlaysStr() {
        return formatNumber(stats.getPlays());
    }
    
    public String getCheckinsStr() {
        return formatNumber(stats.getCheckins());
    }
    
    private String formatNumber(int i) {
        return NumberFormat.getInstance().format(i);
    }

    
    public int getNumberOfSeasons() {
        // Subtracts one only when the preference is on and a season 0 exists; seasons 0 to 5 are 6
        // entries and report 5.
        if (Pref.getPrefBoolean("ignore_specials") && hasSpecialSeason()) return getSeasons().size()-1;
        return getSeasons().size();
    }

    /**
     * Stops at the first season numbered 0.
     */
    private boolean hasSpecialSeason() {
        boolean retVal = false;
        Season s;
        for (int j = 0; j < getSeasons().size(); j++) {
            s = getSeasons().get(j);
            if (s.getSeasonNumber() == 0) {
                retVal = true;
                break;
            }

        }
        return retVal;
    }

    /**
     * Returns the first season with that number, or null; season 0 is returned here regardless of
     * the specials preference.
     */
    public Season getSeason(int seasonId) {
        Season retVal = null;
        Season s;
        for (int j = 0; j < getSeasons().size(); j++) {
            s = getSeasons().get(j);
            if (s.getSeasonNumber() == seasonId) {
                retVal = s;
                break;
            }
        }
        return retVal;
    }

    /**
     * Matches on the episode's TVDB id and returns the first hit, or null; with ignore_specials
     * on, season 0 is skipped, so a special's id then yields null.
     */
    public Episode getEpisode(long episodeId) {
        Episode retVal = null;

        Season s;
        Episode e;

        for (int j = 0; j < getSeasons().size(); j++) {
            s = getSeasons().get(j);
            boolean ignoreSpecials = Pref.getPrefBoolean("ignore_specials");
            if (s.getSeasonNumber() == 0 & ignoreSpecials) {
                continue;
            }
            ArrayList<Episode> episodes = s.getEpisodes();
            for (int i = 0; i < episodes.size(); i++) {
                e = episodes.get(i);
                if (e.getTvdbId() == episodeId) {
                    retVal = e;
                    return retVal;
                }
            }
        }

        return retVal;
    }
    
    /**
     * Looks up by season and episode number instead of id; the same specials rule applies, so
     * season 0 returns null while ignore_specials is on.
     */
    public Episode getEpisode(int seasonID, int episodeNumber) {
        Episode retVal = null;

        Season s;
        Episode e;

        for (int j = 0; j < getSeasons().size(); j++) {
            s = getSeasons().get(j);
            boolean ignoreSpecials = Pref.getPrefBoolean("ignore_specials");
            if (s.getSeasonNumber() == 0 & ignoreSpecials) {
                continue;
            }
            if (s.getSeasonNumber() == seasonID) {
                ArrayList<Episode> episodes = s.getEpisodes();
                for (int i = 0; i < episodes.size(); i++) {
                    e = episodes.get(i);
                    if (e.getEpisodeNumber() == episodeNumber) {
                        retVal = e;
                        return retVal;
                    }
                }
            }
        }

        return retVal;
    }
    
    /**
     * Walks seasons in sorted order and episodes in list order; the labelled break leaves both
     * loops at the first episode that is unwatched and has aired, and null comes back if there is
     * none. Elapsed time is logged at error level.
     */
    public Episode getFirstUnwatchedAiredEpisode(WatchData watchData) {
        long start = System.currentTimeMillis();
        Episode retVal = null;
        Season s;
        Episode e;

        ArrayList<Season> sorted = getSeasons();
        int i = 0;
        seasonLoop:
        for (i = 0; i < sorted.size(); i++) {
            s = sorted.get(i);
            boolean ignoreSpecials = Pref.getPrefBoolean("ignore_specials");
            if (s.getSeasonNumber() == 0 & ignoreSpecials) {
                continue;
            }

            ArrayList<Episode> episodes = s.getEpisodes();
            for (int j = 0; j < episodes.size(); j++) {
                e = episodes.get(j);

                if (!watchData.isWatched(e)) {
                    if (e.hasAired()) {
                        retVal = e;
                        break seasonLoop;
                    }
                }
            }

        }
        long totalTime = System.currentTimeMillis() - start;
        Log.e("Lannefen", watchData.title + " firstUnwatchedAired took "+totalTime+"ms");

        return retVal;
    }

    /**
     * Same walk without the hasAired test, so the result may be an episode that has not aired yet.
     */
    public Episode getFirstUnwatchedEpisode(WatchData watchData) {
        long start = System.currentTimeMillis();
        Episode retVal = null;
        Season s;
        Episode e;

        int i = 0;
        seasonLoop:
        for (i = 0; i < getSeasons().size(); i++) {
            s = getSeasons().get(i);
            boolean ignoreSpecials = Pref.getPrefBoolean("ignore_specials");
            if (s.getSeasonNumber() == 0 & ignoreSpecials) {
                continue;
            }

            ArrayList<Episode> episodes = s.getEpisodes();
            for (int j = 0; j < episodes.size(); j++) {
                e = episodes.get(j);

                if (!watchData.isWatched(e)) {
                    retVal = e;
                    break seasonLoop;
                }
            }

        }
        long totalTime = System.currentTimeMillis() - start;
        Log.e("Lannefen", watchData.title + " firstUnwatched took "+totalTime+"ms");
        return retVal;
    }

    /**
     * Counts every unwatched, aired episode outside skipped specials, then stores the count
     * through Pref.setUnwatchedCache under the watch data's id before returning it; 10 aired
     * episodes with 7 watched give 3.
     */
    public int getUnwatchedAiredCount(WatchData watchData) {
        Season s;
        Episode e;
        long start = System.currentTimeMillis();
        int count = 0;
        for (int i = 0; i < getSeasons().size(); i++) {
            s = getSeasons().get(i);
            boolean ignoreSpecials = Pref.getPrefBoolean("ignore_specials");
            if (s.getSeasonNumber() == 0 & ignoreSpecials) {
                continue;
            }

            ArrayList<Episode> episodes = s.getEpisodes();
            for (int j = 0; j < episodes.size(); j++) {
                e = episodes.get(j);

                if (!watchData.isWatched(e)) {
                    if (e.hasAired()) {
                        count++;
                    }
                }
            }

        }
        long totalTime = System.currentTimeMillis() - start;
        Log.e("Lannefen", watchData.title + " firstUnwatchedAired took "+totalTime+"ms");
        Pref.setUnwatchedCache(watchData.getId(), count);
        return count;
    }

    public ArrayList<Season> getAllUnwatchedEpisodes(WatchData watchData) {
        // Each Season is copied with its own episode list, so the show's own seasons stay whole.
        ArrayList<Season> unwatchedEps = new ArrayList<Season>(getSeasons());

        // Season 0 stays in the result even with ignore_specials on, since no preference check is
        // made here.
        for (int i = 0; i < unwatchedEps.size(); i++) {
            Season s = new Season(unwatchedEps.get(i));
            unwatchedEps.set(i, s);
            ArrayList<Episode> episodes = s.getEpisodes();
            
            for (int j = 0; j < episodes.size(); j++) {
                Episode ep = episodes.get(j);
                if (watchData.isWatched(ep)) {
                    // Removing shifts the next episode into slot j, so j-- makes the loop look at
                    // it; episodes 1, 2, 3 with 1 and 2 watched are removed at index 0 twice,
                    // leaving only 3.
                    episodes.remove(j);
                    j--;
                    continue;
                }
            }
            
        }

        return unwatchedEps;
    }

    public Images getImagesObj() {
        return images;
    }
    
    /**
     * Concatenates each season's episodes in sorted season order, specials included whatever the
     * preference.
     */
    public ArrayList<Episode> getAllEpisodes() {
        ArrayList<Episode> retVal = new ArrayList<Episode>();
        for (Season s : getSeasons()) {
            retVal.addAll(s.getEpisodes());
        }
        return retVal;
    }

    /**
     * This and getAllUnairedEpisodes split the same walk by opposite outcomes of Episode.hasAired.
     */
    public ArrayList<Episode> getAllAiredEpisodes() {
        ArrayList<Episode> retVal = new ArrayList<Episode>();
        for (Season s : getSeasons()) {
            for (Episode ep : s.getEpisodes()) {
                if (ep.hasAired()) {
                    retVal.add(ep);
                }
            }
        }
        return retVal;
    }

    public ArrayList<Episode> getAllUnairedEpisodes() {
        ArrayList<Episode> retVal = new ArrayList<Episode>();
        for (Season s : getSeasons()) {
            for (Episode ep : s.getEpisodes()) {
                if (!ep.hasAired()) {
                    retVal.add(ep);
                }
            }
        }
        return retVal;
    }

    /**
     * Maps each legacy episode to this show's Episode by parsing its season id string with
     * Integer.parseInt, which throws on a non-numeric value, and matching season and episode
     * number through getEpisode; entries with no match are dropped, so the result can be shorter
     * than the input.
     */
    public ArrayList<Episode> getEpisodesFromOldData(ArrayList<com.lannefen.objects.Episode> oldWatchedEpisodes) {
        ArrayList<Episode> episodeArrayList = new ArrayList<Episode>(oldWatchedEpisodes.size());

        for (com.lannefen.objects.Episode e : oldWatchedEpisodes) {
            int seasonID = Integer.parseInt(e.getSeasonID());
            int epNum = e.getEpisodeID();
            Episode episode = getEpisode(seasonID, epNum);
            if (episode != null) {
                episodeArrayList.add(episode);
            }
        }

        return episodeArrayList;
    }

    /**
     * Raw percentage without the percent suffix, for numeric use.
     */
    public int getRatingInt() {
        return ratings.getPercentage();
    }

    public String getBanner() {
        return images.banner;
    }
}
