/*
 * Asks trakt for show recommendations for the signed-in user and collects them as Series. The body
 * carries the stored credentials plus two filter flags. parseJSON appends one Series per element
 * of the reply array to mShows, and getShows returns that list.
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

public class GetRecommendations extends APIPostMethodAuth {

	/**
	 * Empty until a reply is parsed; each parse appends, so reusing the object accumulates
	 * results.
	 */
	private ArrayList<Series> mShows = new ArrayList<Series>();
	
	public GetRecommendations(App app) {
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
		// Both flags are sent as JSON booleans: collected shows are left in the results and
		// watchlisted shows are asked to be hidden.
		json.put("hide_collected", false);  
		json.put("hide_watchlisted", true);
		return json.toString();
	}
	
	@Override
	protected String getURL() throws UnsupportedEncodingException {
		String url = "https://api.trakt.tv/recommendations/shows/YOUR_TRAKT_API_KEY";
		return url;
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		// A non-array reply throws JSONException, and an empty array leaves mShows empty.
		JSONArray array = new JSONArray(string);
		for(int i=0;i<array.length();i++) {
			JSONObject json = array.getJSONObject(i);
			Series s = new Series(json, false);
			mShows.add(s);
		}
	}
	
	@Override
	protected void parseXML(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
	}
	
	public ArrayList<Series> getShows() {
		return mShows;
	}

}
