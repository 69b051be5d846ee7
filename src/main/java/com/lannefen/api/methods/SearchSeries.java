/*
 * Searches shows by a free-text query and turns each element of the JSON reply into a Series. The
 * query is URL-encoded into the request path, parseJSON appends to this instance's list, and
 * getSearchResults returns it, empty until a reply is parsed.
 */
package com.lannefen.api.methods;

import com.lannefen.App;
import com.lannefen.api.APIGetMethod;
import com.lannefen.objects.Series;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchSeries extends APIGetMethod {

    private static final String XML_TAG_SERIES = "Series";
    private ArrayList<Series> mTVSeries = new ArrayList<Series>();
    private String mSearchQuery;


    public SearchSeries(App app, String searchQuery) {
        super(app);
        mSearchQuery = searchQuery;
    }

    @Override
    protected String getURL() throws UnsupportedEncodingException {
        // Encoding as UTF-8 turns a query such as red fox into red+fox; this call is where
        // UnsupportedEncodingException can come from.
        String query = URLEncoder.encode(mSearchQuery, "UTF-8");
        return "http://api.trakt.tv/search/shows.json/YOUR_TRAKT_API_KEY/" + query;
    }

    @Override
    protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
    }

    @Override
    protected void parseJSON(String string) throws JSONException {
        JSONArray array = new JSONArray(string);
        Series s;
        JSONObject json;
        // Results keep the order of the reply, and duplicates are not filtered.
        for (int i = 0; i < array.length(); i++) {
            json = array.getJSONObject(i);
            s = new Series(json, false);
            mTVSeries.add(s);
        }
    }

    public ArrayList<Series> getSearchResults() {
        return this.mTVSeries;
    }


}
