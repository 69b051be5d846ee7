/*
 * Holds one show-level comment parsed from JSON, with an inner CommentUser for its author and a
 * display form of its insert time.
 */
package com.lannefen.objects;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SeriesComment {
	public final int id;
	public final long timestamp;
	public final String text;
	public final boolean spoiler;
	public final String type;
	public CommentUser user;

	public SeriesComment(JSONObject json) throws JSONException {
		id = json.getInt("id");
		timestamp = json.getLong("inserted");
		text = json.getString("text");
		spoiler = json.getBoolean("spoiler");
		type = json.getString("type");
		// Only the author object is optional. A parse failure leaves user null after printing the
		// stack trace, while the other required keys throw instead.
		try {
			user = new CommentUser(json.getJSONObject("user"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class CommentUser {
		public final String username;
		public final String avatar;
		public final boolean isProtected;

		public CommentUser(JSONObject json) throws JSONException {
			username = json.getString("username");
			avatar = json.getString("avatar");
			isProtected = json.getBoolean("protected");
		}

		public String getAvatar() {
			return avatar;
		}
	}

	public String getTime() {
		Calendar cal = Calendar.getInstance();
		// Seconds times 1000 gives Calendar milliseconds, and the text is "day MonthName, year"
		// with English month names in the default zone.
		cal.setTimeInMillis(timestamp * 1000);
		return cal.get(Calendar.DAY_OF_MONTH)
				+ " "
				+ cal.getDisplayName(Calendar.MONTH, Calendar.LONG,
						Locale.ENGLISH) + ", " + cal.get(Calendar.YEAR);
	}
}
