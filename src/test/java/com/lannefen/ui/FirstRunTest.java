/*
 * Drives the first launch after a login: the changelog dialog comes first, then, a second later,
 * the analytics prompt. Declining that prompt stores the opt-out in Pref, and App.onCreate hands
 * it to GoogleAnalytics. A second launch then shows neither dialog.
 */
package com.lannefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.lannefen.AppTestCase;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.ui.dialogs.AnalyticsDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class FirstRunTest extends AppTestCase {

	/**
	 * setup() takes the activity through create, start and resume. Waiting for the drawer's logout
	 * view means the caller gets a screen whose layout is already inflated.
	 */
	private static MainActivity openMain() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> main.findViewById(R.id.logout) != null);
		return main;
	}

	/** Lets a second pass: the analytics prompt waits one after the main screen has loaded. */
	private static void aSecondLater() {
		// idleFor moves the main looper's clock ahead by one second and runs every task that falls
		// due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void theFirstStartShowsTheChangelogAndTheAnalyticsPromptOnceAndTheOptOutReachesAnalytics() throws Exception {
		logIn("ada", "ada-pass1");
		MainActivity main = openMain();

		AlertDialog changelog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(changelog.isShowing());
		assertEquals(main.getString(R.string.changelog_title), shadowOf(changelog).getTitle().toString());
		assertTrue(shadowOf(changelog).getMessage().toString().contains("Keep a watchlist of your shows"));
		// The changelog is dismissed before the clock moves on, so the prompt looked up below
		// comes from the delayed post and not from the changelog.
		changelog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		aSecondLater();

		DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(AnalyticsDialogFragment.TAG);
		((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Pref.getPrefBoolean("analytics_opt_out"));

		// The next start of the app hands the choice to analytics.
		GoogleAnalytics.getInstance(mApp).setAppOptOut(false);
		mApp.onCreate();
		assertTrue(GoogleAnalytics.getInstance(mApp).getAppOptOut());

		// Neither prompt comes back.
		ShadowAlertDialog.reset();
		main = openMain();
		aSecondLater();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(main.getSupportFragmentManager().findFragmentByTag(AnalyticsDialogFragment.TAG));
	}
}
