/*
 * Fetches the user's trakt show collection as Series objects. getEntity sends the stored username
 * and password, and getURL also puts the username into the path. parseJSON appends one Series per
 * element of the reply array to mShows, and getCollection returns that list.
 */
package com.lannefen.api.methods.user;

import com.lannefen.App;
import com.lannefen.api.APIPostMethodAuth;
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

public class GetCollection extends APIPostMethodAuth {

	/**
	 * Empty until a reply is parsed; parsing a second reply appends to the list rather than
	 * replacing it.
	 */
	private ArrayList<Series> mShows = new ArrayList<Series>();
	
	public GetCollection(App app) {
		super(app);
	}
	
	@Override
	protected void getParams(ArrayList<NameValuePair> params) {
	}
	
	@Override
	protected String getEntity() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("username", getUsername());
		json.put("password", getPassword());
		return json.toString();
	}
	
	@Override
	protected String getURL() throws UnsupportedEncodingException {
		String url = "https://api.trakt.tv/user/library/shows/collection.json/YOUR_TRAKT_API_KEY/" + getUsername() + "/true";
		return url;
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		// A reply that is not a JSON array, such as an error object, throws JSONException before
		// anything is added.
		JSONArray array = new JSONArray(string);
		for(int i=0;i<array.length();i++) {
			JSONObject json = array.getJSONObject(i);
			// The second Series argument is false here, as in GetRecommendations, whereas
			// GetWatchlist passes true.
			Series s = new Series(json, false);
			mShows.add(s);
		}
	}
	
	@Override
	protected void parseXML(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
	}
	
	public ArrayList<Series> getCollection() {
		return mShows;
	}

}
