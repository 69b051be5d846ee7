// Stand-in for WizardPager's StepPagerStrip: a View drawing one tab per page across its width (pages
// before the current one, the current one and those after it in three shades) and reporting which
// tab a tap lands on.
package co.juliansuarez.libwizardpager.wizard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class StepPagerStrip extends View {
	private static final int COLOR_PREVIOUS = 0xFF0099CC;
	private static final int COLOR_CURRENT = 0xFF33B5E5;
	private static final int COLOR_NEXT = 0x44888888;

	private final Paint mPaint = new Paint();
	private int mPageCount;
	private int mCurrentPage;
	private OnPageSelectedListener mOnPageSelectedListener;

	public interface OnPageSelectedListener {
		void onPageStripSelected(int position);
	}

	public StepPagerStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPageSelectedListener(OnPageSelectedListener listener) {
		mOnPageSelectedListener = listener;
	}

	public void setPageCount(int count) {
		mPageCount = count;
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		mCurrentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPageCount <= 0) {
			return;
		}
		float tabWidth = tabWidth();
		float gap = 4 * getResources().getDisplayMetrics().density;
		float top = getPaddingTop();
		float bottom = getHeight() - getPaddingBottom();
		for (int i = 0; i < mPageCount; i++) {
			mPaint.setColor(i < mCurrentPage ? COLOR_PREVIOUS : i == mCurrentPage ? COLOR_CURRENT : COLOR_NEXT);
			float left = getPaddingLeft() + i * tabWidth;
			canvas.drawRect(left + gap / 2, top, left + tabWidth - gap / 2, bottom, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPageCount <= 0) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP && mOnPageSelectedListener != null) {
			int position = (int) ((event.getX() - getPaddingLeft()) / tabWidth());
			mOnPageSelectedListener.onPageStripSelected(Math.max(0, Math.min(mPageCount - 1, position)));
		}
		return true;
	}

	private float tabWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mPageCount;
	}
}
