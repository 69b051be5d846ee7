/*
 * Asynchronous Retrofit route for the show calendar. KEY, the start date and the day count fill
 * the path, the Authorization header is passed per call, and the days arrive on the callback.
 */
package com.lannefen.retrofit.routes;

import com.lannefen.types.ScheduleDay;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

public interface CalendarRoute {
	String KEY = "YOUR_TRAKT_API_KEY";

	@GET("/calendar/shows.json/" + KEY + "/{date}/{days}")
	void getShowsForDay(@Header("Authorization") String auth, @Path("date") String date, @Path("days") int days, Callback<ArrayList<ScheduleDay>> callback);
}
