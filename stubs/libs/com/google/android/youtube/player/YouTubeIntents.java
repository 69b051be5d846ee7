// Stand-in for the YouTube Android Player API's YouTubeIntents: only the search intent, which asks
// the YouTube app to search for the text. Without that app, starting it throws
// ActivityNotFoundException, which the callers catch.
package com.google.android.youtube.player;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;

public final class YouTubeIntents {
	private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

	private YouTubeIntents() {
	}

	public static Intent createSearchIntent(Context context, String query) {
		return new Intent(Intent.ACTION_SEARCH)
				.setPackage(YOUTUBE_PACKAGE)
				.putExtra(SearchManager.QUERY, query);
	}
}
