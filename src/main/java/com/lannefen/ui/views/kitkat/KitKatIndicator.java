/*
 * Shows page dots: addMarkers appends one dot view per PageMarkerResources and keeps the list and
 * the child views at matching indexes, setActiveMarker repaints every dot, and resetMarkers
 * empties both. A dot has no drawable until setActiveMarker runs, which is why addMarkers always
 * ends by calling it.
 */
package com.lannefen.ui.views.kitkat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A row of dots, one per page of a pager; the dot of the active page is drawn in its active
 * colour, the others in their inactive colour.
 */
public class KitKatIndicator extends LinearLayout {

	/**
	 * The look of one marker: its colours when active and inactive.
	 */
	public static class PageMarkerResources {
		int mActiveColor = Color.WHITE;
		int mInactiveColor = 0x66ffffff;

		public PageMarkerResources() {
		}
	}

	private final ArrayList<PageMarkerResources> mMarkers = new ArrayList<PageMarkerResources>();
	private final int mMarkerSize;
	private final int mMarkerMargin;
	/**
	 * -1 means no dot is active.
	 */
	private int mActiveMarker = -1;

	public KitKatIndicator(Context context) {
		this(context, null);
	}

	public KitKatIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Dots 6 dp wide with 3 dp on every side, leaving a 6 dp gap between neighbours.
		mMarkerSize = dp(6);
		mMarkerMargin = dp(3);
	}

	public void resetMarkers() {
		mMarkers.clear();
		removeAllViews();
		mActiveMarker = -1;
	}

	/**
	 * Appends one dot per entry; with activateFirst the first dot becomes the active one.
	 */
	public void addMarkers(ArrayList<PageMarkerResources> markers, boolean activateFirst) {
		for (PageMarkerResources marker : markers) {
			View dot = new View(getContext());
			LayoutParams lp = new LayoutParams(mMarkerSize, mMarkerSize);
			lp.setMargins(mMarkerMargin, mMarkerMargin, mMarkerMargin, mMarkerMargin);
			addView(dot, lp);
			mMarkers.add(marker);
		}
		// Otherwise the previous active index is reapplied, which paints the newly added dots.
		if (activateFirst && !mMarkers.isEmpty()) {
			setActiveMarker(0);
		} else {
			setActiveMarker(mActiveMarker);
		}
	}

	/**
	 * Any position without a dot, such as -1, leaves every dot in its inactive colour. Each call
	 * builds a fresh oval drawable per dot.
	 */
	public void setActiveMarker(int position) {
		mActiveMarker = position;
		for (int i = 0; i < mMarkers.size(); i++) {
			PageMarkerResources marker = mMarkers.get(i);
			ShapeDrawable dot = new ShapeDrawable(new OvalShape());
			dot.getPaint().setColor(i == position ? marker.mActiveColor : marker.mInactiveColor);
			// Child i is assumed to be the dot for marker i.
			getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
