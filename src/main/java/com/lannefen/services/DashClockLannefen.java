/*
 * Feeds a DashClock extension with the next episode: onUpdateData asks the database adapter for
 * future episodes with arguments 1 and false and shows the first one, together with its series
 * title, or hides the extension when the list is empty. A visible entry carries a short status
 * (date and time), an expanded title and body, and a click intent that opens the main activity.
 */
package com.lannefen.services;

import android.content.Intent;

import com.lannefen.App;
import com.lannefen.DBAdapter;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.managers.SeriesManager;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

import java.util.ArrayList;
import java.util.Calendar;

public class DashClockLannefen extends DashClockExtension{
	private App mApp;
	@Override
	protected void onUpdateData(int reason) {
		mApp = App.getInstance(getBaseContext());

		DBAdapter dba = mApp.getDBAdapter();
		ArrayList<Episode> episodes = dba.getFutureEpisodes(1, false);
		Intent intent = new Intent(mApp, App.getMainActivityClass(getBaseContext()));

		ExtensionData data = new ExtensionData();
		if(episodes.size() == 0){
			data.visible(false);
		}else{
			Episode episode = episodes.get(0);
			Series s = SeriesManager.getSeries(mApp, episode.getSeriesId());

			data.visible(true);
			data.icon(R.drawable.ic_launcher_clean);

			Calendar cal = episode.getAirCalendar();
			StringBuilder time = new StringBuilder();

			// HOUR_OF_DAY runs 0–23 and HOUR runs 0–11, so an 15:05 air time gives hour 15 with
			// the "24h" preference and hour 3 without it, each passed through App.pad before the
			// minutes are appended.
			time.append((Pref.getPrefBoolean("24h") ? App.pad(cal.get(Calendar.HOUR_OF_DAY)) : App.pad(cal.get(Calendar.HOUR))));
			time.append(":");
			time.append(App.pad(cal.get(Calendar.MINUTE)));

			data.status(episode.getMonthAndDay() + "\n" + time);

			// Spaces are removed from the episode index so it stays one token after the series
			// title.
			String title = s.getTitle() + " " + episode.getEpisodeIndex().replace(" ", "");
			String body = time + " | " + episode.getWeekDay() + " " + episode.getMonthAndDay();

			data.expandedTitle(title);
			data.expandedBody(body);

			data.clickIntent(intent);
		}

		publishUpdate(data);
	}
}
