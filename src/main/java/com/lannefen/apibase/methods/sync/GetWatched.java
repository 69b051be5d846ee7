/*
 * Downloads the user's watched-shows library as JSON through an authenticated POST. getEntity
 * sends only the username and password, the URL ends with the same username, and parseJSON turns
 * each array element into a Series kept in the list getWatched returns.
 */
package com.lannefen.apibase.methods.sync;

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

public class GetWatched extends APIPostMethodAuth {

	private ArrayList<Series> mShows = new ArrayList<Series>();

	public GetWatched(App main) {
		super(main);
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
		String mURL = "https://api.trakt.tv/user/library/shows/watched.json/YOUR_TRAKT_API_KEY/" + getUsername();
		return mURL;
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		JSONArray array = new JSONArray(string);
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			// The true flag differs from the search and trending calls, which pass false; the body
			// must be a top-level array or JSONException is thrown, and an empty array leaves the
			// list empty.
			Series s = new Series(json, true);
			mShows.add(s);
		}
	}

	@Override
	protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {

	}

	public ArrayList<Series> getWatched() {
		return mShows;
	}
}
