/*
 * Adds Harbor Lights and The Copper Ledger to the watchlist and waits until both are in the local
 * show database. It then builds the premiere widget's row factory from its service and checks that
 * the factory yields one row: The Copper Ledger's season 2 premiere, shown with its title and
 * subtitle.
 */
package com.lannefen.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import android.view.View;

import com.lannefen.AppTestCase;
import com.lannefen.R;
import com.lannefen.objects.Series;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PremiereWidgetTest extends AppTestCase {

	@Test
	public void theFactoryGivesOneRowPerUpcomingPremiere() throws Exception {
		mApp.addToWatchlist(new Series(384210), null);
		mApp.addToWatchlist(new Series(391077), null);
		// The shows are added in the background, so the test polls the database for both ids
		// before building the widget.
		waitUntil(() -> mApp.getDBAdapter().isTVShowInDB(384210) && mApp.getDBAdapter().isTVShowInDB(391077));

		Intent intent = new Intent(mApp, PremiereWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		PremiereWidgetService service = Robolectric.buildService(PremiereWidgetService.class, intent).create().get();
		RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
		// The factory is driven by hand, with onCreate called before getCount and getViewAt.
		factory.onCreate();

		// only The Copper Ledger has a season opening ahead
		assertEquals(1, factory.getCount());
		// A RemoteViews only describes a layout; apply inflates it into a real view under a
		// throwaway FrameLayout, so its text can be read.
		View row = factory.getViewAt(0).apply(mApp, new FrameLayout(mApp));
		assertEquals("The Copper Ledger", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("Season 2 premiere", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
	}
}
