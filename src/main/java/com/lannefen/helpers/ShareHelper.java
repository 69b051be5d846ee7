/*
 * Builds share text that links to an episode page and hands it to the system share chooser. Each
 * onShare overload builds the text, puts it in a plain-text ACTION_SEND intent and starts a
 * chooser titled with the send_with string. The show link carries only the series id, while the
 * episode links add the season and episode numbers.
 */
package com.lannefen.helpers;

import android.content.Context;
import android.content.Intent;

import com.lannefen.R;
import com.lannefen.types.Show;
import com.lannefen.types.series.Episode;

public class ShareHelper {
	
	/**
	 * Same page as the episode link but without the s and e parameters; the trailing " \nvia
	 * #Lannefen" tag is part of the shared text.
	 */
	private static String getShowURL(Show show){
		String url = "http://tvshare.example/episode.php?series="
				+ show.getId() + " \nvia #Lannefen";
		return url;
	}
	
	/**
	 * Public, so the same link text can be built without sharing it; for example, series 7, season
	 * 2, episode 5 gives "...series=7&s=2&e=5".
	 */
	public static String getEpisodeURL(Show show, Episode episode){
		String url = "http://tvshare.example/episode.php?series="
				+ show.getId() + "&s=" + episode.getSeasonNumber() + "&e="
				+ episode.getEpisodeNumber() + " \nvia #Lannefen";
		return url;
	}

	public static void onShare(Context context, Show series, Episode episode){
		String url = getEpisodeURL(series, episode);
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, url);
		context.startActivity(Intent.createChooser(sendIntent,
				context.getString(R.string.send_with)));
	}
	/**
	 * The older screens' episode: the same link, keyed by the episode's series id.
	 */
	public static void onShare(Context context, com.lannefen.objects.Episode episode) {
		// The season id is parsed as an int, so a non-numeric value throws NumberFormatException
		// before any intent is built, and "03" becomes s=3.
		String url = "http://tvshare.example/episode.php?series="
				+ episode.getSeriesId() + "&s=" + Integer.parseInt(episode.getSeasonID()) + "&e="
				+ episode.getEpisodeID() + " \nvia #Lannefen";

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, url);
		context.startActivity(Intent.createChooser(sendIntent,
				context.getString(R.string.send_with)));
	}
	public static void onShare(Context context, Show series) {
		String url = getShowURL(series);
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, url);
		context.startActivity(Intent.createChooser(sendIntent,
				context.getString(R.string.send_with)));		
	}
}
