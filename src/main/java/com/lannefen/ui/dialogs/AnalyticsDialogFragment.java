/*
 * Shows a dialog asking the user to allow or decline analytics. Both buttons mark the question as
 * answered and record the choice as preferences. If a dialog listener is attached, it is told
 * which button was pressed, and then the dialog closes. Declining also turns off the analytics
 * library for the app.
 */
package com.lannefen.ui.dialogs;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lannefen.App;
import com.lannefen.Pref;
import com.lannefen.R;
import com.google.analytics.tracking.android.GoogleAnalytics;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class AnalyticsDialogFragment extends SimpleDialogFragment {
	/**
	 * The fragment-manager tag, the same string used by the other dialogs in this package.
	 */
	public static String TAG = "lannefen";
	
	public static void show(FragmentActivity fa) {
		final AnalyticsDialogFragment dialog = new AnalyticsDialogFragment();
		dialog.show(fa.getSupportFragmentManager(), TAG);
	}
    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		builder.setIcon(R.drawable.ic_action_line_chart_green);
		builder.setTitle(R.string.analytics_opt_out);
		
	    builder.setMessage(R.string.analytics_opt_out_info);
	    // Back press and outside touches cannot close it, so the user must press one of the two
	    // buttons, and both write analytics_opt_out_popup.
	    setCancelable(false);
	    
	    builder.setPositiveButton(R.string.allow, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				// Allowing clears the opt-out flag, and the popup flag records that the question
				// was answered.
				Pref.setPrefBoolean("analytics_opt_out", false);
				Pref.setPrefBoolean("analytics_opt_out_popup", true);			
				ISimpleDialogListener listener = getDialogListener();
		        if (listener != null) {
		        // Request code 0 is passed on both buttons.
		        listener.onPositiveButtonClicked(0);
		        }
				dismiss();
			}
		});
	    builder.setNegativeButton(R.string.decline, new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
				Pref.setPrefBoolean("analytics_opt_out", true);
				Pref.setPrefBoolean("analytics_opt_out_popup", true);
				// The preference only stores the choice; this call tells the analytics library
				// itself to opt the app out.
				GoogleAnalytics myInstance = GoogleAnalytics.getInstance(App.getInstance(v.getContext()));
				myInstance.setAppOptOut(true);
				ISimpleDialogListener listener = getDialogListener();
		        if (listener != null) {
		        listener.onNegativeButtonClicked(0);
		        }				
				dismiss();
		    }
		});
    	
        return builder;
    }
}
