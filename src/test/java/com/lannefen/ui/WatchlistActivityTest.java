/*
 * Opens the watchlist pager after a show-data sync and checks three things. Each page lists the
 * seasons of its own show with their seen counts. Ticking an episode on a page records it on the
 * server under that page's show. A page whose view was dropped fills its list again when swiped
 * back to. Pages are found by the show name shown on them rather than by position.
 */
package com.lannefen.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lannefen.AppTestCase;
import com.lannefen.R;
import com.lannefen.services.SeriesUpdateService;
import com.lannefen.ui.fragments.WatchlistSeriesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WatchlistActivityTest extends AppTestCase {

	/** The episode list of the page showing this show, while that page has a view. */
	private static ExpandableListView list(WatchlistActivity activity, String show) {
		// Pages are matched by the name they show, not by index, and a fragment without a view is
		// skipped, because the pager keeps views for only some pages.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			View page = f.getView();
			if (f instanceof WatchlistSeriesFragment && page != null
					&& show.equals(((TextView) page.findViewById(R.id.seriesName)).getText().toString())) {
				return (ExpandableListView) page.findViewById(R.id.listview);
			}
		}
		return null;
	}

	/** The season headers of the page showing this show, as "title seen", once its episodes are in. */
	private static String seasons(WatchlistActivity activity, String show) {
		ExpandableListView list = list(activity, show);
		ExpandableListAdapter adapter = list == null ? null : list.getExpandableListAdapter();
		// A null result means "not loaded yet", so callers can poll this until the adapter exists
		// and has season groups.
		if (adapter == null || adapter.getGroupCount() == 0) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// Group views are built fresh from the adapter instead of being read off the screen,
			// so groups that are collapsed or off screen still count.
			View group = adapter.getGroupView(i, false, null, list);
			out.append(i > 0 ? ", " : "").append(((TextView) group.findViewById(R.id.header_text)).getText())
					.append(' ').append(((TextView) group.findViewById(R.id.seenCount)).getText());
		}
		return out.toString();
	}

	@Test
	public void eachPageShowsAndMarksItsOwnShowAndKeepsItsListAfterSwipingBack() throws Exception {
		logIn("ada", "ada-pass1");
		runService(SeriesUpdateService.class, new Intent());
		final WatchlistActivity activity = Robolectric.buildActivity(WatchlistActivity.class,
				new Intent(mApp, WatchlistActivity.class)).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		waitUntil(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		waitUntil(() -> seasons(activity, "Harbor Lights") != null);
		// Harbor Lights has 8 episodes seen: six in season 1 and two in season 2.
		assertEquals("Season 01 6, Season 02 2", seasons(activity, "Harbor Lights"));

		// Passing false turns off smooth scrolling, so the page changes at once and the title
		// check on the next line holds.
		pager.setCurrentItem(2, false);
		assertEquals("The Copper Ledger", activity.getTitle().toString());
		waitUntil(() -> seasons(activity, "The Copper Ledger") != null);
		assertEquals("Season 01 3, Season 02 0", seasons(activity, "The Copper Ledger"));

		// Ticking 1x04 "Write-Off" on this page marks it for The Copper Ledger on the server.
		ExpandableListView list = list(activity, "The Copper Ledger");
		// Group 0 is season 1 and child 3 is its fourth episode, 1x04.
		View writeOff = list.getExpandableListAdapter().getChildView(0, 3, false, null, list);
		assertEquals("Write-Off", ((TextView) writeOff.findViewById(R.id.episodeTitle)).getText().toString());
		writeOff.findViewById(R.id.watch_episode).performClick();
		// The mark is sent in the background, so the test polls the server's seen list for season
		// 1 episode 4, in "season:episode" form, under The Copper Ledger's id.
		waitUntil(() -> mServer.seen("ada", 391077).contains("1:4"));

		// The first page's view is rebuilt on swiping back, and its list is filled again.
		pager.setCurrentItem(0);
		waitUntil(() -> seasons(activity, "Harbor Lights") != null);
		assertEquals("Season 01 6, Season 02 2", seasons(activity, "Harbor Lights"));
	}
}
