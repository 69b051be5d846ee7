// Stand-in for the Facebook Android SDK 3 SessionState: no state of the stand-in is an opened one.
package com.facebook;

public enum SessionState {
	CREATED,
	CLOSED_LOGIN_FAILED;

	public boolean isOpened() {
		// Fixed false; the SDK's states include opened ones.
		return false;
	}
}
