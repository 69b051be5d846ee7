// Stand-in for the Google Analytics v3 SDK: records nothing and sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;

	private boolean mAppOptOut;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/** Only kept, so that the last choice can be read back; nothing is sent either way. */
	public void setAppOptOut(boolean optOut) {
		mAppOptOut = optOut;
	}

	public boolean getAppOptOut() {
		return mAppOptOut;
	}

	/**
	 * A new Tracker on each call with the id ignored; the SDK keeps one per id.
	 */
	public Tracker getTracker(String trackingId) {
		return new Tracker();
	}
}
