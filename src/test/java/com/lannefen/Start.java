/*
 * Starts the app as a launcher would, with the same server and billing setup as AppTestCase. It
 * prints the title and visible text of the screen it ends on rather than asserting anything.
 */
package com.lannefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;
import com.lannefen.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.TraktServer;

/**
 * The app's host for the README start command: Robolectric creates App from the manifest and
 * launches the launcher activity, following the screens it opens, with the Trakt/OMDb replacement
 * on loopback and the billing stand-in bound; then it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		TraktServer server = TraktServer.start();
		App app = (App) RuntimeEnvironment.getApplication();
		Pref.setPrefString(Pref.TRAKT_ENDPOINT, server.getUrl());
		Pref.setPrefString(Pref.OMDB_ENDPOINT, server.getUrl());
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BillingStandIn.class), new BillingStandIn(app));

		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next;
		// While the current activity finished itself during setup and started another, the next
		// one is built from that started intent. The loop therefore ends on the first screen that
		// stays open.
		while (activity.isFinishing() && (next = shadowOf(app).getNextStartedActivity()) != null) {
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		// The pause lets worker threads finish their requests to the server before the looper runs
		// the callbacks they posted.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView());
		server.stop();
	}

	/**
	 * Walks the view tree depth-first and skips hidden views together with their children.
	 * EditTexts print as hint and text in brackets, other non-empty TextViews as their text.
	 */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof EditText) {
			System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
