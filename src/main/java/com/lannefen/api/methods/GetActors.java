/*
 * Fetches the cast of one series as XML and collects an Actor for every Actor start tag. The URL
 * comes from the series id given to the constructor, parseXML fills the list, and getActors
 * returns it; the list stays empty until parsing has run.
 */
package com.lannefen.api.methods;

import com.lannefen.App;
import com.lannefen.api.APIGetMethod;
import com.lannefen.objects.Actor;
import com.lannefen.objects.Series;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetActors extends APIGetMethod {

	private Series mSeries;
	private ArrayList<Actor> mActors;
	
	public GetActors(App app, Series series) {
		super(app);
		// response is parsed as XML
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
		while(XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
			String tag = xpp.getName();
			
			// The event type is checked first, so tag, which is null on events that are not tags,
			// is only compared on start tags.
			if(XmlPullParser.START_TAG == xpp.getEventType() && tag.equals("Actor")) {
				mActors.add(new Actor(xpp));
			}
			
			// Actor receives the parser while it sits on the start tag, and next is then called
			// once per iteration whatever the event was.
			xpp.next();
		}
		
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		
	}


}
