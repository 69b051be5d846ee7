/*
 * Styles a status label from a Show's status text: green with a play icon above it by default, red
 * with a stop icon when the status equals "ended" in any letter case. The optional day label gets
 * the light text color, and the optional status view gets the status color as its background.
 */
package com.lannefen.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.types.Show;

public class SeriesInfoHelper {
	
	public static void setStatus(Show series, TextView tvStatus,
			TextView tvDay, View vStatus) {
		String status = series.getStatus();
		
		Context context = tvStatus.getContext();
		Resources res = context.getResources();
		int color = res.getColor(R.color.default_green);
		int statusIcon = R.drawable.ic_action_playback_play_green;
		if(status.equalsIgnoreCase("ended")){
			color = res.getColor(R.color.light_red);
			statusIcon = R.drawable.ic_action_playback_stop_red;
		}
		
		tvStatus.setText(status);
		tvStatus.setCompoundDrawablesWithIntrinsicBounds(0, statusIcon, 0, 0);
		tvStatus.setTextColor(color);
		// A glow shadow in the status color, its radius being 3 dp converted to pixels by
		// App.dpiToPixels.
		tvStatus.setShadowLayer(App.dpiToPixels(context, 3), 0, 0, color);
		// tvDay and vStatus may be null, and each is styled only when given.
		if(tvDay != null)
			tvDay.setTextColor(res.getColor(R.color.text_light));
		if(vStatus != null)
			vStatus.setBackgroundColor(color);
	}

}
