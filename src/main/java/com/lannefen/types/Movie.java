/*
 * Builds a movie record from a JSON object: the base class reads the shared fields first, then the
 * constructor copies the movie-specific keys and turns the top-watchers entry into a list of
 * TopWatchers, which the getters and setters expose as plain state.
 */
package com.lannefen.types;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Movie extends BaseType{
	
	// properties
	private String tagline;
	/**
	 * These fields are read with optDouble, so released, rtId and tmdbId hold NaN rather than zero
	 * when the key is absent or not numeric.
	 */
	private double released;
	private double rtId;
	private String trailer;
	private ArrayList<TopWatchers> topWatchers;
	private double tmdbId;

	
	// default constructor
	public Movie(){
		
	}
	
	public Movie(JSONObject obj){
		super(obj);
		
		
		tagline = obj.optString("tagline");
		released = obj.optDouble("released");
		rtId = obj.optDouble("rt_id");
		trailer = obj.optString("trailer");
		
		
		// loop thru top watchers
		topWatchers = new ArrayList<TopWatchers>();
		// The key may hold an array or a single object. Array entries that are not objects are
		// skipped, so the list can be shorter than the array, and it stays empty when the key is
		// missing.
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
        	
        		
		
		tmdbId = obj.optDouble("tmdb_id");
		
	}
	

	// getters and setters
	public String getTagline() {
		return tagline;
	}

	public void setTagline(String tagline) {
		this.tagline = tagline;
	}

	public double getReleased() {
		return released;
	}

	public void setReleased(double released) {
		this.released = released;
	}

	public double getRtId() {
		return rtId;
	}

	public void setRtId(double rtId) {
		this.rtId = rtId;
	}

	public String getTrailer() {
		return trailer;
	}

	public void setTrailer(String trailer) {
		this.trailer = trailer;
	}

	public ArrayList<TopWatchers> getTopWatchers() {
		return topWatchers;
	}

	public void setTopWatchers(ArrayList<TopWatchers> topWatchers) {
		this.topWatchers = topWatchers;
	}

	public double getTmdbId() {
		return tmdbId;
	}

	public void setTmdbId(double tmdbId) {
		this.tmdbId = tmdbId;
	}
        

        
            
}
