/*
 * Immutable pair read by SeasonTitleNavigationAdapter. The icon is a drawable resource id, and 0
 * shows no icon.
 */
package com.lannefen.ui.adapters;

/**
 * One entry of the action bar's list navigation: a title and an icon resource.
 */
public class SpinnerNavItem {
	private final String mTitle;
	private final int mIcon;

	public SpinnerNavItem(String title, int icon) {
		mTitle = title;
		mIcon = icon;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getIcon() {
		return mIcon;
	}
}
