/*
 * Starts a fresh server on loopback before each test, points both API endpoint preferences at its
 * URL and binds BillingStandIn in place of the billing service. After each test it stops the
 * server and resets static fields of a fixed list of app classes. Subclasses then use the helpers
 * to store a login, run an IntentService's work on the test thread, drain the queue of started
 * services, find views by string resource and pump the main looper until a condition holds.
 */
package com.lannefen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.BillingStandIn;
import com.lannefen.api.methods.GetTrending;
import com.lannefen.managers.SeriesManager;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.ui.MainActivity;
import com.lannefen.ui.fragments.SearchListFragment;
import com.lannefen.ui.fragments.cards.RecentCardsFragment;
import com.lannefen.ui.fragments.cards.UpcomingCardsFragment;
import com.lannefen.ui.fragments.cards.WatchlistFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.TraktServer;

/**
 * Runs the app against a fresh Trakt/OMDb replacement on loopback, pointed at by the endpoint
 * settings, with the billing stand-in bound as Play billing. After each test the app's static
 * state is cleared, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected TraktServer mServer;
	protected App mApp;

	@Before
	public void startServer() {
		mServer = TraktServer.start();
		mApp = (App) RuntimeEnvironment.getApplication();
		// Both endpoints get the same URL, so the one server answers both APIs.
		Pref.setPrefString(Pref.TRAKT_ENDPOINT, mServer.getUrl());
		Pref.setPrefString(Pref.OMDB_ENDPOINT, mServer.getUrl());
		shadowOf(mApp).setComponentNameAndServiceForBindService(
				new ComponentName(mApp, BillingStandIn.class), new BillingStandIn(mApp));
	}

	@After
	public void stopServer() throws Exception {
		mServer.stop();
		// Statics otherwise keep their values from one test to the next, so singletons and cached
		// lists from this list of classes would leak into later tests.
		for (Class<?> c : new Class<?>[]{App.class, PlexusManager.class, GetTrending.class, SeriesManager.class,
				BillingStandIn.class, MainActivity.class, WatchlistFragment.class, UpcomingCardsFragment.class,
				RecentCardsFragment.class, SearchListFragment.class}) {
			clearStatics(c);
		}
	}

	/** Stores an account as LoginActivity does after a successful login. */
	protected static void logIn(String username, String password) {
		// The password is stored only after App.encryptPassword, so the stored value is the
		// encrypted form, not the plain text.
		Pref.setPrefBoolean("logged_in", true);
		Pref.setPrefString("username", username);
		Pref.setPrefString("password", App.encryptPassword(password));
	}

	/** Runs an IntentService's work as Android does for a start with this Intent. */
	protected void runService(Class<? extends IntentService> service, Intent intent) throws Exception {
		// create() runs onCreate first. The protected onHandleIntent is then invoked by
		// reflection, so the work finishes on the test thread before this method returns rather
		// than on the service's worker thread.
		IntentService instance = Robolectric.buildService(service, intent).create().get();
		Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(instance, intent);
	}

	/** The class names of the services started since the last call. */
	protected List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		Intent intent;
		// getNextStartedService removes each intent it returns, so a later call lists only
		// services started after this one.
		while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
			// Explicit intents report their component's class name; implicit ones fall back to the
			// action string.
			names.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
		}
		return names;
	}

	/** The first view below root that shows the given string. */
	protected static View button(View root, int text) {
		ArrayList<View> found = new ArrayList<View>();
		// Matching uses the resolved string, not the resource id. With no match, found.get(0)
		// throws IndexOutOfBoundsException.
		root.findViewsWithText(found, root.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** Runs the main looper until the condition holds, while the app's worker threads go on. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 10000 ms with a failed assertion. Each round idles the main looper so
		// posted callbacks run, checks the condition, then sleeps 20 ms so worker threads can
		// progress.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	private static void clearStatics(Class<?> c) throws Exception {
		for (Field field : c.getDeclaredFields()) {
			int mod = field.getModifiers();
			// Primitive and String statics are left untouched, so constants of those types stay
			// intact.
			if (!Modifier.isStatic(mod) || field.getType().isPrimitive() || field.getType() == String.class) {
				continue;
			}
			field.setAccessible(true);
			Object value = field.get(null);
			// Collections and maps are emptied in place, which resets even final containers that
			// cannot be reassigned. Other non-final references become null, and final
			// non-container objects are kept.
			if (value instanceof Collection) {
				((Collection<?>) value).clear();
			} else if (value instanceof Map) {
				((Map<?, ?>) value).clear();
			} else if (!Modifier.isFinal(mod)) {
				field.set(null, null);
			}
		}
	}
}
