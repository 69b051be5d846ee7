/*
 * Creates a new trakt account from the username, password and email given to the constructor, not
 * from the stored credentials. getEntity sends those three values as JSON. parseJSON reads the
 * reply's status: "success" in any letter case sets mUserLegit, and any other status clears it and
 * saves the reply's error text for getError.
 */
package com.lannefen.api.methods.user;

import com.lannefen.App;
import com.lannefen.api.APIPostMethodAuth;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SignUp extends APIPostMethodAuth {

	private final String mUsername;
	private final String mPassword;
	private final String mEmail;
	/**
	 * This stays false until parseJSON sees a success status, so reading it before a reply is
	 * parsed gives false.
	 */
	private boolean mUserLegit;
	/**
	 * This is set only on a non-success reply and stays null after a successful one.
	 */
	private String mError;
	
	public SignUp(App app, String username, String password, String email) {
		super(app);
		mUsername = username;
		mPassword = password;
		mEmail = email;
	}
	
	@Override
	protected void getParams(ArrayList<NameValuePair> params) {
	}
	
	@Override
	protected String getEntity() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("username", mUsername);
		json.put("password", mPassword);
		json.put("email", mEmail);
		return json.toString();
	}
	
	@Override
	protected String getURL() throws UnsupportedEncodingException {
		String url = "https://api.trakt.tv/account/create/YOUR_TRAKT_SIGNUP_API_KEY";
		return url;
	}

	@Override
	protected void parseJSON(String string) throws JSONException {
		JSONObject json = new JSONObject(string);
		// A reply without a status key throws JSONException. A failure reply without an error key
		// also throws, after mUserLegit has already been set to false.
		if(json.getString("status").equalsIgnoreCase("success")) {
			mUserLegit = true;
		} else {
			mUserLegit = false;
			mError = json.getString("error");
		}
	}
	
	public boolean isUserLegit() {
		return mUserLegit;
	}
	
	public String getError() {
		return mError;
	}

	@Override
	protected void parseXML(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
	}

}
