// Stand-in for HoloGraphLibrary's PieGraph: a View drawing its slices as a ring, each slice's arc in
// proportion to its share of the values, the ring as wide as the thickness.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class PieGraph extends View {
	private final ArrayList<PieSlice> mSlices = new ArrayList<PieSlice>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mThickness = 50;

	public PieGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	/** The ring's width in pixels. */
	public void setThickness(int thickness) {
		mThickness = thickness;
		invalidate();
	}

	public void removeSlices() {
		mSlices.clear();
		invalidate();
	}

	public void addSlice(PieSlice slice) {
		mSlices.add(slice);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float total = 0;
		for (PieSlice slice : mSlices) {
			total += Math.max(0, slice.getValue());
		}
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = (Math.min(width, height) - mThickness) / 2;
		if (total <= 0 || radius <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2;
		float cy = getPaddingTop() + height / 2;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setStrokeWidth(mThickness);

		float start = -90;
		for (PieSlice slice : mSlices) {
			float sweep = 360 * Math.max(0, slice.getValue()) / total;
			mPaint.setColor(slice.getColor());
			canvas.drawArc(mOval, start, sweep, false, mPaint);
			start += sweep;
		}
	}
}
