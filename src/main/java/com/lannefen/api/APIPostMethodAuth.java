/*
 * Gives POST subclasses the stored account's username and password from Pref, as protected hooks
 * they can override.
 */
package com.lannefen.api;

import com.lannefen.App;
import com.lannefen.Pref;

/**
 * A POST to Trakt that authenticates with the stored account: the username and the SHA-1 of the
 * password that the login saved.
 */
public abstract class APIPostMethodAuth extends APIPostMethod {

	public APIPostMethodAuth(App app) {
		super(app);
	}

	protected String getUsername() {
		return Pref.getUsername();
	}

	protected String getPassword() {
		return Pref.getPassword();
	}
}
