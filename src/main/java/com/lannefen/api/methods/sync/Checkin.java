/*
 * Sends a check-in for one episode of a series as a JSON POST body that carries the stored account
 * credentials alongside the show and episode identifiers. getParams adds no form fields because
 * all the data travels in getEntity, and the reply is only checked to be a JSON object.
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

public class Checkin extends APIPostMethodAuth {
	private final Series mSeries;
	private final Episode mEpisode;

	public Checkin(App app, Series series, Episode episode) {
		super(app);
		mSeries = series;
		mEpisode = episode;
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
		// Season and episode strings become integers, so "03" is sent as 3. A non-numeric string
		// throws NumberFormatException before any body exists.
		json.put("season", Integer.parseInt(mEpisode.getSeasonID()));
		json.put("episode", Integer.parseInt(mEpisode.getEpisodeIDStr()));
		json.put("episode_tvdb_id", mEpisode.getEpisodeDbId());
		json.put("app_version", App.getVersionCode());
		json.put("app_date", "August 16 2013");
		return json.toString();
	}

	@Override
	protected String getURL() throws UnsupportedEncodingException{
		return "https://api.trakt.tv/show/checkin/YOUR_TRAKT_API_KEY";
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		// The parsed object is discarded; the call only makes a reply that is not a JSON object
		// fail with JSONException.
		new JSONObject(string);
	}

	@Override
	protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
		
	}
}
