/*
 * Builds an authenticated POST request that asks the service to remove chosen episodes of one
 * series from the user's collection. The constructor stores the series and episode list, getEntity
 * turns them plus the stored credentials into a JSON body, getURL supplies the endpoint, and a
 * response only has to parse as a JSON object.
 */
package com.lannefen.apibase.methods.user;

import com.lannefen.App;
import com.lannefen.apibase.APIPostMethodAuth;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RemoveFromCollection extends APIPostMethodAuth
{
    private final Series mSeries;
    private final ArrayList<Episode> mEpisodes;

    public RemoveFromCollection(App app, Series series, ArrayList<Episode> episodes)
    {
        super(app);

        mSeries = series;
        mEpisodes = episodes;
    }

    /**
     * No query parameters are added; the credentials and show data travel in the JSON body
     * instead.
     */
    @Override
    protected void getParams(ArrayList<NameValuePair> params)
    {
    }

    @Override
    protected String getEntity() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("username", getUsername());
        json.put("password", getPassword());

        json.put("imdb_id", mSeries.getIMDb());
        json.put("tvdb_id", mSeries.getSeriesId());
        json.put("title", mSeries.getSeriesName());
        json.put("year", mSeries.getYear());

        JSONArray jsonArray = new JSONArray();

        // An empty episode list still sends an empty episodes array.
        for (int i = 0; i < mEpisodes.size(); i++)
        {
            Episode episode = mEpisodes.get(i);

            JSONObject episodeJson = new JSONObject();
            // Season IDs are held as strings and must be numeric, or parseInt throws
            // NumberFormatException; the episode value goes in unconverted.
            episodeJson.put("season", Integer.parseInt(episode.getSeasonID()));
            episodeJson.put("episode", episode.getEpisodeID());

            jsonArray.put(episodeJson);
        }

        json.put("episodes", jsonArray);

        return json.toString();
    }

    @Override
    protected String getURL() throws UnsupportedEncodingException
    {
        return "https://api.trakt.tv/show/episode/unlibrary/YOUR_TRAKT_API_KEY";
    }

    @Override
    protected void parseJSON(String string) throws JSONException
    {
        // Only checks that the response is valid JSON
        new JSONObject(string);
    }

    /**
     * Left empty because replies are handled as JSON.
     */
    @Override
    protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException
    {
    }
}
