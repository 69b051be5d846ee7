/*
 * Posts a watch action for the selected episode to the Graph API using a logged-in Session. The
 * series id and episode are read from App once at construction, getParams turns them into form
 * fields, and parseJSON only logs the reply.
 */
package com.lannefen.apibase.methods.sync;

import com.lannefen.App;
import com.lannefen.Logger;
import com.lannefen.apibase.APIPostMethod;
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
	private final Episode mEpisode;
	private int mSeriesId;

	public CheckInFB(App main, Session session) {
		super(main);
		mSession = session;
		// Captured now, so selecting another series or episode after construction does not change
		// what is posted.
		mSeriesId = main.getSelectedSeries().getSeriesId();
		mEpisode = main.getSelectedEpisode();
	}

	@Override
	protected void getParams(ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair("access_token", mSession.getAccessToken()));
		// Joins series, season and episode with "|": series 123, season "02", episode "07" gives
		// "123|2|7"; a non-numeric id throws NumberFormatException.
		final String s = mSeriesId + "|" +  Integer.parseInt(mEpisode.getSeasonID()) + "|" +  Integer.parseInt(mEpisode.getEpisodeIDStr());
        params.add(new BasicNameValuePair("movie", "http://tvapp.example/episode.php?i=" + App.encode(s)));
	}

	@Override
	protected String getURL() throws UnsupportedEncodingException {
        return "https://graph.facebook.com/me/video.watches";
    }

	@Override
	protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
		
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
        Logger.l(string);
	}

}
