/*
 * Fetches the actor list for one series as XML and turns each Actor start tag into an Actor
 * object. The series is fixed at construction, parseXML collects the actors, and getActors returns
 * the list.
 */
package com.lannefen.apibase.methods;

import com.lannefen.App;
import com.lannefen.apibase.APIGetMethod;
import com.lannefen.objects.Actor;
import com.lannefen.objects.Series;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetActors extends APIGetMethod{

	private Series		mSeries;
	private ArrayList<Actor>	mActors;

	public GetActors(App main, Series series) {
		super(main);
		mFormat = 2;
		mSeries = series;
		mActors = new ArrayList<Actor>();
	}

	public ArrayList<Actor> getActors() {
		return mActors;
	}

	@Override
	protected String getURL() throws UnsupportedEncodingException {
		return "http://www.thetvdb.com/api/YOUR_TVDB_API_KEY/series/" + mSeries.getSeriesId() + "/actors.xml";
	}

	@Override
	protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
		// Walks every event until type 1, which XmlPullParser defines as END_DOCUMENT; getName is
		// only compared on START_TAG events, where it is never null, so other events are simply
		// skipped by next().
		while (1 != xpp.getEventType()) {
			String tag = xpp.getName();

			if (XmlPullParser.START_TAG == xpp.getEventType()) {
				if (tag.equals("Actor")) {
					mActors.add(new Actor(xpp)); 
				}
			}
			xpp.next();
		}

	}

	@Override
	protected void parseJSON(String string) throws JSONException {

	}

}
