/*
 * Keeps single-line text inside the view's width by lowering its size. refitText measures with a
 * separate Paint, stepping down 1 px at a time from mMaxTextSize until the text fits or the
 * minimum is reached. It runs when the text, the requested size or the width changes.
 */
package com.lannefen.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.lannefen.R;

/**
 * A single-line TextView that shrinks its text size, down to minTextSize, until the text fits its
 * width. The size set in the layout is the largest it uses.
 */
public class AutoScaleTextView extends TextView {
	private Paint mTestPaint;
	private float mMaxTextSize;
	private float mMinTextSize;

	public AutoScaleTextView(Context context) {
		this(context, null);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Default minimum of 10 sp, converted to pixels like the styled attribute.
		float defaultMin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyle, 0);
		mMinTextSize = a.getDimension(R.styleable.AutoScaleTextView_minTextSize, defaultMin);
		a.recycle();

		// Pixel size from the layout or style, read after the super constructor has applied it.
		mMaxTextSize = getTextSize();
		// Trial sizes are measured on this copy, so the paint that draws the text is not changed
		// while searching.
		mTestPaint = new Paint(getPaint());
	}

	private void refitText(String text, int viewWidth) {
		// The super constructor sets the text before the fields above exist.
		if (mTestPaint == null || viewWidth <= 0) {
			return;
		}
		// Compound padding includes any compound drawables as well as the padding.
		int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
		float size = mMaxTextSize;
		mTestPaint.set(getPaint());
		mTestPaint.setTextSize(size);
		// Example: max 40 px, a text 300 px wide at 40 px and 200 px available. Trying 27 gives
		// about 202 px and 26 about 195 px, so it settles on 26. If nothing fits, it stops at the
		// minimum.
		while (size > mMinTextSize && mTestPaint.measureText(text) > available) {
			size = Math.max(mMinTextSize, size - 1);
			mTestPaint.setTextSize(size);
		}
		// Skips setting an unchanged size, which would request a new layout.
		if (size != getTextSize()) {
			// Goes to super so the override below does not take this fitted size as the new
			// maximum.
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	/**
	 * The size set here becomes the largest one, and the text is fitted again.
	 */
	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// getTextSize returns pixels whatever unit was passed in.
		mMaxTextSize = getTextSize();
		refitText(getText().toString(), getWidth());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Height changes are ignored, since only the width limits the text.
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}
}
