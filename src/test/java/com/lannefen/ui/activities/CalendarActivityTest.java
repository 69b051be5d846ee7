/*
 * Opens the calendar screen, a pager of day pages in which today sits at page 200, and checks
 * which shows each day lists. shownPage finds the CalendarDayFragment that is visible while the
 * pager sits on the requested page, and returns null until that page's grid has an adapter, so
 * tests poll it with waitUntil. The rotation test shows that a recreated screen again reaches
 * today's page with the same shows.
 */
package com.lannefen.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lannefen.AppTestCase;
import com.lannefen.R;
import com.lannefen.ui.fragments.CalendarDayFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CalendarActivityTest extends AppTestCase {

	/** The show names listed on the page shown, once its episodes have arrived; else null. */
	private static Set<String> shownPage(CalendarActivity calendar, int page) {
		ViewPager pager = (ViewPager) calendar.findViewById(R.id.viewPager);
		for (Fragment f : calendar.getSupportFragmentManager().getFragments()) {
			// The page check stops a match on a neighbouring page's fragment while the pager is
			// still turning.
			if (f instanceof CalendarDayFragment && f.getUserVisibleHint() && pager.getCurrentItem() == page) {
				GridView grid = (GridView) f.getView().findViewById(R.id.gridView);
				ListAdapter adapter = grid.getAdapter();
				if (adapter == null) {
					return null;
				}
				Set<String> shows = new HashSet<String>();
				for (int i = 0; i < adapter.getCount(); i++) {
					// Each row is bound through getView, so names are read without waiting for the
					// grid to lay out.
					shows.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.seriesName)).getText().toString());
				}
				return shows;
			}
		}
		return null;
	}

	@Test
	public void theDayPagesListTheEpisodesAiringThatDay() throws Exception {
		logIn("ada", "ada-pass1");
		final CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		// The screen turns to today (page 200 of 400) 200 ms after it opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitUntil(() -> shownPage(calendar, 200) != null);
		assertEquals(new HashSet<String>(Arrays.asList("Saltmarsh Station", "Night Desk with Odessa Prine")),
				shownPage(calendar, 200));

		// Seventeen days on, The Copper Ledger airs the second episode of its new season.
		((ViewPager) calendar.findViewById(R.id.viewPager)).setCurrentItem(217);
		waitUntil(() -> shownPage(calendar, 217) != null);
		assertEquals(new HashSet<String>(Arrays.asList("The Copper Ledger")), shownPage(calendar, 217));
	}

	@Test
	public void theDayPageComesBackAfterARotation() throws Exception {
		logIn("ada", "ada-pass1");
		ActivityController<CalendarActivity> screen = Robolectric.buildActivity(CalendarActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// recreate runs the full teardown and rebuild of a rotation, so the page must come back
		// from saved state.
		screen.recreate();
		final CalendarActivity calendar = screen.get();
		waitUntil(() -> shownPage(calendar, 200) != null);
		assertEquals(new HashSet<String>(Arrays.asList("Saltmarsh Station", "Night Desk with Odessa Prine")),
				shownPage(calendar, 200));
	}
}
