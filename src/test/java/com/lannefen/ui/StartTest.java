/*
 * Checks a cold start with nobody logged in: the stored default for how far ahead to look is
 * already set, the reminder service is the next one started, and the launcher screen finishes at
 * once and starts the login screen, whose login control is shown.
 */
package com.lannefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lannefen.AppTestCase;
import com.lannefen.Pref;
import com.lannefen.services.ShowNotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {

	@Test
	public void appStartsAndTheLauncherOpensTheLoginScreenWithoutALogin() {
		// App.onCreate ran: first-run defaults and the reminder scheduler.
		assertEquals("3", Pref.getPrefString("upcoming_ahead"));
		assertEquals(ShowNotificationService.class.getName(),
				shadowOf(mApp).getNextStartedService().getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();

		assertTrue(main.isFinishing());
		Intent next = shadowOf(mApp).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// setup() takes the login screen through create, start and resume, so its views are laid
		// out and isShown can be true.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertTrue(login.findViewById(com.lannefen.R.id.login).isShown());
	}
}
