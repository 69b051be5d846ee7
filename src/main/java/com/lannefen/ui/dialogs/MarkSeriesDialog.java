/*
 * Asks whether to mark a show as watched. The watched and unwatched buttons pass the show to an
 * OnMarkSeries listener, and cancel just closes. show does not display anything: it stores the
 * show in a static field and returns a new instance, and the caller then sets the listener and
 * displays the dialog. Because the show is static, every instance uses the show passed most
 * recently.
 */
package com.lannefen.ui.dialogs;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lannefen.R;
import com.lannefen.types.Show;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class MarkSeriesDialog extends SimpleDialogFragment {
	public static String TAG = "lannefen";
	/**
	 * build reads mShow.getTitle(), so show must run before the dialog is built or that call gets
	 * a null show.
	 */
	private static Show mShow;
	private OnMarkSeries onMarkListener;
	
	public interface OnMarkSeries {
		void onMarkSeen(Show show);
		void onMarkUnseen(Show show);
	}

    /**
     * Held only by this instance, never by the static state.
     */
    public void setOnMarkListener(OnMarkSeries onMarkListener) {
        this.onMarkListener = onMarkListener; 
    }
	
	public static MarkSeriesDialog show(FragmentActivity fa, Show show) {
		mShow = show;
		final MarkSeriesDialog mMarkSeriesDialog = new MarkSeriesDialog();
		// The caller must display the returned dialog itself, for example through its
		// show(FragmentManager, String) method.
		return mMarkSeriesDialog; 
	}
    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		builder.setIcon(R.drawable.ic_action_tick_green_light);
		builder.setTitle(R.string.mark_as_watched);
		
	    builder.setMessage("Do you wish to mark " + mShow.getTitle() + " as watched?");
	    builder.setPositiveButton(R.string.watched, new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		        // A dialog re-created by the system has no listener, so its buttons only close it.
		        if (onMarkListener != null) onMarkListener.onMarkSeen(mShow);
		        dismiss();
		    }
		});
	    // The neutral button is the one that marks the show as unwatched.
	    builder.setNeutralButton(R.string.unwatched, new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		        if (onMarkListener != null) onMarkListener.onMarkUnseen(mShow);
				dismiss();
		    }
	    });
		
	    builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
				dismiss();
		    }
		});
        
        setCancelable(true);
        
        return builder;
    }
}
