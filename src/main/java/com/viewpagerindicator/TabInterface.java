package com.viewpagerindicator;

/**
 * Implemented by tabs so each can report which index it holds.
 */
public interface TabInterface {
	/**
	 * This is the index of the tab.
	 */
	public int getIndex();
}
