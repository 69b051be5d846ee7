/*
 * Asks whether to remove a show from the watchlist. "Yes" passes the show to an OnRemoveSeries
 * listener, and "No" only closes. show does not display the dialog: it stores the show in a static
 * field and returns a new instance for the caller to set up and show.
 */
package com.lannefen.ui.dialogs;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lannefen.R;
import com.lannefen.types.Show;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class RemoveSeriesDialog extends SimpleDialogFragment {
	public static String TAG = "lannefen";
	/**
	 * Static, so it holds the last show passed to show; build needs it set, because it reads the
	 * title.
	 */
	private static Show mShow;
	private OnRemoveSeries onRemoveListener;
	
	public interface OnRemoveSeries {
		void onRemoveSeries(Show show);
	}

    public void setOnRemoveListener(OnRemoveSeries onRemoveListener) {
        this.onRemoveListener = onRemoveListener; 
    }
	
	public static RemoveSeriesDialog show(FragmentActivity fa, Show show) {
		mShow = show;
		final RemoveSeriesDialog mRemoveSeriesDialog = new RemoveSeriesDialog();
		// The caller must attach a listener and display this instance itself.
		return mRemoveSeriesDialog; 
	}
    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		builder.setIcon(R.drawable.ic_action_trash_green);
		builder.setTitle(R.string.remove_series_title);
		
	    builder.setMessage("Do you wish to remove " + mShow.getTitle() + " from your Watchlist?");
        
	    builder.setPositiveButton(R.string.yes, new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
	        	// A dialog re-created by the system has no listener, so "Yes" only closes it.
	        	if (onRemoveListener != null) onRemoveListener.onRemoveSeries(mShow);
				dismiss();
		    }
		});
	    builder.setNegativeButton(R.string.no, new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
				dismiss();
		    }
		});
        
        // Back press or an outside touch closes the dialog without calling the listener.
        setCancelable(true);
        
        return builder;
    }
}
