/*
 * Builds a POST that adds one or more shows to the signed-in user's trakt watchlist. The
 * constructors fix the list of shows. getEntity turns that list into a JSON body holding the
 * stored credentials plus one tvdb_id/title/year object per show, and getURL returns a fixed
 * endpoint. parseJSON only checks that the reply parses as a JSON object and keeps nothing from
 * it.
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

public class AddToWatchlist extends APIPostMethodAuth {

	/**
	 * The list constructor stores the caller's list itself, so later changes to that list appear
	 * in any body built afterwards.
	 */
	private final ArrayList<Series> mShows;
	
	public AddToWatchlist(App app, ArrayList<Series> shows) {
		super(app);
		mShows = shows;
	}
	
	public AddToWatchlist(App app, Series fullSeries) {
		super(app);
		mShows = new ArrayList<Series>();
		mShows.add(fullSeries);
	}
	
	@Override
	protected void getParams(ArrayList<NameValuePair> params) {
	}
	
	@Override
	protected String getEntity() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("username", getUsername());
		json.put("password", getPassword());
		JSONArray jsonArray = new JSONArray();
		for(int i=0;i<mShows.size();i++) {
			Series series = mShows.get(i);
			JSONObject episodeJson = new JSONObject();
			episodeJson.put("tvdb_id",series.getSeriesId());
			episodeJson.put("title",series.getTitle());
			// Series holds the year as a string but it is sent as a number: "2010" becomes 2010,
			// while an empty or non-numeric year throws NumberFormatException.
			episodeJson.put("year",Integer.parseInt(series.getYear()));
			jsonArray.put(episodeJson);
		}
		json.put("shows", jsonArray);
		return json.toString();
	}
	
	@Override
	protected String getURL() throws UnsupportedEncodingException {
		String url = "https://api.trakt.tv/show/watchlist/YOUR_TRAKT_API_KEY";
		return url;
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		// The object is built only so that a reply that is not a JSON object raises JSONException;
		// the result is discarded.
		new JSONObject(string);
	}
	
	@Override
	protected void parseXML(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
	}

}
