/*
 * Counts app launches in the "apprater" preferences and shows the rating dialog once both a launch
 * threshold and a day threshold are reached. app_launched is meant to run on each launch: it
 * increments the stored count, records the first-launch time once, decides whether to show the
 * dialog, and then commits both values. showRateDialog opens the same dialog directly and passes
 * no editor.
 */
package com.lannefen;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.lannefen.ui.dialogs.AppRateDialogFragment;

public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;
	
	public static void app_launched(FragmentActivity mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0); 
		// Once "dontshowagain" is true, launches are no longer counted.
		if (prefs.getBoolean("dontshowagain", false)) { return ; }
		
        SharedPreferences.Editor editor = prefs.edit(); 
        
        // Increment launch counter 
        long launch_count = prefs.getLong("launch_count", 0) + 1; 
        editor.putLong("launch_count", launch_count);
        
        // Get date of first launch 
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0); 
        if (date_firstLaunch == 0) { 
            date_firstLaunch = System.currentTimeMillis(); 
            editor.putLong("date_firstlaunch", date_firstLaunch); 
        } 
        
        // Wait at least n days before opening 
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // Three days is 3*24*60*60*1000 = 259,200,000 ms, which still fits in an int.
            if (System.currentTimeMillis() >= date_firstLaunch +  (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) { 
            	AppRateDialogFragment.show(mContext, editor);
            } 
        }
        
        editor.commit();
    }

	public static void showRateDialog(FragmentActivity mContext) {
		AppRateDialogFragment.show(mContext, null);
	}
}
