/*
 * One producer entry read through Gson: name, images and whether the producer is executive.
 */
package com.lannefen.types.people;

import com.lannefen.types.Images;
import com.google.gson.annotations.Expose;

public class Producers {
	@Expose
	private boolean executive;
	@Expose
	private Images images;
	@Expose
	private String name;
}
