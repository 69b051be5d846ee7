/*
 * Builds a message from text or a string resource plus a Style, and show() adds a styled TextView
 * to the activity's content view and schedules its removal on that same view. Nothing is kept
 * between calls, so each show() adds a separate bar.
 */
package com.lannefen.ui.views.appmsg;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannefen.R;

/**
 * A short message shown as a coloured bar across the top of the activity's content, removed again
 * after its style's duration.
 */
public class AppMsg {

	/**
	 * Duration is in milliseconds and the background is a colour resource id, resolved only in
	 * show().
	 */
	public static class Style {
		private final int mDuration;
		private final int mBackgroundColor;

		private Style(int duration, int backgroundColor) {
			mDuration = duration;
			mBackgroundColor = backgroundColor;
		}
	}

	public static final Style STYLE_ALERT = new Style(5000, R.color.alert);
	public static final Style STYLE_INFO = new Style(3000, R.color.info);

	private final Activity mActivity;
	private final CharSequence mText;
	private final Style mStyle;

	private AppMsg(Activity activity, CharSequence text, Style style) {
		mActivity = activity;
		mText = text;
		mStyle = style;
	}

	public static AppMsg makeText(Activity activity, CharSequence text, Style style) {
		return new AppMsg(activity, text, style);
	}

	/**
	 * The resource is resolved immediately, with the activity's getText.
	 */
	public static AppMsg makeText(Activity activity, int resId, Style style) {
		return makeText(activity, activity.getText(resId), style);
	}

	public void show() {
		final ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		// Without a content view the message is dropped silently.
		if (content == null) {
			return;
		}
		// 10 dp in pixels, e.g. 20 at a density of 2.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mActivity.getResources().getDisplayMetrics());
		final TextView view = new TextView(mActivity);
		view.setText(mText);
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setPadding(padding, padding, padding, padding);
		view.setBackgroundColor(mActivity.getResources().getColor(mStyle.mBackgroundColor));

		// Each call adds its own view at the top and later removes only that view.
		content.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		content.postDelayed(new Runnable() {
			@Override
			public void run() {
				content.removeView(view);
			}
		}, mStyle.mDuration);
	}
}
