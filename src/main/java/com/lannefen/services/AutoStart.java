/*
 * Starts the notification service and then the series update service on every broadcast it
 * receives, whatever the intent's action.
 */
package com.lannefen.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStart extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(
				new Intent(context, ShowNotificationService.class));
		context.startService(new Intent(context, SeriesUpdateService.class));
	}

}
