// Stand-in for SlidingMenu (SLIDING_CONTENT only): it takes the place of the activity's content,
// holding the activity's own views plus the menu layouts. Each menu layout is inflated at once, so
// the containers inside it can be found with findViewById, and stays hidden until toggle() or
// showSecondaryMenu(). An open menu is laid over the content at its side (left menu on the left,
// secondary menu on the right). There is no swipe, shadow or parallax: the calls that set those are
// accepted and ignored.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int SLIDING_CONTENT = 1;

	public static final int LEFT = 0;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_FULLSCREEN = 1;

	private int mMode = LEFT;
	private View mMenu;
	private View mSecondaryMenu;
	/** The menus' width in pixels, or 0 when the width comes from the offset. */
	private int mBehindWidth;
	/** How much of the content stays uncovered beside an open menu, when no width is set. */
	private int mBehindOffset;

	/** Only SLIDING_CONTENT exists: the menu attaches to the activity's content view. */
	public SlidingMenu(Activity activity, int slideStyle) {
		super(activity);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			addView(child);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** LEFT or LEFT_RIGHT; the secondary menu only shows in LEFT_RIGHT. */
	public void setMode(int mode) {
		// Any mode is stored without a check, where the library throws IllegalStateException for a
		// mode other than LEFT, RIGHT or LEFT_RIGHT.
		mMode = mode;
		if (mode != LEFT_RIGHT && mSecondaryMenu != null) {
			mSecondaryMenu.setVisibility(View.GONE);
		}
	}

	public void setMenu(int layoutRes) {
		mMenu = replaceMenu(mMenu, layoutRes, Gravity.LEFT);
	}

	public void setSecondaryMenu(int layoutRes) {
		mSecondaryMenu = replaceMenu(mSecondaryMenu, layoutRes, Gravity.RIGHT);
	}

	public void setShadowDrawable(int resId) {
	}

	public void setSecondaryShadowDrawable(int resId) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setBehindScrollScale(float scrollScale) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		mBehindWidth = 0;
		applyMenuSize(mMenu);
		applyMenuSize(mSecondaryMenu);
	}

	public void setBehindWidthRes(int resId) {
		mBehindWidth = getResources().getDimensionPixelSize(resId);
		applyMenuSize(mMenu);
		applyMenuSize(mSecondaryMenu);
	}

	/** Hides both menus. */
	public void showContent(boolean animate) {
		setShown(mMenu, false);
		setShown(mSecondaryMenu, false);
	}

	/**
	 * animate is ignored here and in showContent: the menus appear and vanish at once, where the
	 * library slides them open and shut.
	 */
	public void showSecondaryMenu(boolean animate) {
		if (mMode != LEFT_RIGHT || mSecondaryMenu == null) {
			return;
		}
		setShown(mMenu, false);
		setShown(mSecondaryMenu, true);
	}

	/** Hides an open menu, or else opens the left menu. */
	public void toggle() {
		if (isOpen(mMenu) || isOpen(mSecondaryMenu)) {
			showContent(true);
		} else {
			setShown(mMenu, true);
		}
	}

	private View replaceMenu(View oldMenu, int layoutRes, int gravity) {
		if (oldMenu != null) {
			removeView(oldMenu);
		}
		View menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		menu.setVisibility(View.GONE);
		if (menu.getBackground() == null) {
			// An open menu lies over the content, so it needs an opaque background.
			TypedValue value = new TypedValue();
			if (getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)
					&& value.type >= TypedValue.TYPE_FIRST_COLOR_INT
					&& value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
				menu.setBackgroundColor(value.data);
			}
		}
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
		applyMenuSize(menu);
		return menu;
	}

	private void applyMenuSize(View menu) {
		if (menu == null) {
			return;
		}
		LayoutParams params = (LayoutParams) menu.getLayoutParams();
		if (mBehindWidth > 0) {
			params.width = mBehindWidth;
			params.leftMargin = 0;
			params.rightMargin = 0;
		} else {
			params.width = LayoutParams.MATCH_PARENT;
			// The offset stays uncovered on the side away from the menu.
			boolean right = params.gravity == Gravity.RIGHT;
			params.leftMargin = right ? mBehindOffset : 0;
			params.rightMargin = right ? 0 : mBehindOffset;
		}
		menu.setLayoutParams(params);
	}

	private static void setShown(View menu, boolean shown) {
		if (menu != null) {
			menu.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	private static boolean isOpen(View menu) {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}
}
