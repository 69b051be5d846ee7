/*
 * Runs a free-text series search and turns each JSON result into a Series. The query given at
 * construction is URL-encoded into the request path, and parseJSON fills the list read through
 * getSearchResults.
 */
package com.lannefen.apibase.methods;

import com.lannefen.App;
import com.lannefen.apibase.APIGetMethod;
import com.lannefen.objects.Series;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchSeries extends APIGetMethod{

	private ArrayList<Series> 	mTVSeries = new ArrayList<Series>();

	private final static String XML_TAG_SERIES = "Series";
	private String mSearchQuery;

	public SearchSeries(App main, String searchQuery) {
		super(main);
		mSearchQuery = searchQuery;
	}

	@Override
	protected String getURL() throws UnsupportedEncodingException {
		// URLEncoder form-encodes the query, so "doctor who" becomes "doctor+who"; a null query
		// throws NullPointerException here.
		String query = URLEncoder.encode(mSearchQuery, "UTF-8");    
		String mURL = "http://api.trakt.tv/search/shows.json/YOUR_TRAKT_API_KEY/" + query;
		return mURL;
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		// A non-array response throws JSONException; an empty array yields an empty result list.
		JSONArray array = new JSONArray(string);

		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			Series s = new Series(json, false);
			mTVSeries.add(s);
		}
	}

	@Override
	protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {

	}

	public ArrayList<Series> getSearchResults() {
		return mTVSeries;
	}
}
