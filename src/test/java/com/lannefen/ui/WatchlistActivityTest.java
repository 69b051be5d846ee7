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
import com.lannefen.DBAdapter;
import com.lannefen.R;
import com.lannefen.managers.SeriesManager;
import com.lannefen.services.SeriesUpdateService;
import com.lannefen.ui.fragments.WatchlistSeriesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WatchlistActivityTest extends AppTestCase {

	/** The season headers of the page showing this show, as "title seen", once its episodes are in. */
	private static String seasons(WatchlistActivity activity, String show) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			View page = f.getView();
			if (f instanceof WatchlistSeriesFragment && page != null
					&& show.equals(((TextView) page.findViewById(R.id.seriesName)).getText().toString())) {
				ExpandableListView list = (ExpandableListView) page.findViewById(R.id.listview);
				ExpandableListAdapter adapter = list.getExpandableListAdapter();
				if (adapter == null || adapter.getGroupCount() == 0) {
					return null;
				}
				StringBuilder out = new StringBuilder();
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					View group = adapter.getGroupView(i, false, null, list);
					out.append(i > 0 ? ", " : "").append(((TextView) group.findViewById(R.id.header_text)).getText())
							.append(' ').append(((TextView) group.findViewById(R.id.seenCount)).getText());
				}
				return out.toString();
			}
		}
		return null;
	}

	@Test
	public void eachPageShowsAWatchlistShowWithItsSeasonsAndSeenCounts() throws Exception {
		logIn("ada", "ada-pass1");
		runService(SeriesUpdateService.class, new Intent());
		DBAdapter db = mApp.getDBAdapter();
		SeriesManager.setSelected(db.getSeries(384210), null);
		final WatchlistActivity activity = Robolectric.buildActivity(WatchlistActivity.class,
				new Intent(mApp, WatchlistActivity.class)).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		waitUntil(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		waitUntil(() -> seasons(activity, "Harbor Lights") != null);
		assertEquals("Season 01 6, Season 02 2", seasons(activity, "Harbor Lights"));

		pager.setCurrentItem(2);
		assertEquals("The Copper Ledger", activity.getTitle().toString());
		waitUntil(() -> seasons(activity, "The Copper Ledger") != null);
		assertEquals("Season 01 3, Season 02 0", seasons(activity, "The Copper Ledger"));
	}
}
