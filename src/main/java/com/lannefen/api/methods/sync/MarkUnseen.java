/*
 * Reverses the seen state of one or more episodes of a series through a single JSON POST to the
 * unseen endpoint. getEntity combines the credentials and series identifiers with an "episodes"
 * array built from mEpisodes, and parseJSON only checks that the reply is a JSON object.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MarkUnseen extends APIPostMethodAuth {
	private final Series mSeries;
	private final ArrayList<Episode> mEpisodes;

	public MarkUnseen(App app, Series series, ArrayList<Episode> episodes) {
		super(app);
		mSeries = series;
		// Stores the caller's list by reference, so entries added or removed before getEntity runs
		// change what is sent.
		mEpisodes = episodes;
	}
	
	public MarkUnseen(App app, Series series, Episode episode) {
		super(app);
		mSeries = series;
		mEpisodes = new ArrayList<Episode>();
		// The single-episode form builds a one-element list so getEntity has one code path.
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
		json.put("title", mSeries.getTitle());
		json.put("year", mSeries.getYear());

		JSONArray jsonArray = new JSONArray();

		for(int i = 0; i < mEpisodes.size(); i++) {
			Episode episode = mEpisodes.get(i);
			JSONObject obj = new JSONObject();
			// Only the season goes through Integer.parseInt, so season "2" with episode 9 gives
			// {"season":2,"episode":9}. A non-numeric season throws NumberFormatException.
			obj.put("season", Integer.parseInt(episode.getSeasonID()));
			obj.put("episode", episode.getEpisodeID());
			jsonArray.put(obj);
		}

		json.put("episodes", jsonArray);
		return json.toString();
	}

	@Override
	protected String getURL() throws UnsupportedEncodingException{
		return "https://api.trakt.tv/show/episode/unseen/YOUR_TRAKT_API_KEY";
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		new JSONObject(string);
	}

	@Override
	protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
		
	}
}
