package com.lannefen.ui.views.viewpagerindicator;

/**
 * Adapter that supplies an icon resource for each page.
 */
public interface IconPagerAdapter {

	/**
	 * Number of pages; valid icon indices run from 0 to this count minus one.
	 */
	int getCount();

	/**
	 * Returns the icon resource id for the page at the given index.
	 * 
	 * @param index
	 *            index of the page.
	 */
	int getIconResId(int index);

}
