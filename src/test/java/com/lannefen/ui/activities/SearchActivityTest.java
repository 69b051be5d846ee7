/*
 * Runs the search screen logged out and logged in as ada. openFromMain goes through the main
 * screen's add action, so the tests use the same Intent the app builds. pages, grid and titles
 * reach a pager page's fragment and read its SearchResult titles, and card binds one result
 * through the grid adapter. The tests cover title search, the trending and recommended pages, and
 * a card's add/remove toggle against the server watchlist, PlexusManager and the local
 * upcoming-episode store, and opening a show.
 */
package com.lannefen.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.lannefen.AppTestCase;
import com.lannefen.R;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.managers.plexus.database.EpisodeDataSource;
import com.lannefen.types.SearchResult;
import com.lannefen.ui.MainActivity;
import com.lannefen.ui.pageradapters.SearchViewPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivityTest extends AppTestCase {

	/**
	 * Id of "Night Desk with Odessa Prine", a trending show that is not on ada's watchlist.
	 */
	private static final long NIGHT_DESK = 419903L;

	/** Logs ada in and opens the search screen from the main screen's add action. */
	private SearchActivity openFromMain() {
		logIn("ada", "ada-pass1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Passing null goes down the path that opens the search screen with no query.
		main.onSearchActivityNoQuery(null);
		Intent next;
		// Started Intents are taken in order, skipping any other activity the main screen started,
		// until the one for SearchActivity.
		do {
			next = shadowOf(main).getNextStartedActivity();
		} while (!next.getComponent().getClassName().equals(SearchActivity.class.getName()));
		return Robolectric.buildActivity(SearchActivity.class, next).setup().get();
	}

	private static FragmentPagerAdapter pages(SearchActivity search) {
		return (FragmentPagerAdapter) ((ViewPager) search.findViewById(R.id.viewPager)).getAdapter();
	}

	private static GridView grid(SearchActivity search, int page) {
		return (GridView) pages(search).getItem(page).getView().findViewById(R.id.gridView);
	}

	private static List<String> titles(GridView grid) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			titles.add(((SearchResult) grid.getAdapter().getItem(i)).title);
		}
		return titles;
	}

	/** The card of the show, bound as the grid binds it. */
	private static View card(GridView grid, String title) {
		// Binds a new view for the result at that title's index, so the card reflects the
		// adapter's current state.
		return grid.getAdapter().getView(titles(grid).indexOf(title), null, grid);
	}

	/** The shows whose upcoming episodes are in the local episode store. */
	private List<Long> upcomingShows() {
		List<Long> shows = new ArrayList<Long>();
		EpisodeDataSource episodes = new EpisodeDataSource(mApp);
		// The store is opened here and closed after the cursor, so the test reads the rows the app
		// wrote.
		episodes.open();
		Cursor cursor = episodes.getUpcomingEpisodes();
		while (cursor.moveToNext()) {
			// One id per upcoming episode row, so a show with several upcoming episodes appears
			// several times.
			shows.add(cursor.getLong(cursor.getColumnIndex(EpisodeDataSource.TABLE_EPISODE.COL_SHOW_ID)));
		}
		cursor.close();
		episodes.close();
		return shows;
	}

	@Test
	public void typingATitleListsTheMatchingShowsAndNoMatchLeavesAnEmptyGrid() throws Exception {
		SearchActivity search = openFromMain();
		shadowOf(search).clickMenuItem(R.id.search);
		// Opening the search box puts the pager on page 0, the search results.
		assertEquals(0, ((ViewPager) search.findViewById(R.id.viewPager)).getCurrentItem());
		EditText box = (EditText) search.getActionBar().getCustomView().findViewById(R.id.editText_searchBar);
		final GridView results = grid(search, 0);

		box.setText("harbor");
		// Sending IME_ACTION_SEARCH submits the query just as the keyboard's search key does.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> results.getAdapter() != null);
		assertEquals(Arrays.asList("Harbor Lights"), titles(results));
		assertEquals(View.VISIBLE, results.getVisibility());

		box.setText("no such show");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A query with no match sets an empty adapter instead of leaving the old results.
		waitUntil(() -> results.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, results.getVisibility());
		// The grid stays visible and the progress bar is gone, so an empty result does not look
		// like a load still in progress.
		assertEquals(View.GONE, pages(search).getItem(0).getView().findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void afterARotationTheSearchPageStillSearches() throws Exception {
		logIn("ada", "ada-pass1");
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
		screen.recreate();
		SearchActivity search = screen.get();
		shadowOf(search).clickMenuItem(R.id.search);
		EditText box = (EditText) search.getActionBar().getCustomView().findViewById(R.id.editText_searchBar);
		box.setText("harbor");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// getSearchFragment returns the recreated screen's current search page.
		final GridView results = (GridView) ((SearchViewPagerAdapter) pages(search)).getSearchFragment().getView().findViewById(R.id.gridView);
		waitUntil(() -> results.getAdapter() != null);
		assertEquals(Arrays.asList("Harbor Lights"), titles(results));
	}

	@Test
	public void trendingOpensFirstAndRecommendationsArePagedOnlyWhenLoggedIn() throws Exception {
		// No login, so the screen has only two pages and no recommendations.
		SearchActivity loggedOut = Robolectric.buildActivity(SearchActivity.class,
				new Intent(mApp, SearchActivity.class)).setup().get();
		assertEquals(2, pages(loggedOut).getCount());

		SearchActivity search = openFromMain();
		assertEquals(3, pages(search).getCount());
		assertEquals(search.getString(R.string.just_for_you), pages(search).getPageTitle(2));
		// Page 1, trending, is the one selected at start; page 0 is search and page 2 the
		// recommendations.
		assertEquals(1, ((ViewPager) search.findViewById(R.id.viewPager)).getCurrentItem());
		final GridView trending = grid(search, 1);
		final GridView recommended = grid(search, 2);
		waitUntil(() -> trending.getAdapter() != null && recommended.getAdapter() != null);

		// All six trending shows are listed, including those already on ada's watchlist.
		assertEquals(6, trending.getAdapter().getCount());
		// ada's watchlist: Harbor Lights, Saltmarsh Station, The Copper Ledger are hidden
		List<String> forAda = titles(recommended);
		// The three watchlist shows are dropped, leaving three recommendations.
		assertEquals(3, forAda.size());
		assertFalse(forAda.contains("Harbor Lights"));
		assertTrue(forAda.contains("Quiet Orbit"));
	}

	@Test
	public void aCardAddsTheShowToTheWatchlistRemovesItAgainAndOpensTheShow() throws Exception {
		final SearchActivity search = openFromMain();
		final GridView trending = grid(search, 1);
		waitUntil(() -> trending.getAdapter() != null);
		final PlexusManager plexus = PlexusManager.getInstance(mApp);

		String nightDesk = "Night Desk with Odessa Prine";

		// The first click adds the show to the local watchlist, the server's watchlist and the
		// upcoming-episode store.
		card(trending, nightDesk).findViewById(R.id.add).performClick();
		waitUntil(() -> plexus.isShowInWatchlist(NIGHT_DESK));
		assertTrue(mServer.watchlist("ada").contains(NIGHT_DESK));
		assertTrue(upcomingShows().contains(NIGHT_DESK));
		// Rebinding the card shows the button as a trash icon, so the same button now removes the
		// show.
		assertEquals(R.drawable.ic_action_trash,
				shadowOf(((ImageView) card(trending, nightDesk).findViewById(R.id.add)).getDrawable()).getCreatedFromResId());

		// The second click undoes all three additions.
		card(trending, nightDesk).findViewById(R.id.add).performClick();
		waitUntil(() -> !plexus.isShowInWatchlist(NIGHT_DESK));
		assertFalse(mServer.watchlist("ada").contains(NIGHT_DESK));
		assertFalse(upcomingShows().contains(NIGHT_DESK));

		// Clicking the card body starts NewSeriesActivity with the show's id in the seriesId
		// extra.
		card(trending, nightDesk).findViewById(R.id.seriesContent).performClick();
		Intent show = shadowOf(search).getNextStartedActivity();
		assertEquals(NewSeriesActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(NIGHT_DESK, show.getLongExtra("seriesId", 0));
	}
}
