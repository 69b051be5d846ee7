/*
 * Exercises boot handling and SeriesUpdateService. Boot starts the notification and update
 * services. An update run moves shows from the older database into the current one and syncs them
 * to the server, and an old schema at version 1 is upgraded when opened. A logged-out run
 * refreshes only shows fetched more than a week ago, and an unset watchlist-upgrade flag sends the
 * run to the migration screen.
 */
package com.lannefen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lannefen.App;
import com.lannefen.AppTestCase;
import com.lannefen.DBAdapter;
import com.lannefen.DBAdapterOld;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.api.methods.GetSeries;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;
import com.lannefen.ui.CollectionMigrationActivity;
import com.lannefen.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;
import java.util.HashSet;

public class BootTest extends AppTestCase {

	/**
	 * Fetches a show from the loopback server synchronously through GetSeries, giving a full
	 * Series with episodes to seed the old database.
	 */
	private static Series fetch(App app, int tvdbId) {
		GetSeries api = new GetSeries(app, new Series(tvdbId));
		api.call();
		return api.getSeries();
	}

	@Test
	public void bootStartsBothServicesAndTheOlderSyncMigratesTheOldDatabaseWhileMainShowsIt() throws Exception {
		logIn("ada", "ada-pass1");
		Series quietOrbit = fetch(mApp, 268814);
		DBAdapterOld old = new DBAdapterOld(mApp);
		old.addSeries(quietOrbit, 1, 0);
		// Seeds one show with its first two episodes watched, so the migration has both a show and
		// seen marks to carry over.
		for (Episode e : old.getAllEpisodes(268814, false).subList(0, 2)) {
			old.watch(e, true);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains the services MainActivity started on creation, so the next check sees only those
		// the boot broadcast starts.
		startedServices();

		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// The expected order is the notification service first, then the update service.
		assertEquals(Arrays.asList(ShowNotificationService.class.getName(), SeriesUpdateService.class.getName()),
				startedServices());

		main.showProgressBar(false); // as when the sync that MainActivity started is done
		runService(SeriesUpdateService.class, new Intent());
		View upgrading = main.findViewById(R.id.upgradingDb);
		// The spinner is the second child of the refresh menu item's action view.
		View progress = ((ViewGroup) shadowOf(main).getOptionsMenu().findItem(R.id.refresh_button).getActionView()).getChildAt(1);
		boolean upgradingShown = false, progressShown = false;
		// Runs posted tasks one at a time instead of idle(), so that transient states are caught.
		// Both the upgrade banner and the spinner must become visible at some point and be gone at
		// the end.
		while (!shadowOf(Looper.getMainLooper()).isIdle()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			upgradingShown |= upgrading.getVisibility() == View.VISIBLE;
			progressShown |= progress.getVisibility() == View.VISIBLE;
		}
		assertTrue(upgradingShown && progressShown);
		assertEquals(View.GONE, upgrading.getVisibility());
		assertEquals(View.GONE, progress.getVisibility());

		// the old show moved to the new database and, with the watchlist, reached the server
		DBAdapter db = mApp.getDBAdapter();
		assertTrue(old.getAllTVShows().isEmpty());
		// Besides the migrated show, 384210, 391077 and 402556 are also present, so the sync pulls
		// in shows that were never in the old database.
		assertTrue(db.isTVShowInDB(268814) && db.isTVShowInDB(384210) && db.isTVShowInDB(391077) && db.isTVShowInDB(402556));
		assertTrue(mServer.watchlist("ada").contains(268814L));
		// The server records seen marks as season:episode strings, so the two watched episodes
		// appear as 1:1 and 1:2.
		assertEquals(new HashSet<String>(Arrays.asList("1:1", "1:2")), mServer.seen("ada", 268814));
		assertTrue(startedServices().contains(ShowNotificationService.class.getName()));
	}

	@Test
	public void anOldDatabaseOfTheFirstVersionGetsTheColumnsOfEveryLaterVersion() throws Exception {
		DBAdapterOld old = new DBAdapterOld(mApp);
		old.addSeries(fetch(mApp, 268814), 1, 0);
		int episodes = old.getAllEpisodes(268814, false).size();
		old.close();
		// Dropping the columns that later versions add and setting the version back to 1 makes the
		// next DBAdapterOld open run every upgrade step. The show and all its episodes must still
		// be readable afterwards.
		SQLiteDatabase file = SQLiteDatabase.openDatabase(mApp.getDatabasePath("com.lannefen").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		for (String column : new String[]{"episodes facebookCheckin", "episodes episode_id_int", "episodes skipped",
				"shows type", "shows sync", "shows actors"}) {
			// Each entry is "table column", rewritten to ALTER TABLE table DROP COLUMN column.
			file.execSQL("ALTER TABLE " + column.replace(" ", " DROP COLUMN "));
		}
		file.setVersion(1);
		file.close();

		old = new DBAdapterOld(mApp);
		assertEquals(episodes, old.getAllEpisodes(268814, false).size());
		assertEquals(1, old.getAllTVShows().size());
	}

	@Test
	public void loggedOutOnlyShowsNotFetchedForAWeekAreRefreshed() throws Exception {
		DBAdapter db = mApp.getDBAdapter();
		mApp.addToWatchlist(new Series(384210), null);
		mApp.addToWatchlist(new Series(391077), null);
		waitUntil(() -> db.isTVShowInDB(384210) && db.isTVShowInDB(391077));
		for (int id : new int[]{384210, 391077}) {
			Series stale = db.getSeries(id);
			stale.setSeriesName("stale");
			db.updateSeries(stale);
		}
		// The last-fetch time is stored under the show id as key. 391077 is set eight days back,
		// past the one-week limit, while 384210 keeps its recent time and so keeps the stale name.
		Pref.setPrefLong("391077", System.currentTimeMillis() - 8 * 24 * 3600000L);

		runService(SeriesUpdateService.class, new Intent());

		assertEquals("stale", db.getSeries(384210).getTitle());
		assertEquals("The Copper Ledger", db.getSeries(391077).getTitle());
		// The wake lock must be released once the run ends.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/**
	 * Looks only at direct children of the content view's first child, so the buttons must sit in
	 * that one layout.
	 */
	private static void click(CollectionMigrationActivity screen, int text) {
		ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View child = buttons.getChildAt(i);
			if (child instanceof Button && screen.getString(text).equals(((Button) child).getText().toString())) {
				child.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + screen.getString(text));
	}

	@Test
	public void beforeTheWatchlistUpgradeTheMigrationScreenOpensAndItsButtonsKeepOrClearTheShows() throws Exception {
		DBAdapter db = mApp.getDBAdapter();
		mApp.addToWatchlist(new Series(391077), null);
		waitUntil(() -> db.isTVShowInDB(391077));
		// With this flag false, the update run starts the migration screen instead of syncing.
		Pref.setPrefBoolean("upgradeToWatchlist", false);

		runService(SeriesUpdateService.class, new Intent());
		Intent started = shadowOf(mApp).getNextStartedActivity();
		assertEquals(CollectionMigrationActivity.class.getName(), started.getComponent().getClassName());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		final CollectionMigrationActivity migrate = Robolectric.buildActivity(CollectionMigrationActivity.class, started).setup().get();
		// The migrate button keeps the shows, sets the flag and finishes at once. The clean import
		// empties the database and finishes only later, hence the wait below.
		click(migrate, R.string.migrate_collection);
		assertTrue(migrate.isFinishing() && Pref.getPrefBoolean("upgradeToWatchlist"));
		assertTrue(db.isTVShowInDB(391077));

		Pref.setPrefBoolean("upgradeToWatchlist", false);
		final CollectionMigrationActivity clean = Robolectric.buildActivity(CollectionMigrationActivity.class, started).setup().get();
		click(clean, R.string.clean_import);
		waitUntil(() -> clean.isFinishing());
		assertTrue(Pref.getPrefBoolean("upgradeToWatchlist"));
		assertTrue(db.getAllTVShows().isEmpty());
	}
}
