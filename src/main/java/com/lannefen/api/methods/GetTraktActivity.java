/*
 * Requests the community activity feed for episodes and shows as JSON and turns each event into a
 * Traktivity, which callers read through getFeedItems once the call has run. getURL builds the
 * request path from the type and action lists, parseJSON walks the "activity" array, and getParams
 * adds credentials only for a logged-in user. XML parsing and the request entity are left empty.
 */
package com.lannefen.api.methods;

import com.lannefen.App;
import com.lannefen.Logger;
import com.lannefen.api.APIPostMethodAuth;
import com.lannefen.types.comm.Traktivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Get the community activity feed.
 */
public class GetTraktActivity extends APIPostMethodAuth {

	public static final String TYPES = "episode,show";
	public static final String ACTIONS = "watching,scrobble,checkin,rating,watchlist,shout,review";

	/**
	 * Parsed events are appended here and the list is never cleared, so a second parse on the same
	 * instance adds to the earlier results.
	 */
	private final ArrayList<Traktivity> mItems = new ArrayList<Traktivity>();

	public GetTraktActivity(App app) {
		super(app);
	}

	@Override
	protected String getURL() throws UnsupportedEncodingException {
		// The path segments come in this order: key, the comma-joined TYPES, then ACTIONS, each
		// followed by '/', and then the images query.
		StringBuilder sb = new StringBuilder("https://api.trakt.tv/activity/community.json/");
		sb.append("YOUR_TRAKT_API_KEY").append('/');
		sb.append(TYPES).append('/');
		sb.append(ACTIONS).append('/');
		sb.append("?images=1");
		return sb.toString();
	}

	@Override
	protected void parseXML(XmlPullParser xpp) throws XmlPullParserException,
			IOException {
		// not used
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		JSONObject json = new JSONObject(string);
		JSONArray events = json.getJSONArray("activity");
		for (int i = 0; i < events.length(); i++) {
			// A malformed event is logged and skipped so the rest still load, but a missing
			// "activity" array throws out of parseJSON.
			try {
				Traktivity item = new Traktivity(events.getJSONObject(i));
				mItems.add(item);
			} catch (JSONException e) {
				Logger.l(e, true);
			}
		}
	}

	@Override
	protected void getParams(ArrayList<NameValuePair> params) {
		// Logged-out users send no parameters at all.
		if (mApp.isLoggedIn()) {
			params.add(new BasicNameValuePair("username", getUsername()));
			params.add(new BasicNameValuePair("password", getPassword()));
		}
	}

	@Override
	protected String getEntity() throws JSONException {
		return "";
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Traktivity> getFeedItems() {
		return mItems;
	}
}
