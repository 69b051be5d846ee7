/*
 * Loads a trakt user profile and saves some of its fields into app preferences. The URL names the
 * user given to the constructor, while the body signs in with the stored credentials. parseJSON
 * writes age, full name and avatar through Pref. If any step fails, it checks for an error status
 * and passes the reply's message to the inherited mOnNetworkError listener.
 */
package com.lannefen.api.methods.user;

import com.lannefen.App;
import com.lannefen.Pref;
import com.lannefen.api.APIPostMethodAuth;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Profile extends APIPostMethodAuth {

	/**
	 * This is the profile being requested, which can differ from the stored username sent in the
	 * body.
	 */
	private final String mUsername;
	@SuppressWarnings("unused")
	private final String mPassword;
	private String mError;
	
	public Profile(App app, String username) {
		super(app);
		mUsername = username;
		mPassword = getPassword();
	}
	
	@Override
	protected void getParams(ArrayList<NameValuePair> params) {
	}
	
	@Override
	protected String getEntity() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("username", getUsername());
		json.put("password", getPassword());
		return json.toString();
	}
	
	@Override
	protected String getURL() throws UnsupportedEncodingException {
		String url = "https://api.trakt.tv/user/profile.json/YOUR_TRAKT_API_KEY/" + mUsername;
		return url;
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		JSONObject json = new JSONObject(string);
		try {
			// The writes run in order, so if full_name is missing, the age is already saved before
			// control reaches the catch.
			Pref.setPrefString("trakt_age", json.getString("age"));
			Pref.setPrefString("trakt_full_name", json.getString("full_name"));
			Pref.setPrefString("avatar", json.getString("avatar"));
		} catch (Exception e) {
			if(json.getString("status").equalsIgnoreCase("error")) {
				mOnNetworkError.onServiceError(json.getString("message"));
			}
		}
	}
	
	public String getError() {
		return mError;
	}

	@Override
	protected void parseXML(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
	}

}
