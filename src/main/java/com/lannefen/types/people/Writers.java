/*
 * Gson form of a writer, carrying only the name.
 */
package com.lannefen.types.people;

import com.google.gson.annotations.Expose;

public class Writers {
	@Expose
	public String name;
}
