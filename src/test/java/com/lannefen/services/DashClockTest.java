/*
 * Binds DashClockLannefen's extension interface after making the binder caller look like the
 * DashClock host. It then initializes the extension with a host that records published data and
 * checks the data produced for the next episode in the local database.
 */
package com.lannefen.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;
import com.lannefen.AppTestCase;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.objects.Series;
import com.lannefen.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DashClockTest extends AppTestCase {

	/** Lets the test call in as the DashClock app: its uid and its signing certificate. */
	private void callAsDashClock() throws Exception {
		// The library's signature constant is private, so it is read by reflection to give the
		// installed host package a matching signature.
		Field official = DashClockExtension.class.getDeclaredField("DASHCLOCK_SIGNATURE");
		official.setAccessible(true);
		PackageInfo host = new PackageInfo();
		host.packageName = "net.nurik.roman.dashclock";
		host.signatures = new Signature[]{(Signature) official.get(null)};
		shadowOf(mApp.getPackageManager()).installPackage(host);
		// 10042 only needs to agree between the package-to-uid mapping and the calling uid.
		shadowOf(mApp.getPackageManager()).setPackagesForUid(10042, host.packageName);
		ShadowBinder.setCallingUid(10042);
	}

	@Test
	public void anUpdatePublishesTheNextEpisodeFromTheLocalDatabase() throws Exception {
		mApp.addToWatchlist(new Series(391077), null);
		// The extension reads the local database, so the test waits until the show's future
		// episode is stored.
		waitUntil(() -> mApp.getDBAdapter().getFutureEpisodes(1, false).size() == 1);
		// With the 24-hour setting, the expected time is formatted as two-digit hour and minute.
		Pref.setPrefBoolean("24h", true);

		callAsDashClock();
		IExtension extension = IExtension.Stub.asInterface(Robolectric.buildService(DashClockLannefen.class)
				.create().get().onBind(new Intent(DashClockExtension.ACTION_EXTENSION)));
		final ExtensionData[] published = new ExtensionData[1];
		extension.onInitialize(new IExtensionHost.Stub() {
			@Override
			public void publishUpdate(ExtensionData data) {
				published[0] = data;
			}

			@Override
			public void addWatchContentUris(String[] uris) {
			}

			@Override
			public void setUpdateWhenScreenOn(boolean b) {
			}

			@Override
			public void removeAllWatchContentUris() {
			}
		}, false);
		extension.onUpdate(DashClockExtension.UPDATE_REASON_INITIAL);
		waitUntil(() -> published[0] != null);

		// The Copper Ledger's season 2 opens ten days after the server's start day, at 02:00 UTC
		Calendar air = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		air.setTimeInMillis(System.currentTimeMillis());
		air.set(Calendar.HOUR_OF_DAY, 2);
		air.set(Calendar.MINUTE, 0);
		air.add(Calendar.DAY_OF_MONTH, 10);
		// The air time is built in UTC and then shifted to the default zone, so the hour and the
		// day can both move. For example, 02:00 UTC in a zone ten hours ahead gives 12:00 on the
		// same day.
		air.setTimeZone(TimeZone.getDefault());
		String time = String.format("%02d:%02d", air.get(Calendar.HOUR_OF_DAY), air.get(Calendar.MINUTE));
		String day = String.format(Locale.ENGLISH, "%tb %d", air, air.get(Calendar.DAY_OF_MONTH));

		ExtensionData data = published[0];
		assertEquals(true, data.visible());
		assertEquals(R.drawable.ic_launcher_clean, data.icon());
		// The status is day then time on two lines, and the expanded body is time, weekday and
		// day.
		assertEquals(day + "\n" + time, data.status());
		assertEquals("The Copper Ledger S02E01", data.expandedTitle());
		assertEquals(time + " | " + String.format(Locale.ENGLISH, "%ta", air) + " " + day, data.expandedBody());
		assertEquals(MainActivity.class.getName(), data.clickIntent().getComponent().getClassName());
	}
}
