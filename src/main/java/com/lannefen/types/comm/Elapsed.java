/*
 * Holds two text forms of an elapsed time, read from the JSON keys full and short (stored as
 * shortProperty); a missing key leaves an empty string.
 */
package com.lannefen.types.comm;

import org.json.JSONObject;

public class Elapsed {
	
	private String full;
	private String shortProperty;
	
	public Elapsed(){
		
	}
	
	public Elapsed(JSONObject obj){
		full = obj.optString("full");
		shortProperty = obj.optString("short");
	}

	public String getFull() {
		return full;
	}

	public void setFull(String full) {
		this.full = full;
	}

	public String getShortProperty() {
		return shortProperty;
	}

	public void setShortProperty(String shortProperty) {
		this.shortProperty = shortProperty;
	}
	
}
