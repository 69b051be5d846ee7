// Stand-in for HoloGraphLibrary's BarGraph: a View drawing its bars side by side, each as high as
// its share of the largest value. With the bar text on, each bar's value is written above it and its
// name below it.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

public class BarGraph extends View {
	private final ArrayList<Bar> mBars = new ArrayList<Bar>();
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mShowBarText = true;

	public BarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint.setColor(Color.GRAY);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	/** Replaces the bars. */
	public void setBars(ArrayList<Bar> bars) {
		mBars.clear();
		mBars.addAll(bars);
		invalidate();
	}

	public void setShowBarText(boolean show) {
		mShowBarText = show;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBars.isEmpty()) {
			return;
		}
		float max = 0;
		for (Bar bar : mBars) {
			max = Math.max(max, bar.getValue());
		}
		float text = mShowBarText ? mTextPaint.getTextSize() * 1.5f : 0;
		float left = getPaddingLeft();
		float top = getPaddingTop() + text;
		float bottom = getHeight() - getPaddingBottom() - text;
		float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mBars.size();
		float gap = slot / 4;

		for (int i = 0; i < mBars.size(); i++) {
			Bar bar = mBars.get(i);
			float barTop = max <= 0 ? bottom : bottom - (bottom - top) * Math.max(0, bar.getValue()) / max;
			float x = left + slot * i;
			mBarPaint.setColor(bar.getColor());
			canvas.drawRect(x + gap / 2, barTop, x + slot - gap / 2, bottom, mBarPaint);
			if (mShowBarText) {
				float centre = x + slot / 2;
				canvas.drawText(String.valueOf(Math.round(bar.getValue())), centre,
						barTop - mTextPaint.getTextSize() / 2, mTextPaint);
				canvas.drawText(bar.getName(), centre, bottom + mTextPaint.getTextSize() * 1.25f,
						mTextPaint);
			}
		}
	}
}
