/*
 * Gson form of a director, carrying only the name.
 */
package com.lannefen.types.people;

import com.google.gson.annotations.Expose;

public class Directors {
	@Expose
	public String name;
}
