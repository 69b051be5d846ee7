/*
 * Reacts to SeriesUpdateService broadcasts by refreshing the main screen and switching its
 * progress or database-upgrade indicators through the static MainActivity.sThis. The extra is a
 * negative status code or, during progress, a series id, and a missing extra reads as UPDATE_NONE.
 */
package com.lannefen.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannefen.App;
import com.lannefen.Logger;
import com.lannefen.ui.MainActivity;

// This is the receiver that handles updating the progress in MainActivity
public class SeriesUpdatingReceiver extends BroadcastReceiver {
	public static final String ACTION_RESP =
			"com.lannefen.intent.action.MESSAGE_PROCESSED";
	/**
	 * These negative values share the PARAM_OUT_MSG extra with series ids.
	 */
	public static final int UPGRADING_DATABASE_DONE = -8;
	public static final int UPGRADING_DATABASE = -4;
	public static final int UPDATE_FINISHED = -2;
	public static final int UPDATE_START = -3;
	public static final int UPDATE_NONE = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		int seriesId = intent.getIntExtra(SeriesUpdateService.PARAM_OUT_MSG, UPDATE_NONE);

		// for robustness, try something
		try {
			// The refresh runs first for every message, and the finally block still updates the
			// indicators if it throws.
			App.refreshMainActivity();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// show the state of the update in the main activity
			if (UPDATE_FINISHED == seriesId) {
				// sThis can be null when the main screen does not exist, so each branch checks it.
				if (MainActivity.sThis != null) {
					MainActivity.sThis.showProgressBar(false);
				}
				App.refreshMainActivity();
			} else if (UPGRADING_DATABASE == seriesId) {
				if (MainActivity.sThis != null) {
					MainActivity.sThis.showUpgradingDatabase(true);
				}
			} else if (UPGRADING_DATABASE_DONE == seriesId) {
				if (MainActivity.sThis != null) {
					MainActivity.sThis.showUpgradingDatabase(false);
				}
				try {
					App.refreshMainActivity();
				} catch (Exception e) {
					Logger.l(e);
				}
			} else {
				// Any other value, including UPDATE_START, UPDATE_NONE and series ids, shows the
				// progress bar. A null sThis here throws, and the exception is logged.
				try {
					MainActivity.sThis.showProgressBar(true);
				} catch (Exception e) {
					Logger.l(e);
				}
			}
		}
	}
}
