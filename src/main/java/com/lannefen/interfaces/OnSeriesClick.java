/*
 * Callback for a tapped series that also hands over the progress button tied to it.
 */
package com.lannefen.interfaces;

import com.lannefen.objects.Series;
import com.f2prateek.progressbutton.ProgressButton;

public interface OnSeriesClick {
	public void onSeriesClick(Series series, ProgressButton button);
}
