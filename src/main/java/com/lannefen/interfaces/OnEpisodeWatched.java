/*
 * A callback with one method that receives an objects-package Episode.
 */
package com.lannefen.interfaces;

import com.lannefen.objects.Episode;

public interface OnEpisodeWatched {
	public void onEpisodeWatched(Episode episode);
}
