/*
 * Request body for recommendations, built by generateJson from the username and password stored in
 * Pref, with hide_watchlisted always set to true.
 */
package com.lannefen.types.retrofit;

import com.lannefen.Pref;
import com.google.gson.annotations.Expose;

public class RecommendJSON {
	@Expose
	private String username;
	@Expose
	private String password;
	@Expose
	private Boolean hide_watchlisted;

	public static RecommendJSON generateJson() {
		RecommendJSON json = new RecommendJSON();

		json.username = Pref.getUsername();
		json.password = Pref.getPassword();
		json.hide_watchlisted = true;
		
		return json;
	}
}
