/*
 * Posts a watch action for the currently selected episode to the Facebook Graph endpoint,
 * authenticated with the session's access token. The constructor captures the selected series id
 * and episode once, getParams turns them into form fields, and parseJSON only logs the raw reply.
 */
package com.lannefen.api.methods.sync;

import com.lannefen.App;
import com.lannefen.Logger;
import com.lannefen.api.APIPostMethod;
import com.lannefen.managers.SeriesManager;
import com.lannefen.objects.Episode;
import com.facebook.Session;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckInFB extends APIPostMethod {
	private final Session mSession;
	private int mSeriesId;
	private final Episode mEpisode;

	public CheckInFB(App app, Session session) {
		super(app);
		mSession = session;
		// Read at construction, so a selection changed afterwards is not reflected in the request.
		mSeriesId = SeriesManager.getSelectedSeries(app).getSeriesId();
		mEpisode = SeriesManager.getSelectedEpisode(app);
	}

	@Override
	protected void getParams(ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair("access_token", mSession.getAccessToken()));
		
		// Season and episode go through Integer.parseInt, which drops leading zeros: series 812,
		// season "02" and episode "05" give "812|2|5". A non-numeric value throws
		// NumberFormatException.
		String shareString = mSeriesId + "|" + Integer.parseInt(mEpisode.getSeasonID()) + "|" + Integer.parseInt(mEpisode.getEpisodeIDStr());
		params.add(new BasicNameValuePair("movie", "http://tvshare.example/episode.php?series=" + App.encode(shareString)));
	}

	@Override
	protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException { }

	@Override
	protected void parseJSON(String string) throws JSONException {
		Logger.l(string);
	}

	@Override
	protected String getURL() throws UnsupportedEncodingException {
		return "https://graph.facebook.com/me/video.watches";
	}
}
