/*
 * Loads the extended summary of one series as JSON and replaces the held Series with the parsed
 * one. Before parseJSON runs, getSeries returns the object passed in; afterwards it returns a
 * fresh Series built from the response.
 */
package com.lannefen.apibase.methods;

import com.lannefen.App;
import com.lannefen.apibase.APIGetMethod;
import com.lannefen.objects.Series;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetSeries extends APIGetMethod {

    private final static String TAG_SERIES = "Series";
    private final static String TAG_EPISODE = "Episode";

    private Series mSeries;

    public GetSeries(App main, Series series) {
        super(main);
        mSeries = series;
    }

    public Series getSeries() {
        return mSeries;
    }

    @Override
    protected String getURL() throws UnsupportedEncodingException {
        String mURL = "http://api.trakt.tv/show/summary.json/YOUR_TRAKT_API_KEY/" + mSeries.getSeriesId() + "/extended/";
        return mURL;
    }

    @Override
    protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {

    }

    @Override
    protected void parseJSON(String string) throws JSONException {
        JSONObject json = new JSONObject(string);
        // The constructor argument is dropped here, so anything held only by the old object is not
        // carried over; the false flag matches the search and trending calls.
        mSeries = new Series(json, false);
    }
}
