/*
 * Builds a TV series record from a JSON object, letting the base class read its shared fields
 * first and then copying the series-specific keys. Text fields come through optString and numeric
 * ones through optDouble, so absent keys leave empty strings or NaN rather than null. The
 * top_episodes and top_watchers keys are turned into lists whether the JSON gives an array or a
 * single object. Everything else is plain state behind getters and setters.
 */
package com.lannefen.types;

import com.lannefen.types.series.TopEpisodes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Series extends BaseType{
	
	// properites
	private String firstAiredIso;
	private String status;
	private String airDayUtc;
	private double firstAired;
	private String country;
	/**
	 * After the JSON constructor this list and topWatchers are never null, but the default
	 * constructor leaves both null until a setter runs.
	 */
	private ArrayList<TopEpisodes> topEpisodes;
	private double tvrageId;
	private ArrayList<TopWatchers> topWatchers;
	private double tvdbId;
	private String airDay;
	private String network;
	private String airTime;
	private String airTimeUtc;
	private double firstAiredUtc;

	// default constructor
	public Series(){
		
	}
	
	public Series(JSONObject obj){
		super(obj);
		
		firstAiredIso = obj.optString("first_aired_iso");
		status = obj.optString("status");
		airDayUtc = obj.optString("air_day_utc");
		firstAired = obj.optDouble("first_aired");
		country = obj.optString("country");
		
		// top episodes
		topEpisodes = new ArrayList<TopEpisodes>();
		// In array form, each element that is a JSON object becomes a TopEpisodes and other
		// elements are dropped, so a three-element array holding one string yields two entries.
		JSONArray arrayTopEpisodes = obj.optJSONArray("top_episodes");
		if (arrayTopEpisodes != null) {
			int topEpisodesLength = arrayTopEpisodes.length();
        
			for (int i=0;i<topEpisodesLength; i++) {
				JSONObject item = arrayTopEpisodes.optJSONObject(i);
				if (item != null) {
					topEpisodes.add(new TopEpisodes(item));
				}
			}
		}  else {
			// The single-object form is tried only when the key is not an array; a missing key or
			// any other value leaves the list empty.
			JSONObject item = obj.optJSONObject("top_episodes");
			if (item != null) {
				topEpisodes.add(new TopEpisodes(item));
			}
		}
		
		tvrageId = obj.optDouble("tvrage_id");
		
		// top watchers
		topWatchers = new ArrayList<TopWatchers>();
		// This uses the same array-or-object handling as top_episodes, producing TopWatchers
		// entries.
		JSONArray arrayTopWatchers = obj.optJSONArray("top_watchers");
		if (arrayTopWatchers != null) {
			int topWatchersLength = arrayTopWatchers.length();
        
			for (int i=0;i<topWatchersLength; i++) {
				JSONObject item = arrayTopWatchers.optJSONObject(i);
				if (item != null) {
					topWatchers.add(new TopWatchers(item));
				}
			}
		}  else {
			JSONObject item = obj.optJSONObject("top_watchers");
			if (item != null) {
				topWatchers.add(new TopWatchers(item));
			}
		}
		tvdbId = obj.optDouble("tvdb_id");
		airDay = obj.optString("air_day");
		network = obj.optString("network");
		airTime = obj.optString("air_time");
		airTimeUtc = obj.optString("air_time_utc");
		// firstAired and firstAiredUtc are kept as numbers, while firstAiredIso holds a string
		// form; nothing here converts between them.
		firstAiredUtc = obj.optDouble("first_aired_utc");
		
	}
	

	// getters and setters
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAirDayUtc() {
		return airDayUtc;
	}

	public void setAirDayUtc(String airDayUtc) {
		this.airDayUtc = airDayUtc;
	}

	public double getFirstAired() {
		return firstAired;
	}

	public void setFirstAired(double firstAired) {
		this.firstAired = firstAired;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public ArrayList<TopEpisodes> getTopEpisodes() {
		return topEpisodes;
	}

	public void setTopEpisodes(ArrayList<TopEpisodes> topEpisodes) {
		this.topEpisodes = topEpisodes;
	}

	public double getTvrageId() {
		return tvrageId;
	}

	public void setTvrageId(double tvrageId) {
		this.tvrageId = tvrageId;
	}

	public ArrayList<TopWatchers> getTopWatchers() {
		return topWatchers;
	}

	public void setTopWatchers(ArrayList<TopWatchers> topWatchers) {
		this.topWatchers = topWatchers;
	}

	public double getTvdbId() {
		return tvdbId;
	}

	public void setTvdbId(double tvdbId) {
		this.tvdbId = tvdbId;
	}

	public String getAirDay() {
		return airDay;
	}

	public void setAirDay(String airDay) {
		this.airDay = airDay;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getAirTime() {
		return airTime;
	}

	public void setAirTime(String airTime) {
		this.airTime = airTime;
	}

	public String getAirTimeUtc() {
		return airTimeUtc;
	}

	public void setAirTimeUtc(String airTimeUtc) {
		this.airTimeUtc = airTimeUtc;
	}

	public double getFirstAiredUtc() {
		return firstAiredUtc;
	}

	public void setFirstAiredUtc(double firstAiredUtc) {
		this.firstAiredUtc = firstAiredUtc;
	}

	public String getFirstAiredIso() {
		return firstAiredIso;
	}

	public void setFirstAiredIso(String firstAiredIso) {
		this.firstAiredIso = firstAiredIso;
	}

	
}
