// Stand-in for the Google Analytics v3 SDK: records nothing and sends nothing.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {
	Tracker() {
	}

	/** Drops the hit. */
	public void send(Map<String, String> params) {
	}
}
