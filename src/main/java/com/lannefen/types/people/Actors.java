/*
 * Gson form of one cast member: name, character played and images.
 */
package com.lannefen.types.people;

import com.google.gson.annotations.Expose;
import com.lannefen.types.Images;

public class Actors {
	@Expose
	public String name;
	@Expose
	public String character;
	@Expose
	public Images images;
}
