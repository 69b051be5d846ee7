/*
 * Marks one or more episodes of a series as seen with a single JSON POST. Both constructors leave
 * a list in mEpisodes. getEntity writes the credentials and series identifiers, then one
 * season/episode object per list entry, and parseJSON only checks that the reply is a JSON object.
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

public class MarkSeen extends APIPostMethodAuth {
	private final Series mSeries;
	private final ArrayList<Episode> mEpisodes;

	public MarkSeen(App app, Series series, ArrayList<Episode> episodes) {
		super(app);
		mSeries = series;
		// Keeps the caller's list itself, so changes made to it before the body is built are sent.
		mEpisodes = episodes;
	}
	
	public MarkSeen(App app, Series series, Episode episode) {
		super(app);
		mSeries = series;
		// Wraps the single episode so getEntity handles both cases the same way.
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
		json.put("title", mSeries.getTitle());
		json.put("year", mSeries.getYear());

		JSONArray jsonArray = new JSONArray();

		for(int i = 0; i < mEpisodes.size(); i++) {
			Episode episode = mEpisodes.get(i);
			JSONObject obj = new JSONObject();
			// Season is parsed from its string form, while the episode number is used as
			// getEpisodeID returns it. Season "01" with episode 4 gives {"season":1,"episode":4}.
			obj.put("season", Integer.parseInt(episode.getSeasonID()));
			obj.put("episode", episode.getEpisodeID());
			jsonArray.put(obj);
		}

		// An empty list still sends the key, holding an empty array.
		json.put("episodes", jsonArray);
		return json.toString();
	}

	@Override
	protected String getURL() throws UnsupportedEncodingException{
		return "https://api.trakt.tv/show/episode/seen/YOUR_TRAKT_API_KEY";
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		new JSONObject(string);
	}

	@Override
	protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
		
	}
}
