/*
 * Runs the main screen's end-to-end scenarios against the test server, logged in as ada. Most
 * tests share one order: log in, sync through WatchlistUpdateService, build MainActivity, then
 * poll with waitUntil until the fragments' static sThis pages show the expected cards. The helpers
 * read those pages. items gives the grid's inner adapter, card finds a laid-out card by its title,
 * and text reads one TextView. Tests that skip the sync use saveToLocalWatchlistOnly to put a show
 * on the device alone, so they can check how cards behave without stored watch data.
 */
package com.lannefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.lannefen.AppTestCase;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.managers.plexus.database.EpisodeDataSource;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;
import com.lannefen.objects.Series;
import com.lannefen.services.WatchlistUpdateService;
import com.lannefen.types.Show;
import com.lannefen.types.WatchlistShow;
import com.lannefen.ui.fragments.cards.RecentCardsFragment;
import com.lannefen.ui.fragments.cards.UpcomingCardsFragment;
import com.lannefen.ui.fragments.cards.WatchlistFragment;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class MainScreenTest extends AppTestCase {

	/**
	 * Show ids, used as keys both for the local store and for the server's watchlist and seen
	 * lists.
	 */
	private static final long HARBOR_LIGHTS = 384210, COPPER_LEDGER = 391077, SALTMARSH = 402556, FERNHOLLOW = 407345;

	/** Logs ada in, syncs once and opens the main screen with the watchlist loaded. */
	private MainActivity openSynced() throws Exception {
		// Clearing the first-run flag before the sync lets it run the normal pull, unlike the
		// server-down test, which leaves the flag at its default.
		logIn("ada", "ada-pass1");
		Pref.setPrefBoolean(WatchlistUpdateService.PREF_FIRST_PLEXUS_RUN, false);
		runService(WatchlistUpdateService.class, new Intent());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The sync runs on its own, so this polls until the watchlist fragment exists and its
		// adapter holds ada's three shows.
		waitUntil(() -> WatchlistFragment.sThis != null && items(WatchlistFragment.sThis.getView()).getCount() == 3);
		return main;
	}

	private static ListAdapter items(View page) {
		// The grid's adapter is a WrapperListAdapter, and unwrapping it makes getCount and getItem
		// refer to the shows themselves.
		return ((WrapperListAdapter) ((AdapterView<?>) page.findViewById(R.id.gridView)).getAdapter()).getWrappedAdapter();
	}

	/** The laid-out card of the grid on this page whose R.id.seriesName reads the title. */
	private static View card(View page, String title) {
		// Only children that have been laid out are searched, so this returns null until the card
		// is drawn; callers therefore call it inside waitUntil.
		ViewGroup grid = (ViewGroup) page.findViewById(R.id.gridView);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.seriesName);
			// contentEquals compares the CharSequence directly, so a styled or spanned title still
			// matches.
			if (name != null && title.contentEquals(name.getText())) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	/** Fetches the show and puts it on the local watchlist, as the sync does before it pulls the watched data. */
	private void saveToLocalWatchlistOnly(long id) throws Exception {
		// A one-element array lets the callback lambda store the loaded show, and waitUntil polls
		// until it has been set.
		final Show[] show = new Show[1];
		PlexusManager.getInstance(mApp).getShowAsync(id, (PlexusCallback<Show>) loaded -> show[0] = loaded, true);
		waitUntil(() -> show[0] != null);
		// The show is saved locally only, so the server's watchlist lacks it until a sync uploads
		// it.
		PlexusManager.getInstance(mApp).saveToWatchlist(WatchlistShow.generateWatchlistShow(show[0]));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void syncRunsAtTheStartAndFromTheRefreshButtonPullsTheAccountAndUploadsTheWatchlist() throws Exception {
		logIn("ada", "ada-pass1");
		Pref.setPrefBoolean(WatchlistUpdateService.PREF_FIRST_PLEXUS_RUN, false);
		saveToLocalWatchlistOnly(FERNHOLLOW);

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Child 0 of the refresh action view is the button. It is hidden while a sync runs and
		// shown again when the sync ends.
		final RefreshActionItem refresh = (RefreshActionItem) shadowOf(main).getOptionsMenu().findItem(R.id.refresh_button).getActionView();
		// Building the screen starts the sync by itself, and the hidden button confirms that the
		// sync is under way.
		assertTrue(startedServices().contains(WatchlistUpdateService.class.getName()));
		assertFalse(refresh.getChildAt(0).isShown());

		runService(WatchlistUpdateService.class, new Intent());
		PlexusManager plexus = PlexusManager.getInstance(mApp);
		// The set holds the three shows pulled from ada's account plus FERNHOLLOW, which existed
		// only on the device before the sync.
		assertEquals(new HashSet<Long>(Arrays.asList(HARBOR_LIGHTS, SALTMARSH, COPPER_LEDGER, FERNHOLLOW)),
				new HashSet<Long>(plexus.getWatchlistItems()));
		assertEquals("Harbor Lights", plexus.getShowFromDisk(HARBOR_LIGHTS).getTitle());
		// One unwatched Harbor Lights episode: S02 E03, which the watchlist card shows as next.
		assertEquals(1, plexus.getWatchDataFromDisk(HARBOR_LIGHTS).getUnwatchedCountTotal(plexus.getShowFromDisk(HARBOR_LIGHTS)));
		// The button comes back once the sync is done, and FERNHOLLOW then appears on the server's
		// watchlist, showing that the sync uploads local additions.
		waitUntil(() -> refresh.getChildAt(0).isShown() && mServer.watchlist("ada").contains(FERNHOLLOW));

		// A click on the refresh button starts the service again and hides the button once more.
		refresh.getChildAt(0).performClick();
		assertTrue(startedServices().contains(WatchlistUpdateService.class.getName()));
		assertFalse(refresh.getChildAt(0).isShown());
	}

	@Test
	public void whatASyncPullsReachesEveryTabAndTheDrawer() throws Exception {
		logIn("ada", "ada-pass1");
		Pref.setPrefBoolean(WatchlistUpdateService.PREF_FIRST_PLEXUS_RUN, false);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Here the sync runs after the screen is built, so the tabs must pick up data that arrives
		// while they are already showing.
		runService(WatchlistUpdateService.class, new Intent());
		final View upcoming = UpcomingCardsFragment.sThis.getView();
		final View page = WatchlistFragment.sThis.getView();
		waitUntil(() -> card(upcoming, "Harbor Lights") != null && card(page, "Harbor Lights") != null
				&& "S02 E03".equals(text(card(page, "Harbor Lights"), R.id.episodeIndex)));

		// another client marks 2x03 seen
		HttpURLConnection post = (HttpURLConnection) new URL(mServer.getUrl() + "/show/episode/seen/key").openConnection();
		// HttpURLConnection only hands out an output stream when doOutput is set, so this must
		// come before getOutputStream.
		post.setDoOutput(true);
		// The app's own credentials make the server record the change on ada's account.
		post.setRequestProperty("Authorization", mApp.getBasicAuth());
		post.getOutputStream().write(("{\"tvdb_id\":" + HARBOR_LIGHTS + ",\"episodes\":[{\"season\":2,\"episode\":3}]}").getBytes("UTF-8"));
		// Reading the response code sends the request and waits for it to finish before the next
		// sync starts.
		assertEquals(200, post.getResponseCode());
		runService(WatchlistUpdateService.class, new Intent());
		// With 2x03 seen, the card switches to watchedAll and the drawer's unwatched total drops
		// from 5 (see the drawer test) to 4.
		waitUntil(() -> card(page, "Harbor Lights").findViewById(R.id.watchedAll).isShown()
				&& "4".equals(text(main.findViewById(android.R.id.content), R.id.unwatched)));
	}

	@Test
	public void theWatchlistTabShowsACardPerShowWithItsNextEpisodeAndTrendingShowsNotInTheWatchlist() throws Exception {
		openSynced();
		final View page = WatchlistFragment.sThis.getView();
		// The title check waits for the watch data to bind, since the card is drawn before its
		// next episode is known.
		waitUntil(() -> card(page, "Harbor Lights") != null && "Breakwater".equals(text(card(page, "Harbor Lights"), R.id.episodeTitle)));
		View harbor = card(page, "Harbor Lights");
		assertEquals("S02 E03", text(harbor, R.id.episodeIndex));
		assertEquals("1", text(harbor, R.id.unwatchedCount));
		// Harbor Lights comes first because the default sort is alphabetical: Harbor Lights, then
		// Saltmarsh Station, then The Copper Ledger.
		assertEquals("Harbor Lights", ((WatchlistShow) items(page).getItem(0)).getTitle());
		final ViewPager trending = (ViewPager) page.findViewById(R.id.galleryViewPager);
		waitUntil(() -> trending.getAdapter() != null);
		// ada's watchlist holds three of the six trending shows
		assertEquals(3, trending.getAdapter().getCount());
	}

	@Test
	public void aCardWhoseWatchDataIsNotStoredYetTakesItFromTraktsWatchedList() throws Exception {
		logIn("ada", "ada-pass1");
		// No sync runs, so no watch data is stored. The card still reaches S02 E03, the same next
		// episode the synced tests see, by taking it from the server's watched list.
		saveToLocalWatchlistOnly(HARBOR_LIGHTS);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> WatchlistFragment.sThis != null && card(WatchlistFragment.sThis.getView(), "Harbor Lights") != null);
		final View harbor = card(WatchlistFragment.sThis.getView(), "Harbor Lights");
		// episodeClickable is shown only once the card has bound an episode.
		waitUntil(() -> harbor.findViewById(R.id.episodeClickable).isShown());
		assertEquals("S02 E03", text(harbor, R.id.episodeIndex));
	}

	@Test
	public void withTheServerDownACardFallsBackToEmptyWatchDataAndTheFirstSyncKeepsTheOldDatabase() throws Exception {
		logIn("ada", "ada-pass1");
		saveToLocalWatchlistOnly(HARBOR_LIGHTS);
		// This adds the same id as COPPER_LEDGER through the older Series path, so that show sits
		// in the old DBAdapter store.
		mApp.addToWatchlist(new Series(391077), null);
		waitUntil(() -> mApp.getDBAdapter().isTVShowInDB(391077));
		// From here every request to the server fails.
		mServer.stop();

		Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> WatchlistFragment.sThis != null && card(WatchlistFragment.sThis.getView(), "Harbor Lights") != null);
		final View harbor = card(WatchlistFragment.sThis.getView(), "Harbor Lights");
		waitUntil(() -> harbor.findViewById(R.id.episodeClickable).isShown());
		// With no watch data from the server, nothing counts as seen, so the next episode is the
		// very first one.
		assertEquals("S01 E01", text(harbor, R.id.episodeIndex));

		runService(WatchlistUpdateService.class, new Intent());
		// The first-run flag was never cleared in this test. It still reads true after the failed
		// sync, so the next sync will try the first run again.
		assertTrue(Pref.getPrefBoolean(WatchlistUpdateService.PREF_FIRST_PLEXUS_RUN, true));
		// The show in the old store survives the failed first run.
		assertTrue(mApp.getDBAdapter().isTVShowInDB(391077));
	}

	@Test
	public void typingInTheActionBarSearchBoxFiltersTheWatchlist() throws Exception {
		MainActivity main = openSynced();
		// The search menu item puts the search box into the action bar's custom view.
		shadowOf(main).clickMenuItem(R.id.search);
		EditText box = (EditText) main.getActionBar().getCustomView().findViewById(R.id.editText_searchBar);
		final ListAdapter items = items(WatchlistFragment.sThis.getView());

		// The filter ignores case, so "SALT" matches "Saltmarsh Station" only.
		box.setText("SALT");
		waitUntil(() -> items.getCount() == 1);
		assertEquals("Saltmarsh Station", ((WatchlistShow) items.getItem(0)).getTitle());
		// An empty query brings all three shows back.
		box.setText("");
		waitUntil(() -> items.getCount() == 3);
	}

	@Test
	public void leavingTheScreenWhileTheWatchlistStillLoadsDropsTheLoad() throws Exception {
		logIn("ada", "ada-pass1");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> WatchlistFragment.sThis != null && WatchlistFragment.sThis.getView() != null);
		// Opening the search box and idling the looper lets the box's text listener attach before
		// the text is set.
		shadowOf(screen.get()).clickMenuItem(R.id.search);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) screen.get().getActionBar().getCustomView().findViewById(R.id.editText_searchBar)).setText("SALT");
		// This spins while the main looper has nothing queued, so it exits as soon as the filtered
		// result is posted to the UI thread and before that message runs.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(5); // until the filtered list is handed to the screen
		}
		// The screen is torn down while the result is still queued. The idle afterwards delivers
		// the result to the destroyed screen, and the test passes if nothing throws there.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theUpcomingTabShowsComingEpisodesOfWatchlistShowsAndThePremieres() throws Exception {
		openSynced();
		final View page = UpcomingCardsFragment.sThis.getView();
		final ViewPager premieres = (ViewPager) page.findViewById(R.id.galleryViewPager);
		waitUntil(() -> card(page, "Harbor Lights") != null && premieres.getAdapter() != null && premieres.getChildCount() > 0);
		// the unaired episodes of Harbor Lights (3), The Copper Ledger (4) and Saltmarsh Station (2), soonest first
		assertEquals(9, items(page).getCount());
		// S02 E04 is the first unaired Harbor Lights episode, following S02 E03, the last one
		// aired.
		assertEquals("S02 E04", text(card(page, "Harbor Lights"), R.id.episodeIndex));
		assertEquals(1, premieres.getAdapter().getCount());
		// The premieres pager holds The Copper Ledger alone; the calendar test shows its new
		// season airing within weeks.
		assertEquals("The Copper Ledger", text(premieres.getChildAt(0), R.id.title));

		// a refresh while the last load waits for the UI thread, with the next load held in open()
		UpcomingCardsFragment.sThis.initData(true);
		Thread.sleep(500);
		// The second refresh starts and the main looper drains while this thread holds the
		// EpisodeDataSource class lock; the list must still end at the nine episodes.
		synchronized (EpisodeDataSource.class) {
			UpcomingCardsFragment.sThis.initData(true);
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitUntil(() -> items(page).getCount() == 9);
	}

	@Test
	public void theRecentTabShowsAiredEpisodesAndTheShowsWithUnwatchedEpisodes() throws Exception {
		openSynced();
		final View page = RecentCardsFragment.sThis.getView();
		final ViewPager unwatched = (ViewPager) page.findViewById(R.id.galleryViewPager);
		// The unwatched pager loads on its own, so its adapter is awaited together with the card.
		waitUntil(() -> card(page, "Saltmarsh Station") != null && unwatched.getAdapter() != null);
		// the episodes of the last 90 days, newest first: Saltmarsh Station's aired today
		assertEquals(6, items(page).getCount());
		// "Drift" is the Saltmarsh Station episode that aired today, the newest entry in the list.
		assertEquals("Drift", text(card(page, "Saltmarsh Station"), R.id.episodeTitle));
		// Three shows with unwatched episodes feed this pager.
		assertEquals(3, unwatched.getAdapter().getCount());
	}

	@Test
	public void theDrawerShowsTheProfileAndCountsJumpsToTabsAndSortsOnlyForPremium() throws Exception {
		final MainActivity main = openSynced();
		// The avatar pref is set to the server's image path once the profile has loaded.
		waitUntil(() -> (mServer.getUrl() + "/images/avatars/ada.jpg").equals(Pref.getPrefString("avatar")));
		assertEquals("ada", text(main.findViewById(android.R.id.content), R.id.username));
		assertEquals("3", text(main.findViewById(android.R.id.content), R.id.series_count));
		// The unwatched total fills in after the watch data is counted, so it is polled for,
		// unlike the series count just above.
		waitUntil(() -> "5".equals(text(main.findViewById(android.R.id.content), R.id.unwatched)));
		main.findViewById(R.id.recent).performClick();
		// The recent entry selects tab index 2.
		assertEquals(2, main.getViewPager().getCurrentItem());
		View sort = main.findViewById(R.id.sortWatchlist);
		View startPage = main.findViewById(R.id.defaultPage);
		// Without premium, the sort entry only shows the premium toast and leaves the sort at
		// alphabetical.
		sort.performClick();
		assertEquals(main.getString(R.string.premium_pack_feature), ShadowToast.getTextOfLatestToast());
		assertEquals(Pref.SORT_WATCHLIST_ALPHA, Pref.getSortWatchlist());

		// Once the tread_lightly pref is true, the same clicks take effect.
		Pref.setPrefBoolean("tread_lightly", true);
		sort.performClick();
		// The sort entry moves from alphabetical to unwatched-first and updates its label.
		assertEquals(main.getString(R.string.unwatched_first), text(sort, R.id.text));
		startPage.performClick();
		// The start-page entry moves to the upcoming page and labels itself to match.
		assertEquals(Pref.DEFAULT_PAGE_UPCOMING, Pref.getDefaultPage());
		assertEquals(main.getString(R.string.upcoming), text(startPage, R.id.text));
	}

	/** Opens the main screen and waits until the Harbor Lights card shows its next episode. */
	private View openHarborLightsCard() throws Exception {
		openSynced();
		final View page = WatchlistFragment.sThis.getView();
		// The card is drawn before its watch data arrives, so waiting for the "Breakwater" title
		// means the card shows S02 E03.
		waitUntil(() -> card(page, "Harbor Lights") != null && "Breakwater".equals(text(card(page, "Harbor Lights"), R.id.episodeTitle)));
		return card(page, "Harbor Lights");
	}

	@Test
	public void tickingAnEpisodeOnAWatchlistCardOrARecentCardMarksItSeenLocallyAndOnTrakt() throws Exception {
		final View harbor = openHarborLightsCard();
		// The tick marks the card's next episode, S02 E03, which is stored on the server as "2:3".
		harbor.findViewById(R.id.watch_episode).performClick();
		waitUntil(() -> mServer.seen("ada", HARBOR_LIGHTS).contains("2:3") && harbor.findViewById(R.id.watchedAll).isShown());
		PlexusManager plexus = PlexusManager.getInstance(mApp);
		// Harbor Lights had one unwatched episode, so after the tick the stored count drops to 0.
		assertEquals(0, plexus.getWatchDataFromDisk(HARBOR_LIGHTS).getUnwatchedCountTotal(plexus.getShowFromDisk(HARBOR_LIGHTS)));

		final View recent = RecentCardsFragment.sThis.getView();
		// The recent card's tick is awaited because the recent list loads separately from the
		// watchlist.
		waitUntil(() -> card(recent, "Saltmarsh Station") != null && card(recent, "Saltmarsh Station").findViewById(R.id.watch_episode).isShown());
		card(recent, "Saltmarsh Station").findViewById(R.id.watch_episode).performClick();
		waitUntil(() -> mServer.seen("ada", SALTMARSH).contains("2:3"));
	}

	@Test
	public void markingTheWholeShowSeenFromTheCardMarksEveryAiredEpisode() throws Exception {
		final View harbor = openHarborLightsCard();
		harbor.findViewById(R.id.overflow).performClick();
		// The overflow click above opens the card's menu, and this item brings up a confirmation
		// dialog.
		harbor.findViewById(R.id.mark_seen).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Nine episodes have aired, so the server's seen list grows to nine entries.
		waitUntil(() -> mServer.seen("ada", HARBOR_LIGHTS).size() == 9 && harbor.findViewById(R.id.watchedAll).isShown());
		// S02 E04 has not aired yet, so it stays unseen.
		assertFalse(mServer.seen("ada", HARBOR_LIGHTS).contains("2:4"));
	}

	@Test
	public void removingTheShowFromItsCardTakesItOffTheLocalAndTheTraktWatchlist() throws Exception {
		final View harbor = openHarborLightsCard();
		harbor.findViewById(R.id.overflow).performClick();
		harbor.findViewById(R.id.remove_watchlist).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ListAdapter items = items(WatchlistFragment.sThis.getView());
		// The list drops from three shows to two once the removal reaches the adapter.
		waitUntil(() -> items.getCount() == 2);
		assertFalse(mServer.watchlist("ada").contains(HARBOR_LIGHTS));
		assertFalse(PlexusManager.getInstance(mApp).isShowInWatchlist(HARBOR_LIGHTS));
	}

	@Test
	public void theCardFavouritesTheShowAndMutesItsRemindersOnlyForPremium() throws Exception {
		final View harbor = openHarborLightsCard();
		// Starring is free, so it works without premium.
		harbor.findViewById(R.id.star).performClick();
		assertTrue(Pref.isFavorite(HARBOR_LIGHTS));

		harbor.findViewById(R.id.overflow).performClick();
		harbor.findViewById(R.id.remind_me).performClick();
		// Without premium, the reminder item only shows the toast and leaves the alarm on.
		assertEquals(mApp.getString(R.string.premium_pack_feature), ShadowToast.getTextOfLatestToast());
		assertFalse(Pref.shouldIgnoreAlarm(HARBOR_LIGHTS));

		Pref.setPrefBoolean("tread_lightly", true);
		harbor.findViewById(R.id.remind_me).performClick();
		assertTrue(Pref.shouldIgnoreAlarm(HARBOR_LIGHTS));
	}
}
