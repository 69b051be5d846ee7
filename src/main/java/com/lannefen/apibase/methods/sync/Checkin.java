/*
 * Checks the user in to one episode of a series through an authenticated JSON POST. Credentials
 * from the base class and identifiers from the Series and Episode are written into the body by
 * getEntity; getParams adds nothing, and the reply is only checked to be a JSON object.
 */
package com.lannefen.apibase.methods.sync;

import com.lannefen.App;
import com.lannefen.apibase.APIPostMethodAuth;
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

	public Checkin(App main, Series series, Episode episode) {
		super(main);
		mSeries = series;
		mEpisode = episode;
	}

	@Override
	protected void getParams(ArrayList<NameValuePair> params) {

	}

	@Override
	protected String getEntity() throws JSONException {
		// Credentials travel in this body alongside the show and episode fields, since no form
		// fields are added.
		JSONObject json = new JSONObject();

		json.put("username", getUsername());
		json.put("password", getPassword());

		json.put("imdb_id", mSeries.getIMDb());
		json.put("tvdb_id", mSeries.getSeriesId());
		json.put("title", mSeries.getSeriesName());
		json.put("year", mSeries.getYear());

		// Season and episode strings are parsed to int, so "03" is sent as 3; a non-numeric value
		// throws NumberFormatException while the body is built.
		json.put("season", Integer.parseInt(mEpisode.getSeasonID()));
		json.put("episode", Integer.parseInt(mEpisode.getEpisodeIDStr()));
		json.put("episode_tvdb_id", mEpisode.getEpisodeDbId());
		json.put("app_version", App.getVersionCode());
		json.put("app_date", "August 16 2013");
		return json.toString();
	}

	@Override
	protected String getURL() throws UnsupportedEncodingException {
		String mURL = "https://api.trakt.tv/show/checkin/YOUR_TRAKT_SYNC_KEY";
		return mURL;
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		// only checks that the response is a JSON object
		new JSONObject(string);
	}

	@Override
	protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {

	}
}
