/*
 * Wraps the current Cursor row in an Episode that is flagged as not full.
 */
package com.lannefen.managers;

import android.database.Cursor;

import com.lannefen.objects.Episode;

public class EpisodeBuilder {
	
	public static Episode buildEpisode(Cursor c){
		Episode episode = new Episode(c);
		episode.setIsFull(false);		
		return episode;
	}
}
