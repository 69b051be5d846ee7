/*
 * Sends the request as a plain GET with no body; subclasses supply only the URL and the reply
 * parsing.
 */
package com.lannefen.api;

import com.lannefen.App;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class APIGetMethod extends APIMethod {

	public APIGetMethod(App app) {
		super(app);
	}

	@Override
	protected void writeRequest(HttpURLConnection connection) throws IOException {
		connection.setRequestMethod("GET");
	}
}
