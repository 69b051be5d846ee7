/*
 * A callback interface with a single void method that takes no arguments.
 */
package com.lannefen.interfaces;

public interface OnSeasonWatchedListener {
	public void onSeasonWatch();
}
