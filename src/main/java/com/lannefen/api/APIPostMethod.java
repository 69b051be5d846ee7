/*
 * Implements APIMethod's writeRequest step as a POST. It picks and encodes the body here and sets
 * a matching Content-Type. The body is written as UTF-8 before call() asks for the response code.
 */
package com.lannefen.api;

import com.lannefen.App;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * POSTs the JSON that getEntity() returns; when that is empty, the form parameters from getParams.
 */
public abstract class APIPostMethod extends APIMethod {

	public APIPostMethod(App app) {
		super(app);
	}

	protected abstract void getParams(ArrayList<NameValuePair> params);

	/**
	 * Subclasses that keep this default always send the form from getParams.
	 */
	protected String getEntity() throws JSONException {
		return "";
	}

	@Override
	protected void writeRequest(HttpURLConnection connection) throws IOException, JSONException {
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);

		String body = getEntity();
		// A null entity is treated like an empty one, and only then is getParams called.
		if (body == null || body.length() == 0) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			getParams(params);
			StringBuilder form = new StringBuilder();
			for (NameValuePair param : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Names and values are URL-encoded in UTF-8, and a null value becomes empty.
				// Example: (q, "a b") and (x, null) give q=a+b&x=.
				form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			body = form.toString();
			// Set before getOutputStream, because headers cannot change once the request has
			// started.
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		} else {
			connection.setRequestProperty("Content-Type", "application/json");
		}

		// Closing the stream ends the body; call() then reads the response code.
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
