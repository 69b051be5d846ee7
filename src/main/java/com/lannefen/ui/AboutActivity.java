/*
 * About screen that shows the app version and offers buttons that open external pages or the store
 * listing through ACTION_VIEW intents. Its layout is set by BaseActivity.onCreate from
 * getLayoutRes.
 */
package com.lannefen.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lannefen.R;

public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before initLayout, because the base class sets the content view that
		// findViewById relies on.
		super.onCreate(savedInstanceState);

		initLayout();
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_about;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow enabled in initLayout behaves like back.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void initLayout() {
		getActionBar().setDisplayHomeAsUpEnabled(true);

		initData();
	}

	private void initData() {
		onLoadDone();
	}

	private void onLoadDone() {
		TextView version = (TextView) findViewById(R.id.versionName);		
		// mApp has already been set by BaseActivity.onCreate when this runs.
		version.setText("V" + mApp.getVersionName());
	}
	

	/**
	 * Public with a single View parameter, the form Android requires for a layout android:onClick
	 * handler.
	 */
	public void onUserVoice(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);	
		intent.setData(Uri.parse("http://feedback.example/"));
		startActivity(intent);
	}
	
	public void onCommunity(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://community.example/"));
		startActivity(intent);
	}
	
	public void onRate(View v) {
		//Open the app's store listing
		Uri uri = Uri.parse("market://details?id=" + getPackageName().toString());
		
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(goToMarket);
	}
}
