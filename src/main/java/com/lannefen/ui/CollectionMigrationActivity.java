/*
 * Lets the user either keep the existing shows or wipe them before the upgradeToWatchlist
 * preference is set. Both paths end in onDone, which records that flag, asks the running
 * MainActivity to refresh, and closes with RESULT_OK.
 */
package com.lannefen.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lannefen.App;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.objects.Series;

import java.util.ArrayList;

public class CollectionMigrationActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.skip:
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_collection_migration;
	}
	
	public void onCleanImport(View v) {				
		// onDone is the runnable handed to the loading dialog.
		final Dialog dialog = App.showLoadingProgress(this, new Runnable() {
			@Override
			public void run() {
				onDone();
			}
		});
		
		// Removes every stored show on a worker thread, then dismisses the loading dialog.
		new Thread(new Runnable() {	
			@Override
			public void run() {
				final ArrayList<Series> shows = mDBAdapter.getAllTVShows();
								
				for(Series show : shows) {
					mDBAdapter.removeShow(show);
				}
				
				dialog.dismiss();
			}
		}).start();
	}

	private void onDone() {
		Pref.setPrefBoolean("upgradeToWatchlist", true);
		
		try {
			// Reaches MainActivity through a static reference. Any failure, including a missing
			// instance, is printed, and the finally block still closes this screen.
			MainActivity.sThis.onRefreshButtonClick(null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Keeps the existing shows and goes straight to onDone.
	 */
	public void onMigrate(View v) {
		onDone();
	}
}
