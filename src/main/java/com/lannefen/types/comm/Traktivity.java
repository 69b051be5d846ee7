/*
 * Represents one activity-feed entry parsed from a JSON object, combining scalar fields with
 * nested objects built from the show, when, elapsed, episode and user keys. The show is parsed
 * before the episode because the Episode constructor receives it. Beyond getters and setters, two
 * lookups map the action string case-insensitively to a display verb and to a drawable resource.
 * Both lookups are keyed on the same seven action names.
 */
package com.lannefen.types.comm;

import com.lannefen.R;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;

import org.json.JSONException;
import org.json.JSONObject;

public class Traktivity {

	/**
	 * rating is kept as text while ratingAdvanced is numeric; useRatingAdvanced is read alongside
	 * them, but nothing in this class chooses between them.
	 */
	private String rating;
	private double id;
	private double ratingAdvanced;
	private double timestamp;
	private Series show;
	private com.lannefen.types.comm.When when;
	private String action;
	private String type;
	private Elapsed elapsed;
	private Episode episode;
	private boolean useRatingAdvanced;
	private User user;

	public Traktivity() {

	}

	public Traktivity(JSONObject obj) throws JSONException {
		rating = obj.optString("rating");
		id = obj.optDouble("id");
		ratingAdvanced = obj.optDouble("rating_advanced");
		timestamp = obj.optDouble("timestamp");
		// Nested values come from optJSONObject, which yields null when a key is missing or not an
		// object, and each constructor here receives that value as is.
		show = new Series(obj.optJSONObject("show"), false);
		when = new com.lannefen.types.comm.When(obj.optJSONObject("when"));
		action = obj.optString("action");
		type = obj.optString("type");
		elapsed = new Elapsed(obj.optJSONObject("elapsed"));
		episode = new Episode(show, obj.optJSONObject("episode"));

		// optBoolean yields false when the key is missing.
		useRatingAdvanced = obj.optBoolean("use_rating_advanced");
		user = new User(obj.optJSONObject("user"));

	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public double getId() {
		return id;
	}

	public void setId(double id) {
		this.id = id;
	}

	public double getRatingAdvanced() {
		return ratingAdvanced;
	}

	public void setRatingAdvanced(double ratingAdvanced) {
		this.ratingAdvanced = ratingAdvanced;
	}

	public double getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(double timestamp) {
		this.timestamp = timestamp;
	}

	public Series getShow() {
		return show;
	}

	public void setShow(Series show) {
		this.show = show;
	}

	public com.lannefen.types.comm.When getWhen() {
		return when;
	}

	public void setWhen(com.lannefen.types.comm.When when) {
		this.when = when;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Elapsed getElapsed() {
		return elapsed;
	}

	public void setElapsed(Elapsed elapsed) {
		this.elapsed = elapsed;
	}

	public Episode getEpisode() {
		return episode;
	}

	public void setEpisode(Episode episode) {
		this.episode = episode;
	}

	public boolean getUseRatingAdvanced() {
		return useRatingAdvanced;
	}

	public void setUseRatingAdvanced(boolean useRatingAdvanced) {
		this.useRatingAdvanced = useRatingAdvanced;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
	public String getActivityText() {
		// The result starts empty, so an action outside the listed names returns an empty string.
		// Both watching and scrobble map to watched.
		String retVal = "";
		// After the JSON constructor, getAction is never null, because optString yields an empty
		// string for a missing key.
		if (this.getAction().equalsIgnoreCase("watching")) {
			retVal += "watched";
        } else if (this.getAction().equalsIgnoreCase("scrobble")) {
        	retVal += "watched";
        } else if (this.getAction().equalsIgnoreCase("checkin")) {
            retVal += "checked-in";
        } else if (this.getAction().equalsIgnoreCase("rating")) {
            retVal += "rated";
        } else if (this.getAction().equalsIgnoreCase("watchlist")) {
            retVal += "added";
        } else if (this.getAction().equalsIgnoreCase("shout")) {
            retVal += "shouted";
        } else if (this.getAction().equalsIgnoreCase("review")) {
            retVal += "reviewed";
        }
		return retVal;
	}
	
	public int getActivityIcon() {
		// The result stays 0, which is never a valid resource id, when the action matches none of
		// the names. Shout and review share the comments icon, and watching and scrobble share the
		// eye icon.
		int retVal = 0;
		if (this.getAction().equalsIgnoreCase("watching")) {
			retVal = R.drawable.ic_action_eye;
        } else if (this.getAction().equalsIgnoreCase("scrobble")) {
        	retVal = R.drawable.ic_action_eye;
        } else if (this.getAction().equalsIgnoreCase("checkin")) {
            retVal = R.drawable.ic_action_checkin_color;
        } else if (this.getAction().equalsIgnoreCase("rating")) {
            retVal = R.drawable.ic_action_star_yellow;
        } else if (this.getAction().equalsIgnoreCase("watchlist")) {
            retVal = R.drawable.ic_action_tv_add;
        } else if (this.getAction().equalsIgnoreCase("shout")) {
            retVal = R.drawable.ic_action_comments;
        } else if (this.getAction().equalsIgnoreCase("review")) {
            retVal = R.drawable.ic_action_comments;
        }
		return retVal;
	}
}
