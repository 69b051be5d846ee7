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

/**
 * Removes shows from the user's watchlist. The list constructor keeps the caller's list itself, so
 * edits made before the body is built are sent.
 */
public class RemoveFromWatchlist extends APIPostMethodAuth {

	private final ArrayList<Series> mShows;
	
	public RemoveFromWatchlist(App app, ArrayList<Series> shows) {
		super(app);
		mShows = shows;
	}
	
	/**
	 * Wraps one show in a new one-element list, matching the list constructor.
	 */
	public RemoveFromWatchlist(App app, Series fullSeries) {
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
			// The year goes out as a number. A null or non-numeric year makes parseInt throw
			// NumberFormatException out of getEntity.
			episodeJson.put("year",Integer.parseInt(series.getYear()));
			jsonArray.put(episodeJson);
		}
		json.put("shows", jsonArray);
		return json.toString();
	}
	
	@Override
	protected String getURL() throws UnsupportedEncodingException {
		String url = "https://api.trakt.tv/show/unwatchlist/YOUR_TRAKT_API_KEY";
		return url;
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		// The parsed object is dropped. This only rejects a reply that is not a JSON object.
		new JSONObject(string);
	}
	
	@Override
	protected void parseXML(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
	}

}
