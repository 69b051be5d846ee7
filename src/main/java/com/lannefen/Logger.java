/*
 * Debug logging and timing helpers built on android.util.Log. The l overloads print only when
 * their flag is true. The one-argument forms pass the class flag, which is false, so they print
 * nothing. onCreate stores the creation time of an activity or fragment in one static map keyed by
 * class name. onLoadDone logs the milliseconds since that time, and onDestroy logs whatever value
 * the caller passes.
 */
package com.lannefen;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.HashMap;

public class Logger {
	private static final String c_tag = "Lannefen";
	private static final boolean c_debug = false;
	private static HashMap<String, Long> mHashmap = new HashMap<String, Long>();
	
	public static void l(String s) {
		l(s, c_debug);
	}
	
	public static void l(String s, boolean mDebug) {
		if (mDebug && s != null) {
			int currentLength = 0;
			// Log output is split into chunks of this length
			int subtractNr = 130;
			while(currentLength < s.length()) {
				// Example with 300 characters: the substrings are 0-130, 130-260 and 260-300, and
				// the last one is bounded by the length.
				String tmp = s.substring(currentLength, currentLength + subtractNr > s.length() ? s.length() : currentLength + subtractNr);
				Log.d(c_tag, tmp);
				currentLength += subtractNr;
			}
		}
	}

	public static void l(Exception e) {
		l(e, c_debug);
	}

	public static void l(Exception e, boolean mDebug) {
		if (mDebug) e.printStackTrace();
	}

    public static long onCreate(Activity a) {
        long unix = System.currentTimeMillis();
        // Instances of the same class share one key, so a later onCreate overwrites the earlier
        // time.
        mHashmap.put(a.getLocalClassName(), unix);
        Log.i(c_tag, a.getLocalClassName() + " " + unix + " Created");
        return unix;
    }

    public static long onLoadDone(Activity a) {
        // Requires an earlier onCreate for the same name; otherwise get returns null and unboxing
        // it throws.
        long unix = System.currentTimeMillis() - mHashmap.get(a.getLocalClassName());
        Log.i(c_tag, a.getLocalClassName() + " " + unix + " onLoadDone");
        return unix;
    }

    public static void onDestroy(Activity a, long unix) {
        Log.i(c_tag, a.getLocalClassName() + " " + unix + " Destroyed");
    }

    public static long onCreate(Fragment a) {
        long unix = System.currentTimeMillis();
        mHashmap.put(a.getClass().getSimpleName(), unix);
        Log.i(c_tag, a.getClass().getSimpleName() + " " + unix + " Created");
        return unix;
    }

    public static long onLoadDone(Fragment a) {
        long unix = System.currentTimeMillis() - mHashmap.get(a.getClass().getSimpleName());
        Log.i(c_tag, a.getClass().getSimpleName() + " " + unix + " onLoadDone");
        return unix;
    }

    public static void onDestroy(Fragment a, long unix) {
        Log.i(c_tag, a.getClass().getSimpleName() + " " + unix + " Destroyed");
    }
}
