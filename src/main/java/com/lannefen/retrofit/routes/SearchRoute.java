/*
 * Retrofit routes for finding shows. All three deliver a list of SearchResult to a callback.
 * getRecommended POSTs a RecommendJSON body that Retrofit's converter serialises.
 */
package com.lannefen.retrofit.routes;

import com.lannefen.types.SearchResult;
import com.lannefen.types.retrofit.RecommendJSON;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

public interface SearchRoute {
	String KEY = "YOUR_TRAKT_API_KEY";

	@GET("/shows/trending.json/" + KEY)
	void getTrending(@Header("Authorization") String auth, Callback<ArrayList<SearchResult>> callback);

	@POST("/recommendations/shows/" + KEY)
	void getRecommended(@Header("Authorization") String auth, @Body RecommendJSON body, Callback<ArrayList<SearchResult>> callback);

	/**
	 * Unlike the two routes above, search sends no Authorization header.
	 */
	@GET("/search/shows.json/" + KEY)
	void searchShow(@Query("query") String query, Callback<ArrayList<SearchResult>> callback);
}
