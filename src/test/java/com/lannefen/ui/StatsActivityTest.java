/*
 * Logs ada in and runs the watchlist sync, then the show-data sync, so the local store holds her
 * three shows. It then opens the main screen, taps the stats button and reads the four counts off
 * the stats screen.
 */
package com.lannefen.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lannefen.AppTestCase;
import com.lannefen.R;
import com.lannefen.services.SeriesUpdateService;
import com.lannefen.services.WatchlistUpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StatsActivityTest extends AppTestCase {

	/**
	 * Reads the text of a view on the stats screen by its id.
	 */
	private static String text(StatsActivity stats, int id) {
		return ((TextView) stats.findViewById(id)).getText().toString();
	}

	@Test
	public void theWatchlistHeadersStatsButtonShowsTheCountsOfTheSyncedShows() throws Exception {
		// ada's watchlist: Harbor Lights (12 episodes, 9 aired, 8 seen), Saltmarsh Station (10, 7 aired
		// before today, 6 seen) and The Copper Ledger (9, 5 aired, 3 seen; season 2 starts in 10 days).
		logIn("ada", "ada-pass1");
		runService(WatchlistUpdateService.class, new Intent()); // the first sync clears the old store
		runService(SeriesUpdateService.class, new Intent());

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen fills in after it opens, so the test waits until the button exists and
		// is shown before clicking it.
		waitUntil(() -> main.findViewById(R.id.btn_more) != null && main.findViewById(R.id.btn_more).isShown());
		main.findViewById(R.id.btn_more).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(StatsActivity.class.getName(), next.getComponent().getClassName());
		StatsActivity stats = Robolectric.buildActivity(StatsActivity.class, next).setup().get();

		assertEquals("3", text(stats, R.id.no_of_shows));
		// 31 is every stored episode of the three shows: 12 + 10 + 9.
		assertEquals("31", text(stats, R.id.no_of_episodes));
		// Only aired, unseen episodes count: (9 − 8) + (7 − 6) + (5 − 3) = 4, and unaired ones
		// stay out.
		assertEquals("4", text(stats, R.id.no_of_episodes_unwatched));
		// Only The Copper Ledger's coming season 2 counts as a premiere.
		assertEquals("1", text(stats, R.id.no_of_premieres));
	}
}
