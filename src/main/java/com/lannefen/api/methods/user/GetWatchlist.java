/*
 * Downloads the user's trakt show watchlist and turns it into Series objects. The body holds the
 * stored credentials and the URL ends with the stored username. parseJSON appends one Series per
 * element of the reply array to mShows, which getWatchlist returns.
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

public class GetWatchlist extends APIPostMethodAuth {

	/**
	 * Empty until parseJSON runs; a second parse adds to the earlier entries.
	 */
	private ArrayList<Series> mShows = new ArrayList<Series>();
	
	public GetWatchlist(App app) {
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
		String url = "https://api.trakt.tv/user/watchlist/shows.json/YOUR_TRAKT_API_KEY/" + getUsername();
		return url;
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		// Any reply other than a JSON array, such as an error object, throws JSONException here.
		JSONArray array = new JSONArray(string);
		for(int i=0;i<array.length();i++) {
			JSONObject json = array.getJSONObject(i);
			// Passes true as the second Series argument, where the collection and recommendation
			// calls pass false.
			Series s = new Series(json, true);
			mShows.add(s);
		}
	}
	
	@Override
	protected void parseXML(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
	}
	
	public ArrayList<Series> getWatchlist() {
		return mShows;
	}

}
