/*
 * Turns an alarm broadcast into an episode notification. The show is loaded through PlexusManager,
 * and two PendingIntents keyed by the episode id are built: one opens the main activity and one
 * starts MarkService. The notification is then posted, and Pref records that the episode was
 * notified. Any failure to load the show or episode ends quietly with no notification.
 */
package com.lannefen.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lannefen.App;
import com.lannefen.Logger;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.services.MarkService;
import com.lannefen.types.Show;
import com.lannefen.types.series.Episode;

import java.io.IOException;

/**
 * Receives the alarm that ShowNotificationService sets for an airing episode ("showId" and
 * "episodeId" extras) and shows its notification, whose id is the episode id cast to int. The
 * notification's action starts MarkService, which marks the episode seen and cancels it.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		App app = App.getInstance(context);
		// Missing extras read as 0.
		long showId = intent.getLongExtra("showId", 0);
		long episodeId = intent.getLongExtra("episodeId", 0);

		Show show;
		Episode episode;
		try {
			show = PlexusManager.getInstance(app).getShow(showId);
			episode = show.getEpisode(episodeId);
		} catch (IOException e) {
			// A load failure is only logged: no notification is posted and the episode is not
			// flagged.
			Logger.l(e);
			return;
		}
		// An unknown episode also leaves the "ep" flag unset.
		if (episode == null) {
			return;
		}

		Intent mark = new Intent(context, MarkService.class);
		mark.putExtra(MarkService.KEY_EXTRA_CANCEL_NOTIFICATION, true);
		mark.putExtra(MarkService.KEY_EXTRA_EPISODE_ID, episodeId);
		mark.putExtra(MarkService.KEY_EXTRA_SERIES_ID, showId);
		// Using the episode id as request code gives each episode its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same code.
		PendingIntent markIntent = PendingIntent.getService(context, (int) episodeId, mark, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent open = new Intent(context, App.getMainActivityClass(context));
		// Carries no extras, so tapping only opens the main activity.
		PendingIntent openIntent = PendingIntent.getActivity(context, (int) episodeId, open, PendingIntent.FLAG_UPDATE_CURRENT);

		// setAutoCancel removes the notification only on a content tap. The action does not remove
		// it, which is why MarkService is told to cancel it.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(show.getTitle())
				.setContentText(episode.getEpisodeIndex() + " " + episode.getTitle(context))
				.setContentIntent(openIntent)
				.setAutoCancel(true)
				.addAction(R.drawable.ic_action_tick_white, context.getString(R.string.mark_as_watched), markIntent);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same int id as the PendingIntents. A second alarm for one episode replaces its
		// notification instead of adding one.
		manager.notify((int) episodeId, builder.build());

		// ShowNotificationService skips episodes that were already notified.
		Pref.setPrefBoolean("ep" + episodeId, true);
	}
}
