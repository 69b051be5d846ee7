/*
 * Caches series and episode lists in static memory in front of the database adapter, and keeps the
 * selected series and episode in Pref so the getters can recover them after memory is cleared.
 * Reads use the cache unless the series has a refresh flag set. Otherwise they load through
 * app.getDBAdapter() and store the result. setRefreshSeries sets that flag and drops the series'
 * cached episode lists, so the next reads reload. The keys for episode lists are strings of the
 * form "<seriesId>?<suffix>".
 */
package com.lannefen.managers;

import com.lannefen.App;
import com.lannefen.Pref;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SeriesManager {
	/**
	 * Weak maps: an entry can be dropped by the garbage collector once its key is no longer
	 * strongly reachable, and the next read then reloads it from the database.
	 */
	private static WeakHashMap<Integer,Series> mShowMap = new WeakHashMap<Integer,Series>();
	private static WeakHashMap<String,ArrayList<Episode>> mEpisodesMap = new WeakHashMap<String,ArrayList<Episode>>();
	/**
	 * Series ids whose cached data must be reloaded; only the presence of a key matters, not its
	 * value.
	 */
	private static HashMap<Integer,Boolean> mShouldRefresh = new HashMap<Integer,Boolean>();
	private static Series sSeries;
	private static Episode sEpisode;
	
	public static void setSelected(Series series, Episode episode) {
		setSelectedSeries(series);
		setSelectedEpisode(episode);
	}
	
	public static void setSelectedEpisode(Episode episode){
		sEpisode = episode;
		// A null episode stores -1, which getSelectedEpisode treats as "no stored selection".
		int episodeDbId = episode != null ? episode.getEpisodeDbId() : -1;
		Pref.setPrefInt("lastEpisodeId", episodeDbId);
	}
	
	public static Episode getSelectedEpisode(App app){
		Episode episode = sEpisode;
		int episodeId = Pref.getPrefInt("lastEpisodeId");
		// A loaded episode is not written back to sEpisode, so each call without an in-memory
		// selection queries the database again.
		if(episode == null && episodeId != -1)
			episode = app.getDBAdapter().getEpisode(episodeId);
		return episode;
	}
	
	private static void setSelectedSeries(Series series){
		// A null series is ignored, which keeps the previous selection both in memory and in Pref.
		if(series != null){
			sSeries = series;
			Pref.setPrefInt("seriesId", series.getSeriesId());
		}
	}
	
	public static Series getSelectedSeries(App app){
		Series series = sSeries;
		if(series == null){
			int prefInt = Pref.getPrefInt("seriesId");
			// Falls back to the stored id through getSeries, which throws if no series is found.
			series = getSeries(app, prefInt);
		}
		return series;
	}

	public static Series getSeries(App app, int seriesId){
		Series retVal;
		// A cache hit needs the id to be present and not flagged. On a miss, the series is
		// reloaded, its flag is cleared, and the result is cached.
		if(mShowMap.containsKey(seriesId) && !mShouldRefresh.containsKey(seriesId))
			retVal = mShowMap.get(seriesId);
		else{
			retVal = app.getDBAdapter().getSeries(seriesId);
			mShouldRefresh.remove(seriesId);
			mShowMap.put(seriesId, retVal);
		}
		
		// Runs on both paths, so a null series from either the cache or the database ends in an
		// exception.
		handleErrors(app, seriesId, retVal);
		return retVal;
	}
	
	/**
	 * Collects the id, the getAllEpisodes result and a second database read into JSON for the
	 * exception message; a JSONException is only printed, and the throw still happens.
	 */
	private static void handleErrors(App app, int seriesId, Series retVal) {
		if(retVal == null){
			JSONObject data = new JSONObject();
			try {
				data.put("seriesId", seriesId);
				data.put("total episodes", app.getDBAdapter().getAllEpisodes(seriesId, true));
				data.put("series from manager", String.valueOf(retVal));
				data.put("series from db", String.valueOf(app.getDBAdapter().getSeries(seriesId)));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			throw new RuntimeException("Series in MainAdapter is null for " + data.toString());
		}
	}

	public static void setRefreshSeries(int seriesId) {
		mShouldRefresh.put(seriesId, true);
		// Removes each cached list whose key starts with the id plus "?". For example, 12 clears
		// "12?S=1" and "12?unaired" but not "123?S=1". Removal goes through the iterator so the
		// key set can change during the loop.
		for (Iterator<String> it = mEpisodesMap.keySet().iterator(); it.hasNext();)
			if (it.next().startsWith(seriesId + "?"))
				it.remove();
	}
	
	public static ArrayList<Episode> getSeason(App app, int seriesId, String season) {
		// For example, series 12 and season "2" give the key "12?S=2".
		String key = seriesId+"?S="+season;
		ArrayList<Episode> retVal;
		if(mEpisodesMap.containsKey(key) && !mShouldRefresh.containsKey(seriesId))
			retVal = mEpisodesMap.get(key);
		else{
			retVal = app.getDBAdapter().getSeason(seriesId, season);
			mShouldRefresh.remove(key);
			mEpisodesMap.put(key, retVal);
		}
		return retVal;
	}
	
	/**
	 * Gets list of all episodes of a series that have been aired but unwatched
	 * @param app Application context
	 * @param seriesId Series ID
	 * @return List of unwatched aired episodes of a series
	 */
	public static ArrayList<Episode> getUnwatchedAiredEpisodes(App app, int seriesId){
		String key = seriesId+"?unwatchedAired";
		ArrayList<Episode> retVal;
		if(mEpisodesMap.containsKey(key) && !mShouldRefresh.containsKey(seriesId))
			retVal = mEpisodesMap.get(key);
		else{
			retVal = app.getDBAdapter().getUnwatchedAiredEpisodes(seriesId);
			mShouldRefresh.remove(key);
			mEpisodesMap.put(key, retVal);
		}
		return retVal;
	}
	/**
	 * Same cache-or-reload pattern as getSeason, keyed by the "?unaired" suffix.
	 */
	public static ArrayList<Episode> getUnairedEpisodes(App app, int seriesId) {
		String key = seriesId + "?unaired";
		ArrayList<Episode> retVal;
		if (mEpisodesMap.containsKey(key) && !mShouldRefresh.containsKey(seriesId))
			retVal = mEpisodesMap.get(key);
		else {
			retVal = app.getDBAdapter().getUnairedEpisodes(seriesId);
			mShouldRefresh.remove(key);
			mEpisodesMap.put(key, retVal);
		}
		return retVal;
	}

}
