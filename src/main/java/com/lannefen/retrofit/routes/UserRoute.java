/*
 * Blocking Retrofit reads of a user's library: watched shows and watchlist, with the username
 * placed after KEY in the path. Both return only once the reply is parsed.
 */
package com.lannefen.retrofit.routes;

import com.lannefen.types.WatchData;
import com.lannefen.types.WatchlistShow;

import java.util.ArrayList;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

public interface UserRoute {
	String KEY = "YOUR_TRAKT_API_KEY";

	@GET("/user/library/shows/watched.json/" + KEY + "/{username}")
	ArrayList<WatchData> getWatchedShows(@Header("Authorization") String auth, @Path("username") String username);

	@GET("/user/watchlist/shows.json/" + KEY + "/{username}")
	ArrayList<WatchlistShow> getWatchlist(@Header("Authorization") String auth, @Path("username") String username);
}
