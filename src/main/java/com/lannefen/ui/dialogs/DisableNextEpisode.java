/*
 * Asks whether to hide the next-episode display. "Yes" sets disable_next_episode to true and then
 * notifies the dialog listener. "No" only notifies the listener. Both use request code 0 and close
 * the dialog.
 */
package com.lannefen.ui.dialogs;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lannefen.Pref;
import com.lannefen.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class DisableNextEpisode extends SimpleDialogFragment {
	public static String TAG = "lannefen";
	
	public static void show(FragmentActivity fa) {
		final DisableNextEpisode dialog = new DisableNextEpisode();
		dialog.show(fa.getSupportFragmentManager(), TAG);
	}
    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		builder.setIcon(R.drawable.ic_action_tick_green_light);
		builder.setTitle("Hide Next Episode?");
		
	    builder.setMessage("You can cancel this in the settings later");
	    // Closing by back press or an outside touch writes nothing and calls no listener.
	    setCancelable(true);
	    builder.setPositiveButton(R.string.yes, new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {			
				// Written before the listener runs, so the listener is called after the flag is
				// already set.
				Pref.setPrefBoolean("disable_next_episode", true);
				ISimpleDialogListener listener = getDialogListener();
		        if (listener != null) {
		        listener.onPositiveButtonClicked(0);
		        }
				dismiss();
				}
		});
	    builder.setNegativeButton(R.string.no, new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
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
