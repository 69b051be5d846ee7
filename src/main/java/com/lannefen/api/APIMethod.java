/*
 * Runs one HTTP exchange per call() and routes its outcome to listener callbacks. Subclasses
 * supply the URL, the request writing and the reply parsing, and call() invokes them in that order
 * on one connection. Every outcome goes through post, so setHandler decides the thread for all
 * callbacks alike. mSuccessful is the only state kept between calls and is reset at the start of
 * each one.
 */
package com.lannefen.api;

import android.os.Handler;
import android.util.Xml;

import com.lannefen.App;
import com.lannefen.Logger;
import com.lannefen.Pref;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One blocking request to a web API. call() requests getURL(), hands the reply to parseJSON (or to
 * parseXML when mFormat is FORMAT_XML) and then runs the OnDone callback. A reply with an error
 * status goes to OnNetworkError.onServiceError with the server's message when an error listener is
 * set; without one it is parsed like any other reply. Callbacks run on the handler given to
 * setHandler, or else on the thread that called call().
 */
public abstract class APIMethod {

	public static final int FORMAT_JSON = 1;
	public static final int FORMAT_XML = 2;

	public interface OnDone {
		void onDone();
	}

	public interface OnNetworkError {
		void onNetworkNotAvailable();

		void onConnectionError();

		void onServiceError(String message);
	}

	protected App mApp;
	protected int mFormat = FORMAT_JSON;
	protected OnNetworkError mOnNetworkError;
	private OnDone mOnDone;
	private Handler mHandler;
	/**
	 * Read after OnDone fires; stays false for any path that ends in an error callback.
	 */
	private boolean mSuccessful;

	public APIMethod(App app) {
		mApp = app;
	}

	protected abstract String getURL() throws UnsupportedEncodingException;

	protected abstract void parseJSON(String string) throws JSONException;

	protected abstract void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException;

	/**
	 * Sets the method and writes the request body, if any.
	 */
	protected abstract void writeRequest(HttpURLConnection connection) throws IOException, JSONException;

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setOnLoadDone(OnDone onDone) {
		mOnDone = onDone;
	}

	public void setOnNetworkError(OnNetworkError onNetworkError) {
		mOnNetworkError = onNetworkError;
	}

	/**
	 * True once a request got a reply without an error status and the reply was parsed.
	 */
	public boolean isSuccessful() {
		return mSuccessful;
	}

	public void call() {
		mSuccessful = false;
		// No connection is opened while offline, and OnDone is not called.
		if (!mApp.isNetworkAvail()) {
			if (mOnNetworkError != null) {
				post(new Runnable() {
					public void run() {
						mOnNetworkError.onNetworkNotAvailable();
					}
				});
			}
			return;
		}

		HttpURLConnection connection = null;
		try {
			// getEndpointURL may redirect the Trakt host before the connection opens.
			connection = (HttpURLConnection) new URL(getEndpointURL()).openConnection();
			// Timeouts of 15 s to connect and 30 s to read. Exceeding either throws an
			// IOException, which ends in onConnectionError.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			writeRequest(connection);

			int status = connection.getResponseCode();
			// For statuses of 400 and up HttpURLConnection throws from getInputStream, so the
			// error stream is read instead. A null error stream becomes an empty string in read.
			String reply = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
			Logger.l(getClass().getSimpleName() + " " + status + " " + reply);

			// The early return still runs the finally block, so the connection is always
			// disconnected.
			if (status >= 400 && mOnNetworkError != null) {
				onServiceError(getErrorMessage(reply, connection.getResponseMessage()));
				return;
			}

			if (mFormat == FORMAT_XML) {
				XmlPullParser xpp = Xml.newPullParser();
				xpp.setInput(new StringReader(reply));
				parseXML(xpp);
			} else {
				parseJSON(reply);
			}
			// When there is no error listener, an error reply is parsed anyway. It leaves this
			// false while OnDone still runs.
			mSuccessful = status < 400;

			if (mOnDone != null) {
				post(new Runnable() {
					public void run() {
						mOnDone.onDone();
					}
				});
			}
		} catch (IOException e) {
			Logger.l(e);
			if (mOnNetworkError != null) {
				post(new Runnable() {
					public void run() {
						mOnNetworkError.onConnectionError();
					}
				});
			}
		} catch (JSONException e) {
			// Parse failures are reported as service errors carrying the parser's message, and
			// OnDone is not called.
			Logger.l(e);
			onServiceError(e.getMessage());
		} catch (XmlPullParserException e) {
			Logger.l(e);
			onServiceError(e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * getURL() with the Trakt host replaced by the endpoint set in Pref.TRAKT_ENDPOINT, if any.
	 */
	private String getEndpointURL() throws UnsupportedEncodingException {
		String url = getURL();
		String endpoint = Pref.getPrefString(Pref.TRAKT_ENDPOINT);
		if (endpoint != null) {
			url = url.replaceFirst("^https?://api\\.trakt\\.tv", endpoint);
		}
		return url;
	}

	private void onServiceError(final String message) {
		if (mOnNetworkError != null) {
			post(new Runnable() {
				public void run() {
					mOnNetworkError.onServiceError(message);
				}
			});
		}
	}

	private static String getErrorMessage(String reply, String fallback) {
		try {
			JSONObject json = new JSONObject(reply);
			// Prefers "error", then "message". If the reply is not JSON or has neither key, a
			// JSONException returns the HTTP status text instead.
			return json.has("error") ? json.getString("error") : json.getString("message");
		} catch (JSONException e) {
			return fallback;
		}
	}

	/**
	 * Without a handler the callback runs synchronously, before call() returns.
	 */
	private void post(Runnable runnable) {
		if (mHandler != null) {
			mHandler.post(runnable);
		} else {
			runnable.run();
		}
	}

	/**
	 * Buffers the whole reply in memory, decodes it as UTF-8 and always closes the stream.
	 */
	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
