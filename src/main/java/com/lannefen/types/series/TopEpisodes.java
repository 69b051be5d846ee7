/*
 * Plain holder for one episode entry, parsed by hand from an org.json JSONObject instead of
 * through Gson, with a getter and a setter for each field. The JSON constructor maps snake_case
 * keys to the fields. The no-argument constructor leaves every field at its default for callers to
 * fill through the setters.
 */
package com.lannefen.types.series;

import org.json.JSONObject;

public class TopEpisodes {

    /**
     * Numeric values, even counts such as season and plays, are held as double because they are
     * read with optDouble.
     */
    private double number;
    private double season;
    private String firstAiredIso;
    private String title;
    private double firstAiredUtc;
    private double firstAired;
    private double plays;
    private String url;

    public TopEpisodes() {
    }

    public TopEpisodes(JSONObject json) {
        // optDouble yields NaN when a key is missing or not numeric, and optString falls back to a
        // default string, so parsing never throws on absent keys.
        number = json.optDouble("number");
        season = json.optDouble("season");
        firstAiredIso = json.optString("first_aired_iso");
        title = json.optString("title");
        firstAiredUtc = json.optDouble("first_aired_utc");
        firstAired = json.optDouble("first_aired");
        plays = json.optDouble("plays");
        url = json.optString("url");
    }

    public double getNumber() {
        return number;
    }

    public void setNumber(double number) {
        this.number = number;
    }

    public double getSeason() {
        return season;
    }

    public void setSeason(double season) {
        this.season = season;
    }

    public String getFirstAiredIso() {
        return firstAiredIso;
    }

    public void setFirstAiredIso(String firstAiredIso) {
        this.firstAiredIso = firstAiredIso;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getFirstAiredUtc() {
        return firstAiredUtc;
    }

    public void setFirstAiredUtc(double firstAiredUtc) {
        this.firstAiredUtc = firstAiredUtc;
    }

    public double getFirstAired() {
        return firstAired;
    }

    public void setFirstAired(double firstAired) {
        this.firstAired = firstAired;
    }

    public double getPlays() {
        return plays;
    }

    public void setPlays(double plays) {
        this.plays = plays;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
