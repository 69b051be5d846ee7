/*
 * Blocking Retrofit lookup of one item, with the IMDb id sent as the i query parameter.
 */
package com.lannefen.retrofit.routes;

import com.lannefen.types.IMDbItem;

import retrofit.http.GET;
import retrofit.http.Query;

public interface IMDbRoute {
	@GET("/")
	IMDbItem GetIMDbData(@Query("i") String imdbId);
}
