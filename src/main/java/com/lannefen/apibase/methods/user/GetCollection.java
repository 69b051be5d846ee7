/*
 * Fetches the shows in the user's collection. The body carries the stored credentials, and the URL
 * ends with the stored username and "/min". parseJSON turns each element of the returned array
 * into a Series and appends it to mShows, and getCollection hands that same list to the caller.
 */
package com.lannefen.apibase.methods.user;

import com.lannefen.App;
import com.lannefen.apibase.APIPostMethodAuth;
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

public class GetCollection extends APIPostMethodAuth
{
    /**
     * Only parseJSON fills this list, and it only appends. A second parse adds a second set of
     * entries, and callers get the live list rather than a copy.
     */
    private ArrayList<Series> mShows = new ArrayList<>();

    public GetCollection(App app)
    {
        super(app);
    }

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

        return json.toString();
    }

    @Override
    protected String getURL() throws UnsupportedEncodingException
    {
        return "https://api.trakt.tv/user/library/shows/collection.json/YOUR_TRAKT_API_KEY/" + getUsername() + "/min";
    }

    @Override
    protected void parseJSON(String string) throws JSONException
    {
        // The reply must be a JSON array; an object or any other text throws JSONException. An
        // empty array leaves the list empty.
        JSONArray array = new JSONArray(string);
        for (int i = 0; i < array.length(); i++)
        {
            JSONObject json = array.getJSONObject(i);

            // Each element is passed whole to the Series constructor with the flag true, so the
            // element's layout is read there.
            Series series = new Series(json, true);

            mShows.add(series);
        }
    }

    @Override
    protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException
    {

    }

    public ArrayList<Series> getCollection()
    {
        return mShows;
    }
}
