/*
 * Fetches trending shows as JSON and keeps at most the first 20 as Series in a list that every
 * instance shares through a static field. Once that list holds anything, later replies are still
 * parsed into a JSONArray but not added, so getSearchResults returns the first non-empty result
 * for the life of the class.
 */
package com.lannefen.api.methods;

import com.lannefen.App;
import com.lannefen.api.APIGetMethod;
import com.lannefen.objects.Series;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetTrending extends APIGetMethod {

    private static ArrayList<Series> mTVSeries = new ArrayList<Series>();


    public GetTrending(App app) {
        super(app);
    }

    @Override
    protected String getURL() throws UnsupportedEncodingException {

        return "http://api.trakt.tv/shows/trending.json/YOUR_TRAKT_API_KEY";
    }

    @Override
    protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
    }

    @Override
    protected void parseJSON(String string) throws JSONException {
        JSONArray array = new JSONArray(string);
        Series s;
        JSONObject json;
        // check if we already received the trending shows
        if (mTVSeries.isEmpty()) {
            // Example: 35 items yield 20 entries and 7 items yield 7; an empty reply leaves the
            // list empty, so the next call fills it.
            for (int i = 0; i < Math.min(20, array.length()); i++) {
                json = array.getJSONObject(i);
                s = new Series(json, false);
                mTVSeries.add(s);
            }
        }

    }

    public static ArrayList<Series> getSearchResults() {
        return mTVSeries;
    }


}
