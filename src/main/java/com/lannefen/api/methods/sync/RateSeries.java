/*
 * Sends the user's rating of a whole series as a JSON POST. The body holds the credentials, the
 * series identifiers and a word derived from the series' own rating when the object is built. The
 * reply is only checked to be a JSON object.
 */
package com.lannefen.api.methods.sync;

import com.lannefen.App;
import com.lannefen.api.APIPostMethodAuth;
import com.lannefen.objects.Series;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RateSeries extends APIPostMethodAuth {
	private final Series mSeries;
	private final String mRating;

	public RateSeries(App app, Series series) {
		super(app);
		mSeries = series;
		mRating = initRating(series.getMyRating());
		// Records the analytics event at construction, before any request runs.
		mApp.trackEvent("UI Action", "Rate Series", mRating, null);
	}
	
	private String initRating(int rating) { 
		// Maps by sign alone: 3 gives "love", -1 gives "hate" and 0 gives "unrate". Rating changes
		// after construction are not picked up.
		return rating > 0 ? "love" : (rating < 0 ? "hate" : "unrate");
    }

	@Override
	protected void getParams(ArrayList<NameValuePair> params) {

	}

	@Override
	protected String getEntity() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("username", getUsername());
		json.put("password", getPassword());
		json.put("imdb_id", mSeries.getIMDb());
		json.put("tvdb_id", mSeries.getSeriesId());
		json.put("title", mSeries.getTitle());
		json.put("year", mSeries.getYear());
		json.put("rating", mRating);
		return json.toString();
	}

	@Override
	protected String getURL() throws UnsupportedEncodingException{
		return "https://api.trakt.tv/rate/show/YOUR_TRAKT_API_KEY";
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		new JSONObject(string);
	}

	@Override
	protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
		
	}
}
