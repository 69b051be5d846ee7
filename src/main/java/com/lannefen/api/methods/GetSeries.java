/*
 * Requests the extended summary of one series and replaces the given Series with one built from
 * the JSON reply. The constructor's Series only supplies the id for the URL; after parseJSON,
 * getSeries returns the newly built object. Username and password are sent only when the app
 * reports a logged-in user, and the body is empty.
 */
package com.lannefen.api.methods;

import com.lannefen.App;
import com.lannefen.api.APIPostMethodAuth;
import com.lannefen.objects.Series;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetSeries extends APIPostMethodAuth {

    private static final String TAG_SERIES = "Series";
    private static final String TAG_EPISODE = "Episode";

    private Series mSeries;

    public GetSeries(App app, Series series) {
        super(app);
        mSeries = series;
    }

    public Series getSeries() {
        return mSeries;
    }

    @Override
    protected String getURL() throws UnsupportedEncodingException {
        return "https://api.trakt.tv/show/summary.json/YOUR_TRAKT_API_KEY/" + mSeries.getSeriesId() + "/extended/";
    }

    @Override
    protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
    }

    @Override
    protected void parseJSON(String string) throws JSONException {
        JSONObject json = new JSONObject(string);
        // The reference is swapped, not updated, so callers holding the original Series see no
        // change, and a later getURL uses the new object's id.
        mSeries = new Series(json, false);
    }

    @Override
    protected void getParams(ArrayList<NameValuePair> params) {
        if (mApp.isLoggedIn()) {
            params.add(new BasicNameValuePair("username", getUsername()));
            params.add(new BasicNameValuePair("password", getPassword()));
        }
    }

    @Override
    protected String getEntity() throws JSONException {
        return "";
    }

}
