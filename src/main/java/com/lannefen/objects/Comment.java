/*
 * Holds one comment parsed from a JSON object, with its author in an inner user object, and
 * formats its insertion time as a date. If a required comment key is missing the constructor
 * throws, but a bad user object is only printed.
 */
package com.lannefen.objects;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {

	public final int id;
	public final long timestamp;
	public final String text;
	public final boolean spoiler;
	public final String type; //TODO: TYPE SHOULD BE AN ENUM
	/**
	 * This field is not final so it can stay null when the user JSON fails to parse.
	 */
	public CommentUser user;
	
	public Comment(JSONObject json) throws JSONException {
		
		id = json.getInt("id");
		timestamp = json.getLong("inserted");
		text = json.getString("text");
		spoiler = json.getBoolean("spoiler");
		type = json.getString("type");
		
		try {
			user = new CommentUser(json.getJSONObject("user"));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reads inserted as seconds and scales it to milliseconds, then formats it in the default time
	 * zone as day, English month and year, e.g. "5 March, 2014".
	 */
	public String getTime() {
		Calendar cal = Calendar.getInstance();
		long milliseconds = timestamp * 1000;
		cal.setTimeInMillis(milliseconds);
		return cal.get(Calendar.DAY_OF_MONTH) + " " + cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + ", " + cal.get(Calendar.YEAR);
	}
	
	/**
	 * This is an inner non-static class, so each instance holds its Comment, and every key is
	 * required.
	 */
	public class CommentUser {
		public final String username;
		public final String avatar;
		public final boolean isProtected;
		
		public CommentUser(JSONObject infoJson) throws JSONException {
			username = infoJson.getString("username");
			avatar = infoJson.getString("avatar");
			isProtected = infoJson.getBoolean("protected");
		}
		
		public String getAvatar() {
			return avatar;
		}
		
	}
	

}
