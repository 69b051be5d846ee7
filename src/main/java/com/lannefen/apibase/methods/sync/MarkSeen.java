/*
 * Marks one or more episodes of a series as seen through an authenticated JSON POST. Either
 * constructor fixes the series and episode list; getEntity writes credentials, the series
 * identifiers and an episodes array into the body, and the reply is only checked to be a JSON
 * object.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MarkSeen extends APIPostMethodAuth {
	private final Series mSeries;
	private final ArrayList<Episode> mEpisodes;

	public MarkSeen(App main, Series series, ArrayList<Episode> episodes) {
		super(main);
		mSeries = series;
		// Keeps the caller's list itself, so episodes added to it before the body is built are
		// sent too.
		mEpisodes = episodes;
	}

	public MarkSeen(App main, Series series, Episode episode) {
		super(main);
		mSeries = series;
		// Wraps the single episode in a new one-element list so getEntity handles both cases
		// alike.
		mEpisodes = new ArrayList<Episode>();
		mEpisodes.add(episode);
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
		json.put("title", mSeries.getSeriesName());
		json.put("year", mSeries.getYear());

		// Each episode becomes an object with season and episode: season "01" is parsed to 1, and
		// episode is whatever getEpisodeID returns; an empty list sends an empty array.
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < mEpisodes.size(); i++) {
			Episode episode = mEpisodes.get(i);
			JSONObject episodeJson = new JSONObject();
			episodeJson.put("season", Integer.parseInt(episode.getSeasonID()));
			episodeJson.put("episode", episode.getEpisodeID());
			jsonArray.put(episodeJson);
		}
		json.put("episodes", jsonArray);

		return json.toString();
	}

	@Override
	protected String getURL() throws UnsupportedEncodingException {
		String mURL = "https://api.trakt.tv/show/episode/seen/YOUR_TRAKT_SYNC_KEY";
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
