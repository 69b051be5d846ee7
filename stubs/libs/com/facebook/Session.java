// Stand-in for the Facebook Android SDK 3 Session: the sign-in service is not rebuilt, so a session
// never opens, has no access token, and opening it only moves it to CLOSED_LOGIN_FAILED.
package com.facebook;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.List;

public class Session {
	private static Session sActiveSession;

	private SessionState mState = SessionState.CREATED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private Session() {
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	/** There is never a token, as no session opens. */
	public String getAccessToken() {
		return null;
	}

	/** The login cannot succeed: the session ends up closed, never opened. */
	public void openForPublish(OpenRequest openRequest) {
		mState = SessionState.CLOSED_LOGIN_FAILED;
	}

	/**
	 * The context and application id are ignored, so every built session is alike; the SDK's
	 * Builder ties the session to them.
	 */
	public static class Builder {
		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		public OpenRequest(Fragment fragment) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}
}
