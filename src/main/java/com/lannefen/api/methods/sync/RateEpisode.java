/*
 * Sends the user's rating of one episode as a JSON POST. The constructor reduces the episode's
 * numeric rating to one of three words and logs a UI event right away. getEntity then adds that
 * word to the credentials, the series identifiers, and the season and episode numbers.
 */
package com.lannefen.api.methods.sync;

import com.lannefen.App;
import com.lannefen.api.APIPostMethodAuth;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RateEpisode extends APIPostMethodAuth {
	private final Series mSeries;
	private final Episode mEpisode;
	/**
	 * Fixed at construction, so changing the episode's rating later does not change this request.
	 */
	private final String mRating;

	public RateEpisode(App app, Series series, Episode episode) {
		super(app);
		mSeries = series;
		mEpisode = episode;
		mRating = initRating(episode.getMyRating());
		// The event is recorded when the object is created, whether or not the request is later
		// sent.
		mApp.trackEvent("UI Action", "Rate Episode", mRating, null);
	}
	
	private String initRating(int rating) { 
		// Only the sign counts: 7 gives "love", -2 gives "hate" and 0 gives "unrate".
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
		json.put("season", Integer.parseInt(mEpisode.getSeasonID()));
		json.put("episode", Integer.parseInt(mEpisode.getEpisodeIDStr()));
		json.put("rating", mRating);
		return json.toString();
	}

	@Override
	protected String getURL() throws UnsupportedEncodingException{
		return "https://api.trakt.tv/rate/episode/YOUR_TRAKT_API_KEY";
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		new JSONObject(string);
	}

	@Override
	protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
		
	}
}
