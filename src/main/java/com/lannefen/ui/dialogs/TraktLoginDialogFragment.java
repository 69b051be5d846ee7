/*
 * Shows an information dialog whose title and message come from string resources. Its single OK
 * button only closes it, as does back press or an outside touch.
 */
package com.lannefen.ui.dialogs;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lannefen.App;
import com.lannefen.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class TraktLoginDialogFragment extends SimpleDialogFragment{
	public static String TAG = "lannefen";
	private App mApp;
	
	public static void show(FragmentActivity fa) {
		// Creates a new instance on each call, under the tag shared with the other dialogs in this
		// package.
		new TraktLoginDialogFragment().show(fa.getSupportFragmentManager(), TAG);
	}
	@Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        final Context context = builder.getContext();
        mApp = App.getInstance(context);
		builder.setIcon(R.drawable.ic_action_tv_green);
		builder.setTitle(getString(R.string.why_trakt));
		builder.setMessage(getString(R.string.textextext));
		setCancelable(true);
	    builder.setNeutralButton(R.string.ok, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        return builder;
    }
}
