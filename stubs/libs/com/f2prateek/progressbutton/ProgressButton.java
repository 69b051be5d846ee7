// Stand-in for f2prateek's ProgressButton: a CompoundButton drawn as a ring whose arc shows the
// progress (0 to 100). Pinned is the checked state, drawn as a filled centre, and a click toggles
// it. While animating, a short arc turns round the ring instead of the progress arc.
package com.f2prateek.progressbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class ProgressButton extends CompoundButton {
	/**
	 * Fixed here; the library's ProgressButton takes its maximum from setMax or a layout
	 * attribute.
	 */
	private static final int MAX_PROGRESS = 100;
	private static final int COLOR_RING = 0x44888888;
	private static final int COLOR_PROGRESS = 0xFF33B5E5;

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	private int mProgress;
	private boolean mAnimating;
	private float mAnimationAngle;

	/**
	 * The layout attributes the library reads, such as progress, max, pinned and the colours, are
	 * not read here; only the base CompoundButton sees attrs.
	 */
	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		setMinWidth((int) (48 * density));
		setMinHeight((int) (48 * density));

		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(3 * density);
		mRingPaint.setColor(COLOR_RING);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(3 * density);
		mProgressPaint.setColor(COLOR_PROGRESS);
		mPinPaint.setColor(COLOR_PROGRESS);
	}

	/** Clamped to 0..100. */
	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
		invalidate();
	}

	public void setPinned(boolean pinned) {
		setChecked(pinned);
	}

	public void startAnimating() {
		mAnimating = true;
		invalidate();
	}

	public void stopAnimating() {
		mAnimating = false;
		invalidate();
	}

	public boolean isAnimating() {
		return mAnimating;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = (Math.min(width, height) - mRingPaint.getStrokeWidth()) / 2;
		if (radius <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2;
		float cy = getPaddingTop() + height / 2;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		canvas.drawCircle(cx, cy, radius, mRingPaint);
		if (mAnimating) {
			canvas.drawArc(mOval, mAnimationAngle, 90, false, mProgressPaint);
			mAnimationAngle = (mAnimationAngle + 6) % 360;
			postInvalidateOnAnimation();
		} else if (mProgress > 0) {
			canvas.drawArc(mOval, -90, 360f * mProgress / MAX_PROGRESS, false, mProgressPaint);
		}
		if (isChecked()) {
			canvas.drawCircle(cx, cy, radius / 2, mPinPaint);
		}
	}
}
