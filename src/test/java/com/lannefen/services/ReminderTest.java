/*
 * Follows a reminder from the watchlist sync to the notification. ShowNotificationService
 * schedules an alarm for the soonest unaired watchlist episode, offset by the notification
 * setting. Firing the alarm posts a notification whose first action runs MarkService. That records
 * the episode as seen on the server and in the on-disk watch data, then removes the notification.
 */
package com.lannefen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lannefen.AppTestCase;
import com.lannefen.Pref;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;
import com.lannefen.types.Show;
import com.lannefen.types.series.Episode;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;

public class ReminderTest extends AppTestCase {

	@Test
	public void theAlarmForTheNextEpisodeShowsANotificationWhoseActionMarksItSeen() throws Exception {
		logIn("ada", "ada-pass1");
		Pref.setPrefBoolean(WatchlistUpdateService.PREF_FIRST_PLEXUS_RUN, false);
		runService(WatchlistUpdateService.class, new Intent());
		// An offset of "-2" puts the alarm two hours before airing, as the trigger check below
		// expects.
		Pref.setPrefString(Pref.PREF_NOTIFICATION_OFFSET, "-2");
		// Saltmarsh Station (next in 7 days) is held in memory and answers before Harbor Lights (next
		// in 6 days), whose stored copy is gone, so it comes from the server
		new File(mApp.getFilesDir(), "shows/384210.clf").delete();
		final Show[] loaded = new Show[1];
		PlexusManager.getInstance(mApp).getShowAsync(402556L, (PlexusCallback<Show>) show -> loaded[0] = show, true);
		waitUntil(() -> loaded[0] != null);

		runService(ShowNotificationService.class, new Intent());
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
		// Scheduling can finish on a worker thread, so the test polls until an alarm appears.
		waitUntil(() -> alarms.peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		final long showId = fired.getLongExtra("showId", 0);
		long episodeId = fired.getLongExtra("episodeId", 0);

		// the alarm is for the soonest episode of the watchlist's shows, two hours before it airs
		final PlexusManager plexus = PlexusManager.getInstance(mApp);
		Show show = null;
		Episode next = null;
		for (long id : mServer.watchlist("ada")) {
			for (Episode e : plexus.getShow(id).getAllUnairedEpisodes()) {
				if (next == null || e.getFirstAiredFixed() < next.getFirstAiredFixed()) {
					next = e;
					show = plexus.getShow(id);
				}
			}
		}
		assertEquals(show.getId(), showId);
		assertEquals(next.getTvdbId(), episodeId);
		assertEquals(next.getFirstAiredFixed() - 2 * 3600000L, alarm.getTriggerAtMs());

		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are keyed by the episode id cast to int.
		Notification notification = shadowOf(manager).getNotification((int) episodeId);
		assertEquals(show.getTitle(), shadowOf(notification).getContentTitle().toString());
		assertEquals(next.getEpisodeIndex() + " " + next.getTitle(mApp), shadowOf(notification).getContentText().toString());

		final Episode marked = next;
		runService(MarkService.class, shadowOf(notification.actions[0].actionIntent).getSavedIntent());
		final String mark = marked.getSeasonNumber() + ":" + marked.getEpisodeNumber();
		// Both the server's record and the on-disk watch data must show the mark before the
		// notification check.
		waitUntil(() -> mServer.seen("ada", showId).contains(mark) && plexus.getWatchDataFromDisk(showId).isWatched(marked));
		assertNull(shadowOf(manager).getNotification((int) episodeId));
	}

	@Test
	public void withNoUpcomingEpisodeNothingIsScheduledAndTheWakeLockIsReleased() throws Exception {
		runService(ShowNotificationService.class, new Intent());
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
