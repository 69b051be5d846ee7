/*
 * Drives the older SeriesActivity after SeriesUpdateService has stored ada's shows in the
 * DBAdapter store. The main test selects the stored Harbor Lights, opens the screen, and then
 * checks its header, rating, episode ticking, actors, menu and watchlist toggling against both the
 * server and the database. seenInSeason reads a season header's seen count through the list
 * adapter, so the checks can poll it without relying on layout. The second test opens a stored
 * copy that has a blank air time while the server is stopped.
 */
package com.lannefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannefen.AppTestCase;
import com.lannefen.DBAdapter;
import com.lannefen.R;
import com.lannefen.managers.SeriesManager;
import com.lannefen.objects.Series;
import com.lannefen.services.SeriesUpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

public class SeriesActivityTest extends AppTestCase {

	/**
	 * An int, unlike in the other tests, because the DBAdapter lookups here take an int id.
	 */
	private static final int HARBOR_LIGHTS = 384210;

	/** The seen count on a season's header, as the episode list draws it. */
	private static String seenInSeason(ExpandableListView list, int group) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Returns null while the adapter is not yet set or the season has not loaded, which lets
		// waitUntil keep polling.
		if (adapter == null || adapter.getGroupCount() <= group) {
			return null;
		}
		// The header is built fresh from the adapter, so it reflects the current data even if the
		// list has not been relaid out.
		return ((TextView) adapter.getGroupView(group, false, null, list).findViewById(R.id.seenCount)).getText().toString();
	}

	@Test
	public void theShowScreenShowsTheShowRatesItMarksEpisodesListsActorsAndAddsOrRemovesIt() throws Exception {
		logIn("ada", "ada-pass1");
		runService(SeriesUpdateService.class, new Intent());
		final DBAdapter db = mApp.getDBAdapter();
		final Series selected = db.getSeries(HARBOR_LIGHTS);
		// The screen starts from this selected object. Its later replacement with the reloaded
		// copy is what the next wait detects.
		SeriesManager.setSelected(selected, null);
		final SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class,
				new Intent(mApp, SeriesActivity.class)).setup().get();
		// The screen reloads the show from the server and selects the stored copy once done.
		waitUntil(() -> SeriesManager.getSelectedSeries(mApp) != selected);

		assertEquals("Harbor Lights", ((TextView) activity.findViewById(R.id.seriesName)).getText().toString());
		assertEquals("Northwind", ((TextView) activity.findViewById(R.id.network)).getText().toString());

		// Hated: stored and sent to the server.
		activity.findViewById(R.id.hated).performClick();
		waitUntil(() -> "hate".equals(mServer.rating("ada", HARBOR_LIGHTS)));
		// Hated is stored as -1.
		assertEquals(-1, db.getSeries(HARBOR_LIGHTS).getMyRating());

		// Season 2: ada has seen two of its episodes; tick the third, then the whole season.
		final ExpandableListView episodes = (ExpandableListView) activity.findViewById(R.id.listview);
		// Group 1 is season 2, where ada has seen two of the six episodes.
		waitUntil(() -> "2".equals(seenInSeason(episodes, 1)));
		ExpandableListAdapter adapter = episodes.getExpandableListAdapter();
		// Child 2 of group 1 is season 2, episode 3 ("Breakwater"), which the server records as
		// "2:3".
		View breakwater = adapter.getChildView(1, 2, false, null, episodes);
		assertEquals("Breakwater", ((TextView) breakwater.findViewById(R.id.episodeTitle)).getText().toString());
		breakwater.findViewById(R.id.watch_episode).performClick();
		waitUntil(() -> mServer.seen("ada", HARBOR_LIGHTS).contains("2:3"));
		// The header goes from 2 seen to 3.
		waitUntil(() -> "3".equals(seenInSeason(episodes, 1)));

		// The season tick marks all six episodes. The wait uses "2:6", the last of them, and the
		// header count reaching 6.
		adapter.getGroupView(1, false, null, episodes).findViewById(R.id.watch_season).performClick();
		waitUntil(() -> mServer.seen("ada", HARBOR_LIGHTS).contains("2:6"));
		waitUntil(() -> "6".equals(seenInSeason(episodes, 1)));

		final ListView actors = (ListView) activity.findViewById(R.id.actors);
		waitUntil(() -> actors.getAdapter() != null);
		assertEquals("Mara Ellison", ((TextView) actors.getAdapter().getView(0, null, actors)
				.findViewById(R.id.actorName)).getText().toString());

		// Share has nothing to share from this screen and the queue no drawer, so its menu leaves them out.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_share).isVisible());
		assertFalse(menu.findItem(R.id.queue).isVisible());

		shadowOf(activity).clickMenuItem(R.id.remove);
		// The cast boxes the id as a Long, matching the server's watchlist entries; a boxed
		// Integer is never equal to a Long.
		waitUntil(() -> !mServer.watchlist("ada").contains((long) HARBOR_LIGHTS) && !db.isTVShowInDB(HARBOR_LIGHTS));
		shadowOf(activity).clickMenuItem(R.id.add);
		// Re-adding requires the show to be visible in the store, not just present in it.
		waitUntil(() -> mServer.watchlist("ada").contains((long) HARBOR_LIGHTS) && db.isTVShowVisible(HARBOR_LIGHTS));
	}

	@Test
	public void aStoredShowKeepsItsFirstAirDateAndOneWithoutAnAirTimeStillOpens() throws Exception {
		logIn("ada", "ada-pass1");
		runService(SeriesUpdateService.class, new Intent());
		Series stored = mApp.getDBAdapter().getSeries(HARBOR_LIGHTS);
		// The stored copy has a real first air date, not the "unknown" fallback.
		assertNotEquals(mApp.getString(R.string.unknown), stored.getFirstEpisodeAirdate(mApp));

		// A blank air time is the edge case: the screen must still open and show the name.
		stored.setAirTime("");
		SeriesManager.setSelected(stored, null);
		mServer.stop(); // offline, so the screen keeps this copy
		SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class,
				new Intent(mApp, SeriesActivity.class)).setup().get();
		assertEquals("Harbor Lights", ((TextView) activity.findViewById(R.id.seriesName)).getText().toString());
	}
}
