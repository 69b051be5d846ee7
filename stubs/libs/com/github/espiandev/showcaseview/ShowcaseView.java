// Stand-in for the old ShowcaseView (package com.github.espiandev.showcaseview): an overlay on the
// activity's content that dims everything except a circle round the target view, with a title, a
// text and an OK button. OK hides it, and so does a tap outside the circle when
// ConfigOptions.hideOnClickOutside is set; taps inside the circle reach the views below.
// animateGesture moves a small dot across the circle.
package com.github.espiandev.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShowcaseView extends FrameLayout {
	private static final int DIM_COLOR = 0xB0000000;
	private static final int GESTURE_DURATION = 600;

	private final View mTarget;
	private final ConfigOptions mOptions;
	private final float mRadius;
	private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mDimPath = new Path();
	private final float[] mCentre = new float[2];
	private OnShowcaseEventListener mListener;

	/**
	 * Only hideOnClickOutside is kept; the library's ConfigOptions has further fields, such as
	 * block and noButton.
	 */
	public static class ConfigOptions {
		public boolean hideOnClickOutside = false;
	}

	public interface OnShowcaseEventListener {
		void onShowcaseViewHide(ShowcaseView showcaseView);

		void onShowcaseViewShow(ShowcaseView showcaseView);
	}

	private ShowcaseView(Context context, View target, ConfigOptions options, CharSequence title,
			CharSequence text) {
		super(context);
		mTarget = target;
		mOptions = options;
		float density = getResources().getDisplayMetrics().density;
		mRadius = 48 * density;
		mDimPaint.setColor(DIM_COLOR);
		mDimPath.setFillType(Path.FillType.EVEN_ODD);
		setWillNotDraw(false);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * density);
		texts.setPadding(padding, padding, padding, padding);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		texts.addView(titleView);
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(16);
		texts.addView(textView);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		texts.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
	}

	/**
	 * Lays a showcase over the activity's content, round the view with the given id (the whole
	 * content is dimmed when there is no such view).
	 */
	public static ShowcaseView insertShowcaseView(int viewId, Activity activity, int title,
			int detailText, ConfigOptions options) {
		ShowcaseView showcase = new ShowcaseView(activity, activity.findViewById(viewId),
				options == null ? new ConfigOptions() : options, activity.getText(title),
				activity.getText(detailText));
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(showcase, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return showcase;
	}

	/** The showcase is already showing when the caller sets this, so only the hide is reported. */
	public void setOnShowcaseEventListener(OnShowcaseEventListener listener) {
		mListener = listener;
	}

	/** Moves a dot from the circle's centre plus the start offset to the centre plus the end offset. */
	public void animateGesture(float offsetStartX, float offsetStartY, float offsetEndX,
			float offsetEndY) {
		findCentre();
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		final View dot = new View(getContext());
		ShapeDrawable circle = new ShapeDrawable(new OvalShape());
		circle.getPaint().setColor(Color.WHITE);
		dot.setBackground(circle);
		addView(dot, new LayoutParams(size, size));
		dot.setX(mCentre[0] + offsetStartX - size / 2f);
		dot.setY(mCentre[1] + offsetStartY - size / 2f);
		dot.animate()
				.x(mCentre[0] + offsetEndX - size / 2f)
				.y(mCentre[1] + offsetEndY - size / 2f)
				.setDuration(GESTURE_DURATION)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						removeView(dot);
					}
				})
				.start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		mDimPath.reset();
		mDimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		if (findCentre()) {
			mDimPath.addCircle(mCentre[0], mCentre[1], mRadius, Path.Direction.CW);
		}
		canvas.drawPath(mDimPath, mDimPaint);
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (findCentre()) {
			float dx = event.getX() - mCentre[0];
			float dy = event.getY() - mCentre[1];
			if (dx * dx + dy * dy <= mRadius * mRadius) {
				return false;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP && mOptions.hideOnClickOutside) {
			hide();
		}
		return true;
	}

	/**
	 * Puts the target's centre, relative to this view, into mCentre; the middle of this view when
	 * there is no target. Returns whether there is a target.
	 */
	private boolean findCentre() {
		if (mTarget == null) {
			mCentre[0] = getWidth() / 2f;
			mCentre[1] = getHeight() / 2f;
			return false;
		}
		int[] target = new int[2];
		int[] self = new int[2];
		mTarget.getLocationInWindow(target);
		getLocationInWindow(self);
		mCentre[0] = target[0] - self[0] + mTarget.getWidth() / 2f;
		mCentre[1] = target[1] - self[1] + mTarget.getHeight() / 2f;
		return true;
	}

	/**
	 * Removes the view at once, with no fade-out as in the library; the hide is reported only
	 * while the view still has a parent, so a second call reports nothing.
	 */
	private void hide() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent == null) {
			return;
		}
		parent.removeView(this);
		if (mListener != null) {
			mListener.onShowcaseViewHide(this);
		}
	}
}
