/*
 * Decides whether the what's-new dialog is due and builds it. The constructor reads two values
 * once: the stored versionCode and the installed one. isFirstRun compares them. getLogDialog asks
 * readLog for the message, which keeps only releases newer than the stored code. Because the
 * current code is written back only when the dialog appears, a dialog that is built but never
 * shown leaves isFirstRun true.
 */
package com.lannefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;

import org.xmlpull.v1.XmlPullParser;

/**
 * The "what's new" dialog. Releases come from res/xml/changelog_master.xml; the versionCode of the
 * last run that showed the log is kept in the default SharedPreferences.
 */
public class ChangeLog {
	/**
	 * Key in the default SharedPreferences. Before any dialog has been shown it is absent and
	 * reads as 0.
	 */
	private static final String PREF_VERSION_CODE = "changelog_version_code";

	private final Context mContext;
	private final SharedPreferences mPrefs;
	private final int mLastVersionCode;
	private final int mVersionCode;

	public ChangeLog(Context context) {
		mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The default of 0 makes every release with a versioncode above 0 count as new on a fresh
		// install.
		mLastVersionCode = mPrefs.getInt(PREF_VERSION_CODE, 0);

		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure versionCode stays 0. With nothing stored, isFirstRun is then false.
			Logger.l(e);
		}
		mVersionCode = versionCode;
	}

	/**
	 * True when this versionCode differs from the one stored when the log was last shown, so also
	 * on the very first run.
	 */
	public boolean isFirstRun() {
		return mLastVersionCode != mVersionCode;
	}

	/**
	 * The releases newer than the last shown one (all of them on the first run). Showing the dialog
	 * stores the current versionCode, so the log shows once per version.
	 */
	public AlertDialog getLogDialog() {
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.changelog_title)
				.setMessage(readLog())
				.setPositiveButton(R.string.changelog_ok_button, null)
				.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				// Written when the dialog appears rather than when it is created. For example,
				// after showing under versionCode 12, isFirstRun stays false until the code
				// changes.
				mPrefs.edit().putInt(PREF_VERSION_CODE, mVersionCode).commit();
			}
		});
		return dialog;
	}

	/**
	 * Walks the XML events once. A release tag turns showRelease on only if its versioncode
	 * exceeds mLastVersionCode, and change tags are appended only while it is on. Example: stored
	 * 5 and releases 7, 6, 5 gives the headers and changes of 7 and 6; the changes under 5 are
	 * skipped.
	 */
	private String readLog() {
		StringBuilder sb = new StringBuilder();
		XmlResourceParser parser = mContext.getResources().getXml(R.xml.changelog_master);
		try {
			boolean showRelease = false;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					if ("release".equals(parser.getName())) {
						// A release without this attribute reads as 0, so it is skipped whenever
						// the stored code is 0 or more.
						int code = parser.getAttributeIntValue(null, "versioncode", 0);
						showRelease = code > mLastVersionCode;
						if (showRelease) {
							// Puts a blank line between releases but not before the first.
							if (sb.length() > 0) {
								sb.append("\n");
							}
							sb.append(parser.getAttributeValue(null, "version")).append("\n");
						}
					} else if ("change".equals(parser.getName()) && showRelease) {
						// nextText returns the element's text and leaves the parser on its
						// END_TAG, so the following next() moves past the element.
						sb.append("\u2022 ").append(parser.nextText().trim()).append("\n");
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// A malformed resource logs the error and keeps whatever text was built before it.
			Logger.l(e);
		} finally {
			parser.close();
		}
		// Removes the trailing newline. Returns an empty string when no release is newer.
		return sb.toString().trim();
	}
}
