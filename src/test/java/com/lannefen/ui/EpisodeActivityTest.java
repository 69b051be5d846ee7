/*
 * Drives the phone and tablet episode screens after a sync has filled the database and an episode
 * has been selected through SeriesManager. It checks the shown title, comments, marking seen,
 * rating, check-in, the calendar, search and IMDb intents, and which menu items each layout
 * offers.
 */
package com.lannefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lannefen.AppTestCase;
import com.lannefen.DBAdapter;
import com.lannefen.R;
import com.lannefen.managers.SeriesManager;
import com.lannefen.services.SeriesUpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class EpisodeActivityTest extends AppTestCase {

	private static final int HARBOR_LIGHTS = 384210;
	/** Harbor Lights S02E03 "Breakwater", not yet seen by ada. */
	private static final int BREAKWATER = 501203;

	/** Fills the older database with ada's shows and selects an episode, as the older lists do. */
	private DBAdapter syncAndSelect(int seriesId, int episodeDbId) throws Exception {
		// The activity intents carry no extras, so the screens depend on the selection set here
		// after the sync.
		logIn("ada", "ada-pass1");
		runService(SeriesUpdateService.class, new Intent());
		DBAdapter db = mApp.getDBAdapter();
		SeriesManager.setSelected(db.getSeries(seriesId), db.getEpisode(episodeDbId));
		return db;
	}

	@Test
	public void theEpisodeScreenShowsMarksRatesChecksInListsCommentsAndHandsOnItsIntents() throws Exception {
		final DBAdapter db = syncAndSelect(HARBOR_LIGHTS, BREAKWATER);
		final EpisodeActivity activity = Robolectric.buildActivity(EpisodeActivity.class,
				new Intent(mApp, EpisodeActivity.class)).setup().get();
		// On the phone layout the episode fragment sits in R.id.root; the tablet uses
		// episode_fragment_container.
		final View episode = activity.getSupportFragmentManager().findFragmentById(R.id.root).getView();
		assertEquals("Breakwater", ((TextView) episode.findViewById(R.id.episodeTitle)).getText().toString());
		assertEquals("Harbor Lights", activity.getTitle().toString());

		// The episode's comment arrives in the comments panel, which its button opens, and its count
		// shows on the episode.
		final ListView comments = (ListView) activity.findViewById(R.id.listView);
		// Comments load asynchronously, and the list's adapter is set only once they arrive.
		waitUntil(() -> comments.getAdapter() != null);
		assertEquals(1, comments.getAdapter().getCount());
		assertEquals("1 comment", ((TextView) episode.findViewById(R.id.comments)).getText().toString());
		button(activity.getWindow().getDecorView(), R.string.comments).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.commentsFragment).getVisibility());

		// Mark seen from the menu: the database and the server record it.
		shadowOf(activity).clickMenuItem(R.id.mark_as_watched);
		// Seen marks use season:episode, so S02E03 is recorded as 2:3.
		waitUntil(() -> mServer.seen("ada", HARBOR_LIGHTS).contains("2:3"));
		waitUntil(() -> db.getEpisode(BREAKWATER).isWatched());

		// Loved: the rating is stored and sent.
		episode.findViewById(R.id.loved).performClick();
		// The loved rating reaches the server as "love" and is stored locally as 1.
		waitUntil(() -> "love".equals(mServer.rating("ada", HARBOR_LIGHTS, 2, 3)));
		assertEquals(1, db.getEpisode(BREAKWATER).getMyRating());

		// Check in: the Facebook session never opens, so nothing is checked in and no progress shows.
		shadowOf(activity).clickMenuItem(R.id.menu_checkin);
		// No progress dialog appears and checkedIn stays 0.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, db.getEpisode(BREAKWATER).getCheckedIn());

		button(activity.getWindow().getDecorView(), R.string.add_to_calendar).performClick();
		Intent calendar = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		// The calendar title and, below, the search query both use the show name plus zero-padded
		// season and episode numbers.
		assertEquals("Harbor Lights S02 E03", calendar.getStringExtra("title"));

		button(activity.getWindow().getDecorView(), R.string.youtube).performClick();
		Intent youtube = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, youtube.getAction());
		assertEquals("Harbor Lights S02 E03", youtube.getStringExtra(SearchManager.QUERY));

		shadowOf(activity).clickMenuItem(R.id.menu_imdb);
		assertEquals("http://www.imdb.com/title/tt7302144", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(activity.isFinishing());
		// The phone screen has no actors panel, so its menu leaves Actors out.
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_actors).isVisible());
	}

	@Test
	public void theTabletEpisodeScreenListsTheActorsOpensIMDbAndAddsToTheCalendar() throws Exception {
		syncAndSelect(HARBOR_LIGHTS, BREAKWATER);
		final EpisodeTabletActivity activity = Robolectric.buildActivity(EpisodeTabletActivity.class,
				new Intent(mApp, EpisodeTabletActivity.class)).setup().get();
		View episode = activity.getSupportFragmentManager().findFragmentById(R.id.episode_fragment_container).getView();
		assertEquals("Breakwater", ((TextView) episode.findViewById(R.id.episodeTitle)).getText().toString());

		// Unlike the phone screen, the tablet menu offers Actors.
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_actors).isVisible());
		shadowOf(activity).clickMenuItem(R.id.menu_actors);
		final ListView actors = (ListView) activity.findViewById(R.id.actors);
		assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.menuRoot)).getVisibility());
		waitUntil(() -> actors.getAdapter() != null && actors.getAdapter().getCount() > 0);
		// getView builds the first row directly, so its click handler can run without laying out
		// the list.
		View first = actors.getAdapter().getView(0, null, actors);
		String name = ((TextView) first.findViewById(R.id.actorName)).getText().toString();
		first.performClick();
		// Spaces in the actor's name become plus signs in the search URL, so a name "A B" gives
		// q=A+B.
		assertEquals("http://www.imdb.com/find?q=" + name.replace(' ', '+'),
				shadowOf(activity).getNextStartedActivity().getDataString());

		shadowOf(activity).clickMenuItem(R.id.menu_imdb);
		assertEquals("http://www.imdb.com/title/tt7302144", shadowOf(activity).getNextStartedActivity().getDataString());

		button(activity.getWindow().getDecorView(), R.string.add_to_calendar).performClick();
		assertEquals("Harbor Lights S02 E03", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
	}
}
