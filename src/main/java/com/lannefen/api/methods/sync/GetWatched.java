/*
 * Fetches the account's watched shows. getEntity posts the credentials, getURL appends the
 * username to the path, and parseJSON turns each element of the returned JSON array into a Series
 * collected in mShows for getWatched.
 */
package com.lannefen.api.methods.sync;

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

public class GetWatched extends APIPostMethodAuth {
	/**
	 * Filled only by parseJSON, which appends without clearing.
	 */
	private ArrayList<Series> mShows = new ArrayList<Series>();
	
	public GetWatched(App app) {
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
	protected String getURL() throws UnsupportedEncodingException{
		return "https://api.trakt.tv/user/library/shows/watched.json/YOUR_TRAKT_LIBRARY_API_KEY/" + getUsername();
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		JSONArray array = new JSONArray(string);
		
		for(int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			// An empty array leaves mShows empty. An element that is not an object makes
			// getJSONObject throw JSONException.
			Series s = new Series(json, true);
			mShows.add(s);
		}
	}

	@Override
	protected void parseXML(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
	}
	
	public ArrayList<Series> getWatched() {
		// Returns the live list rather than a copy, so callers see and can change the same
		// instance.
		return mShows;
	}
}
