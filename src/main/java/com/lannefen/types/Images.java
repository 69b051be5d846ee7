/*
 * Holds image URLs for @Expose serialisation. The Series constructor fills poster, fanart and
 * banner and leaves headshot null.
 */
package com.lannefen.types;

import com.google.gson.annotations.Expose;
import com.lannefen.objects.Series;

public class Images {
	@Expose
	public String poster;
	@Expose
	public String fanart;
	@Expose
	public String banner;
	@Expose
	public String headshot;

	public Images(Series series) {
		poster = series.getPosterURL(false);
		fanart = series.getFanartURL(false);
		banner = series.getBannerURL();
	}
}
