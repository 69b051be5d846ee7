/*
 * Retrofit routes for one show. The two summary calls block the calling thread and return a Show.
 * The watchlist and seen calls POST a body and report a TraktResponse to their callback.
 */
package com.lannefen.retrofit.routes;

import com.lannefen.retrofit.TraktResponse;
import com.lannefen.types.Show;
import com.lannefen.types.retrofit.MarkData;
import com.lannefen.types.retrofit.ShowDataJSON;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

public interface ShowRoute {
	String KEY = "YOUR_TRAKT_API_KEY";

	/**
	 * Differs from getShowBasic only by the trailing extended segment.
	 */
	@GET("/show/summary.json/" + KEY + "/{id}/extended")
	Show getShowFull(@Header("Authorization") String auth, @Path("id") Long id);

	@GET("/show/summary.json/" + KEY + "/{id}")
	Show getShowBasic(@Header("Authorization") String auth, @Path("id") Long id);

	/**
	 * Add and remove take the same ShowDataJSON body; only the path differs.
	 */
	@POST("/show/watchlist/" + KEY)
	void addToWatchlist(@Header("Authorization") String auth, @Body ShowDataJSON shows, Callback<TraktResponse> callback);

	@POST("/show/unwatchlist/" + KEY)
	void removeFromWatchlist(@Header("Authorization") String auth, @Body ShowDataJSON shows, Callback<TraktResponse> callback);

	/**
	 * Seen and unseen share the MarkData body in the same way, sent to different paths.
	 */
	@POST("/show/episode/seen/" + KEY)
	void markEpisodeSeen(@Header("Authorization") String auth, @Body MarkData episodes, Callback<TraktResponse> callback);

	@POST("/show/episode/unseen/" + KEY)
	void markEpisodeUnseen(@Header("Authorization") String auth, @Body MarkData episodes, Callback<TraktResponse> callback);
}
