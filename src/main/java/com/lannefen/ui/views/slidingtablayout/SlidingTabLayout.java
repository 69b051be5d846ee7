/*
 * Keeps a tab strip in step with a ViewPager: setViewPager registers one internal listener on the
 * pager and builds one tab per adapter page. That listener then writes the selected position and
 * scroll fraction into TabStrip and scrolls the strip, before passing every callback to the
 * listener given to setOnPageChangeListener. TabStrip only draws from those two fields and the
 * colorizer, so every change to them is followed by invalidate. The custom tab layout must be set
 * before setViewPager, since tabs are only built there.
 */
package com.lannefen.ui.views.slidingtablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable strip of tabs, one per page of a ViewPager, titled with the adapter's page titles.
 * A tab click selects its page; a line under the tabs follows the pager as it scrolls, in the
 * colour the TabColorizer gives for the page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * A divider colour with zero alpha means no divider is drawn after that tab.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	private final TabStrip mTabStrip;
	/**
	 * 0 means the plain TextView tabs built in populateTabStrip.
	 */
	private int mTabViewLayoutId;
	private int mTabViewTextViewId;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
	/**
	 * One instance, so setViewPager can remove exactly the listener it added.
	 */
	private final InternalViewPagerListener mPageListener = new InternalViewPagerListener();

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		// Few tabs are stretched to fill the width; many scroll.
		setFillViewport(true);

		mTabStrip = new TabStrip(context);
		addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The strip reads the colorizer at draw time, so invalidate applies it at once.
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		mTabStrip.mColorizer = tabColorizer;
		mTabStrip.invalidate();
	}

	/**
	 * Each tab is inflated from layoutResId and its title goes into the TextView textViewId.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		// Read only in populateTabStrip, so it affects tabs built by later setViewPager calls.
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	/**
	 * Receives the pager's page changes after the tab strip has handled them.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPagerPageChangeListener = listener;
	}

	/**
	 * Builds the tabs from the pager's adapter. Calling it again (e.g. after a new adapter) rebuilds
	 * them.
	 */
	public void setViewPager(ViewPager viewPager) {
		// Without removing it, the old pager would keep moving this strip.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageListener);
		}
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		// With a null pager the strip just stays empty.
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(mPageListener);
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		final PagerAdapter adapter = mViewPager.getAdapter();
		// No adapter, no tabs; the strip stays empty until setViewPager is called again.
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView;
			TextView tabTitleView;
			if (mTabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
				// The layout must contain a TextView with mTabViewTextViewId.
				tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
			} else {
				tabTitleView = new TextView(getContext());
				tabTitleView.setGravity(Gravity.CENTER);
				// 16 dp left and right, 8 dp top and bottom.
				int padding = dp(16);
				tabTitleView.setPadding(padding, padding / 2, padding, padding / 2);
				tabView = tabTitleView;
			}
			tabTitleView.setText(adapter.getPageTitle(i));
			// Copied into a final local so each click handler keeps its own page index.
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// The weight spreads few tabs over the whole width; many tabs simply scroll.
			LinearLayout.LayoutParams lp = tabView.getLayoutParams() instanceof LinearLayout.LayoutParams
					? (LinearLayout.LayoutParams) tabView.getLayoutParams()
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			// Weight 1 on every tab shares any spare width equally once each tab has its wrapped
			// width.
			lp.weight = 1f;
			mTabStrip.addView(tabView, lp);
		}
		// Syncs indicator and selected state with the pager's current page, which need not be 0.
		onPageChanged(mViewPager.getCurrentItem(), 0);
		updateSelectedTab(mViewPager.getCurrentItem());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Brings the current tab into view once the strip is attached.
		if (mViewPager != null) {
			scrollToTab(mViewPager.getCurrentItem(), 0);
		}
	}

	private void onPageChanged(int position, float positionOffset) {
		mTabStrip.mSelectedPosition = position;
		mTabStrip.mSelectionOffset = positionOffset;
		mTabStrip.invalidate();
	}

	/**
	 * Only the tab at position is selected; an out-of-range position clears them all.
	 */
	private void updateSelectedTab(int position) {
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			mTabStrip.getChildAt(i).setSelected(i == position);
		}
	}

	/**
	 * Scrolls so the tab at tabIndex, moved on by positionOffset (pixels) of the pager's scroll,
	 * stays in view.
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		View selectedChild = mTabStrip.getChildAt(tabIndex);
		if (selectedChild == null) {
			return;
		}
		// E.g. tab left 300, offset 40 and dp(24) = 48 give a scroll of 292; tab 0 with no offset
		// scrolls to 0.
		int targetScrollX = selectedChild.getLeft() + positionOffset;
		if (tabIndex > 0 || positionOffset > 0) {
			// keep a little of the previous tab visible
			targetScrollX -= dp(24);
		}
		scrollTo(targetScrollX, 0);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int tabCount = mTabStrip.getChildCount();
			if (position >= 0 && position < tabCount) {
				onPageChanged(position, positionOffset);
				View selectedTitle = mTabStrip.getChildAt(position);
				// Offset fraction times the tab width, e.g. 0.5 of a 200 px tab moves the scroll
				// 100 px.
				int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
				scrollToTab(position, extraOffset);
			}
			// Forwarded even when position has no tab.
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Kept so onPageSelected can tell a drag from a jump.
			mScrollState = state;
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// While dragging, onPageScrolled moves the indicator; otherwise (a tab click or
			// setCurrentItem without scrolling) it jumps here.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				onPageChanged(position, 0);
				scrollToTab(position, 0);
			}
			// The selected state is updated in either case.
			updateSelectedTab(position);
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageSelected(position);
			}
		}
	}

	/**
	 * The row of tabs. It draws the dividers between tabs and the selected-tab indicator, which
	 * slides (and blends colour) towards the next tab as the pager scrolls.
	 */
	private static class TabStrip extends LinearLayout {
		private static final int DEFAULT_INDICATOR_COLOR = 0xff33b5e5;

		private final Paint mPaint = new Paint();
		private final int mIndicatorThickness;
		private final int mDividerThickness;
		private TabColorizer mColorizer;
		private int mSelectedPosition;
		private float mSelectionOffset;

		TabStrip(Context context) {
			super(context);
			float density = getResources().getDisplayMetrics().density;
			// 3 dp for the indicator; the divider is the density truncated, but never under 1 px,
			// e.g. 1 px at density 1.5.
			mIndicatorThickness = (int) (3 * density);
			mDividerThickness = Math.max(1, (int) density);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// drawn after the tabs, so their backgrounds do not hide the indicator
			super.dispatchDraw(canvas);
			final int height = getHeight();
			final int childCount = getChildCount();
			if (childCount == 0) {
				return;
			}

			// The tab index is clamped to the last tab, e.g. after the adapter shrinks, while the
			// colour is still asked for the unclamped position.
			View selectedTab = getChildAt(Math.min(mSelectedPosition, childCount - 1));
			int left = selectedTab.getLeft();
			int right = selectedTab.getRight();
			int color = getIndicatorColor(mSelectedPosition);

			// Blending and sliding need a next tab, so past the last tab the indicator stays put.
			if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
				View nextTab = getChildAt(mSelectedPosition + 1);
				int nextColor = getIndicatorColor(mSelectedPosition + 1);
				if (color != nextColor) {
					// E.g. offset 0.25 takes a quarter of the next colour and three quarters of
					// the current.
					color = blendColors(nextColor, color, mSelectionOffset);
				}
				// E.g. left 0, next left 200, offset 0.25 gives 50.
				left = (int) (mSelectionOffset * nextTab.getLeft() + (1f - mSelectionOffset) * left);
				right = (int) (mSelectionOffset * nextTab.getRight() + (1f - mSelectionOffset) * right);
			}

			mPaint.setColor(color);
			canvas.drawRect(left, height - mIndicatorThickness, right, height, mPaint);

			// dividers between tabs, a third of the height from top and bottom
			int dividerTop = height / 3;
			// E.g. height 48 gives dividers from 16 to 32; the last tab has none after it.
			for (int i = 0; i < childCount - 1; i++) {
				// Without a colorizer the colour is 0, whose alpha is 0, so no dividers are drawn.
				int dividerColor = mColorizer != null ? mColorizer.getDividerColor(i) : 0;
				if (Color.alpha(dividerColor) == 0) {
					continue;
				}
				View child = getChildAt(i);
				mPaint.setColor(dividerColor);
				canvas.drawRect(child.getRight(), dividerTop, child.getRight() + mDividerThickness, height - dividerTop, mPaint);
			}
		}

		private int getIndicatorColor(int position) {
			return mColorizer != null ? mColorizer.getIndicatorColor(position) : DEFAULT_INDICATOR_COLOR;
		}

		/**
		 * ratio weights color1 and 1 - ratio weights color2; alpha is dropped, so the result is
		 * opaque.
		 */
		private static int blendColors(int color1, int color2, float ratio) {
			final float inverseRation = 1f - ratio;
			float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
			float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
			float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
			return Color.rgb((int) r, (int) g, (int) b);
		}
	}
}
