package com.lannefen.ui.views.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator shows the user's current position among the pages of a ViewPager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * Bind the indicator to a ViewPager.
	 *
	 * @param view
	 *            request for callback with this view.
	 */
	void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 *            request for callback with this view.
	 * @param initialPosition
	 *            start page at this desired page.
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * Set the current page of the indicator.
	 * 
	 * @param item
	 *            set the moved page to this index.
	 */
	void setCurrentItem(int item);

	/**
	 * Set a page change listener which will receive forwarded events.
	 * 
	 * @param listener
	 *            call to this OnPageChangeListener when scrolled.
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator when the number of pages in the ViewPager changes.
	 */
	void notifyDataSetChanged();

}
