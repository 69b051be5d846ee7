/*
 * Drives the settings screens opened from the main screen's menu. A helper taps preference rows by
 * key through the list, and another picks list-dialog entries and then dismisses the dialog. The
 * test checks that each change is stored in Pref and takes effect, and that premium settings stay
 * disabled until tread_lightly is set.
 */
package com.lannefen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lannefen.AppTestCase;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.services.ShowNotificationService;
import com.lannefen.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsActivityTest extends AppTestCase {

	private static PreferenceFragment preferences(Activity activity) {
		// Each settings screen shows its PreferenceFragment in the content frame.
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Taps the row of the preference with this key, as a finger on the settings list would. */
	public static void tap(Activity activity, String key) {
		ListView list = (ListView) preferences(activity).getView().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are matched by preference key. The click is routed through the list, so the
			// preference's own click handling runs, and a key that is missing fails the test.
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				return;
			}
		}
		fail("no row " + key);
	}

	/**
	 * Picks an entry of a list preference's dialog. The pick posts the dialog's dismissal to its
	 * window, which Robolectric never attaches, so the dismissal is done here.
	 */
	private static void pick(AlertDialog choices, int index) {
		shadowOf(choices).clickOnItem(index);
		choices.dismiss();
		// Idling the main looper runs whatever the pick and the dismissal posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the settings from the main screen's menu. */
	static SettingsActivity openSettings() {
		// Builds the main screen with whoever is logged in and follows its settings menu item to
		// the settings screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.settings);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	@Test
	public void settingsAreStoredAndTakeEffectAndPremiumSettingsNeedThePack() {
		logIn("ada", "ada-pass1");
		SettingsActivity settings = openSettings();
		// This first call comes before any tap; the later call is the one checked for the reminder
		// service.
		startedServices();

		// Reminders off: stored, and the scheduler starts again to read it.
		tap(settings, "showNotifications");
		// Tapping the row flips the stored switch, which turns reminders off.
		assertFalse(Pref.getPrefBoolean("showNotifications"));
		assertTrue(startedServices().contains(ShowNotificationService.class.getName()));

		// Upcoming episodes two weeks ahead: the upcoming lists look 14 days on.
		tap(settings, "upcoming_ahead");
		// Entry 1 of the dialog is two weeks, which shows up as 14 days.
		pick(ShadowAlertDialog.getLatestAlertDialog(), 1);
		assertEquals(14, Pref.getDaysFromUpcoming());

		tap(settings, "24h");
		// Tapping the 24h row stores it as true.
		assertTrue(Pref.getPrefBoolean("24h"));

		// The premium settings open, but stay disabled without the pack.
		tap(settings, "premiumSettings");
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(PremiumSettingsActivity.class.getName(), intent.getComponent().getClassName());
		PremiumSettingsActivity premium = Robolectric.buildActivity(PremiumSettingsActivity.class, intent).setup().get();
		// Without the pack, the notification time offset row is disabled.
		assertFalse(preferences(premium).findPreference("notification_time_offset").isEnabled());

		Pref.setPrefBoolean("tread_lightly", true);
		// The premium screen is built again from the same Intent, now with the pack flag already
		// set, so the row can be tapped.
		premium = Robolectric.buildActivity(PremiumSettingsActivity.class, intent).setup().get();
		tap(premium, "notification_time_offset");
		pick(ShadowAlertDialog.getLatestAlertDialog(), 0);
		// Entry 0 of the offset dialog is stored as the string "-2".
		assertEquals("-2", Pref.getPrefString("notification_time_offset"));
	}
}
