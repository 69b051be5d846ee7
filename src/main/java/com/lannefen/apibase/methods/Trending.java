/*
 * Fetches the current trending series list as JSON; nothing beyond the App is needed, and each
 * array element becomes a Series in the list returned by getSearchResults.
 */
package com.lannefen.apibase.methods;

import com.lannefen.App;
import com.lannefen.apibase.APIGetMethod;
import com.lannefen.objects.Series;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Trending extends APIGetMethod{

	private ArrayList<Series> 	mTVSeries = new ArrayList<Series>();

	public Trending(App main) {
		super(main);
	}

	@Override
	protected String getURL() throws UnsupportedEncodingException {
		String mURL = "http://api.trakt.tv/shows/trending.json/YOUR_TRAKT_API_KEY";
		return mURL;
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		// Results are appended, so parsing twice on one instance doubles the list; a non-array
		// body throws JSONException.
		JSONArray array = new JSONArray(string);

		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			Series s = new Series(json, false);
			mTVSeries.add(s);
		}
	}

	@Override
	protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {

	}

	/**
	 * Returns the stored list itself, so callers see and can change the held results.
	 */
	public ArrayList<Series> getSearchResults() {
		return mTVSeries;
	}
}
