/*
 * Retrieves the comments on one episode as JSON and keeps them as EpisodeComment objects. The URL
 * is built from the series id plus the episode's season and episode numbers, and parseJSON fills
 * the list that getComments returns.
 */
package com.lannefen.apibase.methods;

import com.lannefen.App;
import com.lannefen.apibase.APIGetMethod;
import com.lannefen.objects.Episode;
import com.lannefen.objects.EpisodeComment;
import com.lannefen.objects.Series;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetEpisodeComments extends APIGetMethod {

    private final static String TAG_SERIES = "Series";
    private final static String TAG_EPISODE = "Episode";

    private Episode mEpisode;
    private Series mSeries;
    private final ArrayList<EpisodeComment> mComments;

    public GetEpisodeComments(App main, Series series, Episode episode) {
        super(main);
        mSeries = series;
        mEpisode = episode;
        mComments = new ArrayList<EpisodeComment>();
    }

    public Series getSeries() {
        return mSeries;
    }

    @Override
    protected String getURL() throws UnsupportedEncodingException {
        // Season and episode ids are strings parsed to int, so "02" and "07" become 2 and 7 in the
        // path; a non-numeric id throws NumberFormatException while the URL is built.
        final String url = "http://api.trakt.tv//show/episode/comments.json/YOUR_TRAKT_API_KEY/" + mSeries.getSeriesId() + "/" + Integer.parseInt(mEpisode.getSeasonID()) + "/" + Integer.parseInt(mEpisode.getEpisodeIDStr());
        return url;
    }

    @Override
    protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {

    }

    @Override
    protected void parseJSON(String string) throws JSONException {
        // The response must be a top-level JSON array or JSONException is thrown; an empty array
        // leaves the list empty, and a second call appends to the list rather than replacing it.
        JSONArray array = new JSONArray(string);

        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            EpisodeComment comment = new EpisodeComment(json);
            mComments.add(comment);
        }
    }

    public ArrayList<EpisodeComment> getComments() {
        return mComments;
    }
}
