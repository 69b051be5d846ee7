/*
 * Schedules a notification alarm for the soonest upcoming episode when the "showNotifications"
 * preference is on. onHandleIntent holds a partial wake lock, reads every upcoming row from
 * EpisodeDataSource, then requests the first row's show asynchronously; the callback finds the
 * episode, shifts its air time by the user's offset and sets an exact (KitKat and later) or plain
 * RTC_WAKEUP alarm that broadcasts to AlarmReceiver. The wake lock is released either directly
 * when there are no rows or inside that callback, which also stops the service.
 */
package com.lannefen.services;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.PowerManager;

import com.lannefen.App;
import com.lannefen.Pref;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;
import com.lannefen.managers.plexus.database.EpisodeDataSource;
import com.lannefen.receivers.AlarmReceiver;
import com.lannefen.types.EpisodeRow;
import com.lannefen.types.Show;
import com.lannefen.types.series.Episode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class ShowNotificationService extends IntentService{
	public static final String FIRST_NOTIFICATION_SERVICE = "firstNotificationService";
	/**
	 * Set only after a successful lookup, so any later run of the same callback instance does
	 * nothing.
	 */
	private boolean mNotified = false;
	private App mApp;
	private PlexusManager mPlexusManager;

	/**
	 * Acquired in onHandleIntent and possibly released from the async callback, so it is kept as a
	 * field.
	 */
	private PowerManager.WakeLock mWakeLock;

	public ShowNotificationService(){
		super("NotifService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Returns before the wake lock is taken, so nothing needs releasing on this path.
		if(!Pref.getPrefBoolean("showNotifications")) return;

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "lannefen");
		mWakeLock.acquire();

		mApp = App.getInstance(getBaseContext());
		mPlexusManager = PlexusManager.getInstance(mApp);

		EpisodeDataSource datasource = new EpisodeDataSource(mApp);
		datasource.open();
		
		Cursor cursor = datasource.getUpcomingEpisodes();

		final ArrayList<EpisodeRow> episodes = new ArrayList<EpisodeRow>();
		// All rows are read into the list, though only the first one is used below.
		cursor.moveToFirst();
		
		while(!cursor.isAfterLast()){
			EpisodeRow episode = new EpisodeRow(cursor);
			episodes.add(episode);

			cursor.moveToNext();
		}
		
		datasource.close();

		// No callback runs without rows, so the wake lock is released here.
		if(episodes.isEmpty()) mWakeLock.release();

		final AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The cursor is ordered by air time: the soonest row's show is requested asynchronously,
		// and its callback schedules the alarm, releases the wake lock and stops the service.
		if(!episodes.isEmpty()){
			final EpisodeRow episodeRow = episodes.get(0);

			mPlexusManager.getShowAsync(episodeRow.getSeriesId(), new PlexusCallback() {
				@Override
				public void onCallback(Object object){
					if(!mNotified){
						try {
							Show show = mPlexusManager.getShow(episodeRow.getSeriesId());
							Episode episode = show.getEpisode(episodeRow.getSeason(), episodeRow.getEpisode());
							Calendar episodeCalendar = episode.getCalendar();

							// The preference is stored as a string; parseInt throws on a
							// non-numeric value, and only IOException is caught here. With an air
							// time of 20:00 and an offset of -1 the alarm is set for 19:00.
							int offset = Integer.parseInt(Pref.getPrefString("notification_time_offset")); // get value from preferences
							episodeCalendar.add(Calendar.HOUR_OF_DAY, offset);

							long epId = episode.getTvdbId();
							// The key is "ep" followed by the id, for example "ep12345"; this
							// service only reads it and never sets it.
							boolean episodeNotified = Pref.getPrefBoolean("ep" + epId); // default -> not notified

							boolean shouldNotify = !episodeNotified;

							if(shouldNotify){
								Intent intent = new Intent(getBaseContext(), AlarmReceiver.class);
								intent.putExtra("showId", show.getId());
								intent.putExtra("episodeId", epId);

								// Using the episode id as request code keeps one PendingIntent per
								// episode, and FLAG_UPDATE_CURRENT replaces its extras if the same
								// episode is scheduled again.
								PendingIntent sender = PendingIntent.getBroadcast(ShowNotificationService.this, (int) epId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

								setAlarm(am, episodeCalendar, sender);
							}
							mNotified = true;
						} catch (IOException e) {
							e.printStackTrace();
						}

						// isHeld prevents releasing twice.
						if(mWakeLock.isHeld()) mWakeLock.release();

						// Runs even after an IOException, so a failed lookup ends the service
						// without scheduling.
						stopSelf();
					}
				}
			}, true);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setAlarm(AlarmManager am, Calendar calendar, PendingIntent sender){
		// From KitKat on, set() may be deferred by the system, so setExact keeps the alarm at the
		// computed time.
		if(App.isAtleastKitKat()){
			am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		}else{
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		}
	}
}
