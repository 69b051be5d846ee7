/*
 * A callback interface with three void, no-argument methods for implementers to handle.
 */
package com.lannefen.interfaces;

public interface OnSeriesActivityClick {
	public void onRatings();
	public void onComments();
	public void onSeasons();
}
