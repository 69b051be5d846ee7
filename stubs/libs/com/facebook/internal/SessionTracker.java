// Stand-in for the Facebook Android SDK 3 SessionTracker: holds the session it is given (none at
// first); the callback is never called, as no session ever opens.
package com.facebook.internal;

import android.content.Context;

import com.facebook.Session;

public class SessionTracker {
	private Session mSession;

	/**
	 * callback and startTracking are ignored; the SDK's tracker follows the active session.
	 */
	public SessionTracker(Context context, Session.StatusCallback callback, Session session,
			boolean startTracking) {
		mSession = session;
	}

	public Session getSession() {
		return mSession;
	}

	public void setSession(Session session) {
		mSession = session;
	}
}
