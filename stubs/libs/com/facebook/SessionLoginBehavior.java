// Stand-in for the Facebook Android SDK 3 SessionLoginBehavior (the sign-in is not rebuilt).
package com.facebook;

public enum SessionLoginBehavior {
	/**
	 * The SDK also has SSO_ONLY and SUPPRESS_SSO.
	 */
	SSO_WITH_FALLBACK
}
