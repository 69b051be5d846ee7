/*
 * Marks one episode as watched from the extras of an intent: it loads the show for the series id
 * through PlexusManager, finds the episode by id, can cancel a notification, and passes a
 * one-element list to setEpisodesAsWatched with a callback that does nothing. An IOException from
 * loading the show is only printed, so nothing is marked in that case.
 */
package com.lannefen.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lannefen.App;
import com.lannefen.interfaces.OnEpisodeWatched;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.types.Show;
import com.lannefen.types.series.Episode;

import java.io.IOException;
import java.util.ArrayList;

public class MarkService extends IntentService {
	private App mApp;
	public final static String KEY_EXTRA_CANCEL_NOTIFICATION = "cancel";
	public final static String KEY_EXTRA_EPISODE_ID = "episodeId";
	public final static String KEY_EXTRA_SERIES_ID = "seriesId";

	public MarkService() {
		super("MarkService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mApp = App.getInstance(getBaseContext());
		final PlexusManager plexusManager = PlexusManager.getInstance(mApp);

		Bundle data = intent.getExtras();
		final boolean cancelNotification = data.getBoolean(KEY_EXTRA_CANCEL_NOTIFICATION, false);
		// getLong returns 0 when an id extra is absent.
		final long episodeId	= data.getLong(KEY_EXTRA_EPISODE_ID);
		final long seriesId	= data.getLong(KEY_EXTRA_SERIES_ID);

		final ArrayList<Episode> episodes = new ArrayList<Episode>();
		Episode episode = null;
		try{
			Show show = plexusManager.getShow(seriesId);
			episode = show.getEpisode(episodeId);
			// The notification is cancelled before the episode is marked, and its id is the
			// episode id.
			if(cancelNotification){
				cancelNotification(getBaseContext(),episodeId);
			}
			episodes.add(episode);

			plexusManager.setEpisodesAsWatched(show, episodes, true, new OnEpisodeWatched(){
				@Override
				public void onEpisodeWatched(com.lannefen.objects.Episode episode) {
				}

			});
		}catch (IOException e) {

			e.printStackTrace();
		}
	}

	public static void cancelNotification(Context ctx, long notifyId) {
		String ns = NOTIFICATION_SERVICE;
		NotificationManager mNM = (NotificationManager) ctx.getSystemService(ns);
		// The long id is cast to int, so a notification must have been posted under the same
		// truncated value to be matched here.
		mNM.cancel((int) notifyId);
	}
}
