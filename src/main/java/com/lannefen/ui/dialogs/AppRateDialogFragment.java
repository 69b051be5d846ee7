/*
 * Asks the user to rate the app and logs the pressed button as a "Rate App" event. "Rate" opens
 * the app's store page. Both "Rate" and "No thanks" set dontshowagain through the editor handed to
 * show. "Later" writes nothing, so the caller can ask again. The editor sits in a static field, so
 * the editor from the most recent show call is the one every instance writes to.
 */
package com.lannefen.ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lannefen.App;
import com.lannefen.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class AppRateDialogFragment extends SimpleDialogFragment {
	public static String TAG = "lannefen";
	private App mApp;
	/**
	 * Stays null until show runs; the handlers skip the write when it is null.
	 */
	private static SharedPreferences.Editor mEditor;
	
	public static void show(FragmentActivity fa, final SharedPreferences.Editor editor) {
		mEditor = editor;
		final AppRateDialogFragment dialog = new AppRateDialogFragment();
		dialog.show(fa.getSupportFragmentManager(), TAG);
	}
	
    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        final Context context = builder.getContext();
        // Kept for the trackEvent calls in the button handlers, which run after build returns.
        mApp = App.getInstance(context);
		builder.setIcon(R.drawable.ic_action_google_play);
		// The dialog_title and rate_message resources are format strings, each filled with the app
		// name.
		builder.setTitle(String.format(context.getString(R.string.dialog_title), context.getString(R.string.app_name)));
		builder.setMessage(String.format(context.getString(R.string.rate_message), context.getString(R.string.app_name)));
		setCancelable(true);
        builder.setPositiveButton(R.string.rate, new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
				mApp.trackEvent("Rate App", "Rate Now", null, null);
	    		// Builds a market details URI from this app's own package name, so the store opens
	    		// on this app's page.
	    		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName().toString())));
	            if (mEditor != null) {
	               	mEditor.putBoolean("dontshowagain", true);
	            	// commit writes the flag to storage before returning.
	            	mEditor.commit();
	            	}
	        	dismiss();
		    }
		});
	    builder.setNeutralButton(R.string.later, new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
				// "Later" writes no flag, so the rating prompt can appear again.
				mApp.trackEvent("Rate App", "Later", null, null);
	        	dismiss();
		    }
		});
	
	    builder.setNegativeButton(R.string.no_thanks, new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
				mApp.trackEvent("Rate App", "No Thanks", null, null);
				if (mEditor != null) {
					mEditor.putBoolean("dontshowagain", true);
		        	mEditor.commit();
		        	}
			    dismiss();
		    }
		});
        
        return builder;
    }
}
