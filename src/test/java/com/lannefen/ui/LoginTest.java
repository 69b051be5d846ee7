/*
 * Runs LoginActivity against the test server mServer. The tests cover a good login, a wrong
 * password, no network, a stopped server, the two-step sign-up, a taken username, and logout from
 * MainActivity's drawer. Each test types the credentials through open, clicks a button and waits
 * on a visible result before it reads Pref, the started services and the next activity.
 */
package com.lannefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.lannefen.App;
import com.lannefen.AppTestCase;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.managers.plexus.database.EpisodeDataSource;
import com.lannefen.services.WatchlistUpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

	/**
	 * The activity is built and resumed before the text is set, so the fields exist; open only
	 * types, it never clicks.
	 */
	private LoginActivity open(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_username)).setText(username);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		return login;
	}

	@Test
	public void logInStoresTheAccountStartsTheSyncAndOpensTheMainScreen() throws Exception {
		final LoginActivity login = open("ada", "ada-pass1");
		login.findViewById(R.id.login).performClick();
		// isFinishing turns true only when the activity finishes after a success, so the stored
		// account is read after it has been written.
		waitUntil(() -> login.isFinishing());

		assertTrue(Pref.getPrefBoolean("logged_in"));
		assertEquals("ada", Pref.getUsername());
		// The stored password is never the typed text; it is compared by putting the typed text
		// through the same App.encryptPassword.
		assertEquals(App.encryptPassword("ada-pass1"), Pref.getPassword());
		assertTrue(startedServices().contains(WatchlistUpdateService.class.getName()));
		// getNextStartedActivity takes the oldest recorded start, here the switch to the main
		// screen.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordShowsTheServersErrorAndStaysOnTheLoginScreen() throws Exception {
		final LoginActivity login = open("ada", "wrong");
		login.findViewById(R.id.login).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows the server's own text as it came back, not a string resource.
		assertEquals("failed authentication", shadowOf(dialog).getMessage().toString());
		assertFalse(login.isFinishing());
		assertFalse(Pref.getPrefBoolean("logged_in"));
	}

	@Test
	public void withoutANetworkOrWithTheServerDownLoginShowsTheMatchingErrorAndStays() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is the offline case, so no request should reach the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		final LoginActivity offline = open("ada", "ada-pass1");
		offline.findViewById(R.id.login).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(offline.getString(R.string.check_connection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Clearing the first dialog keeps the next wait from passing on the offline error.
		ShadowAlertDialog.reset();
		// A connected Wi-Fi network is restored, so the second failure can only come from the
		// stopped server.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		mServer.stop();
		final LoginActivity down = open("ada", "ada-pass1");
		down.findViewById(R.id.login).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(down.getString(R.string.please_try_again_in_a_few_minutes),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(down.isFinishing());
		assertFalse(Pref.getPrefBoolean("logged_in"));
	}

	@Test
	public void signUpAsksForTheEmailFirstThenCreatesTheAccountAndLogsIn() throws Exception {
		final LoginActivity login = open("dana", "dana-pass4");
		View emailField = (View) login.findViewById(R.id.edit_email).getParent();
		// The email input sits inside a parent row, and that row is what the sign-up flow hides
		// and shows.
		assertEquals(View.GONE, emailField.getVisibility());

		// The first sign-up click only reveals the email row and shows a toast. The accountExists
		// check confirms that nothing was sent.
		login.findViewById(R.id.signup).performClick();
		assertEquals(View.VISIBLE, emailField.getVisibility());
		assertEquals(login.getString(R.string.please_enter_email), ShadowToast.getTextOfLatestToast());
		assertFalse(mServer.accountExists("dana"));

		((EditText) login.findViewById(R.id.edit_email)).setText("dana@example.org");
		// The second click, now with an email, creates the account and logs in on the same path as
		// a login.
		login.findViewById(R.id.signup).performClick();
		waitUntil(() -> login.isFinishing());

		assertTrue(mServer.accountExists("dana"));
		assertTrue(Pref.getPrefBoolean("logged_in"));
		assertEquals("dana", Pref.getUsername());
		assertTrue(startedServices().contains(WatchlistUpdateService.class.getName()));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signUpWithATakenUsernameFailsAndStays() throws Exception {
		final LoginActivity login = open("ben", "another");
		login.findViewById(R.id.signup).performClick();
		((EditText) login.findViewById(R.id.edit_email)).setText("new@example.org");
		login.findViewById(R.id.signup).performClick();
		// A failed sign-up shows a toast, not a dialog, and does not finish, so the wait watches
		// the toast text.
		waitUntil(() -> login.getString(R.string.signup_failed).equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(login.isFinishing());
		assertFalse(Pref.getPrefBoolean("logged_in"));
		// After a failed sign-up the username stays null: nothing was ever stored.
		assertNull(Pref.getUsername());
	}

	@Test
	public void logOutFromTheDrawerClearsTheAccountAndTheLocalWatchlistAndOpensLogin() throws Exception {
		logIn("ada", "ada-pass1");
		// The flag is cleared before the sync, as in the other tests that expect a filled
		// watchlist.
		Pref.setPrefBoolean(WatchlistUpdateService.PREF_FIRST_PLEXUS_RUN, false);
		runService(WatchlistUpdateService.class, new Intent());
		PlexusManager plexus = PlexusManager.getInstance(mApp);
		// Three shows and nine upcoming episodes are the server's data for this account. Checking
		// them first proves the logout has something to clear.
		assertEquals(3, plexus.getWatchlistItems().size());
		EpisodeDataSource episodes = new EpisodeDataSource(mApp);
		episodes.open();
		assertEquals(9, episodes.getUpcomingEpisodes().getCount());

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> main.findViewById(R.id.logout) != null);
		main.findViewById(R.id.logout).performClick();

		assertTrue(main.isFinishing());
		assertFalse(Pref.getPrefBoolean("logged_in"));
		// Logout leaves an empty username rather than null, unlike a failed sign-up.
		assertEquals("", Pref.getUsername());
		assertTrue(plexus.getWatchlistItems().isEmpty());
		// The same open EpisodeDataSource is queried again, so the rows are gone from the database
		// and not just from a view.
		assertEquals(0, episodes.getUpcomingEpisodes().getCount());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
