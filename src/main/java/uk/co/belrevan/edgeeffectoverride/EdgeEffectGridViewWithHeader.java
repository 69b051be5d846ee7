/*
 * Routes everything through one HeaderViewGridAdapter: positions below getHeaderCellCount(),
 * headers times columns, are header cells, and the rest map to the given adapter at position minus
 * that count. addHeaderView and setNumColumns change that count, so both notify the wrapper, which
 * also relays the given adapter's own notifications. The constructor passes a
 * ContextWrapperEdgeEffect up to GridView, and setEdgeEffectColor reaches it through getContext().
 */
package uk.co.belrevan.edgeeffectoverride;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.lannefen.R;

import java.util.ArrayList;

/**
 * A GridView with a tinted overscroll glow and header views. Each header fills a whole row above
 * the items: it takes the first cell of its row, measured to the grid's full width, and the other
 * cells of the row are invisible placeholders of the same height. The adapter given to setAdapter
 * is wrapped to add those cells, and the scroll listener is handed positions and counts of the
 * given adapter, as if there were no header cells.
 */
public class EdgeEffectGridViewWithHeader extends GridView {
	/**
	 * Holds the FullWidthLayout containers, not the views passed to addHeaderView.
	 */
	private final ArrayList<View> mHeaderViews = new ArrayList<View>();
	private HeaderViewGridAdapter mHeaderAdapter;
	// No initializer: the GridView constructor already sets it through setNumColumns.
	private int mRequestedNumColumns;

	public EdgeEffectGridViewWithHeader(Context context) {
		this(context, null);
	}

	public EdgeEffectGridViewWithHeader(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public EdgeEffectGridViewWithHeader(Context context, AttributeSet attrs, int defStyle) {
		// Wrapping the context makes getContext() return the ContextWrapperEdgeEffect that
		// setEdgeEffectColor casts to; init reads resources from the unwrapped context.
		super(new ContextWrapperEdgeEffect(context), attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Fallback colour, replaced by the first attribute of EdgeEffectView when the XML sets it.
		int edgeEffectColor = context.getResources().getColor(R.color.default_edgeeffect_color);

		// In the layout editor no colour is applied at all.
		if (!isInEditMode()) {
			if (attrs != null) {
				TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EdgeEffectView, defStyle, 0);
				edgeEffectColor = a.getColor(0, edgeEffectColor);
				a.recycle();
			}

			setEdgeEffectColor(edgeEffectColor);
		}
	}

	@Override
	public void setEdgeEffectColor(int color) {
		((ContextWrapperEdgeEffect) getContext()).setEdgeEffectColor(color);
		// From Q on, the GridView's own setter is called as well.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			super.setEdgeEffectColor(color);
		}
	}

	/**
	 * Adds a full-width row above the items; a null view is ignored. May be called before or after
	 * setAdapter.
	 */
	public void addHeaderView(View v) {
		if (v == null) {
			return;
		}
		FullWidthLayout container = new FullWidthLayout(getContext());
		container.addView(v);
		mHeaderViews.add(container);
		// Before setAdapter there is nothing to notify; the header is counted once the wrapper
		// exists.
		if (mHeaderAdapter != null) {
			mHeaderAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mHeaderAdapter != null) {
			// Unregisters the old wrapper from its adapter so it stops relaying changes.
			mHeaderAdapter.release();
		}
		mHeaderAdapter = adapter != null ? new HeaderViewGridAdapter(adapter) : null;
		super.setAdapter(mHeaderAdapter);
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		// Kept because getColumnCount prefers it to getNumColumns.
		mRequestedNumColumns = numColumns;
		// the number of placeholder cells depends on the columns
		if (mHeaderAdapter != null) {
			mHeaderAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setOnScrollListener(final OnScrollListener l) {
		if (l == null) {
			super.setOnScrollListener(null);
			return;
		}
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				l.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// E.g. 3 columns and one header give 3 cells; firstVisibleItem 0 with 9 visible
				// reports first 0 and 6 visible, and firstVisibleItem 6 reports first 3 and all 9.
				int cells = getHeaderCellCount();
				int count = mHeaderAdapter != null ? mHeaderAdapter.getWrappedAdapter().getCount() : 0;
				int visibleHeaderCells = Math.max(0, Math.min(cells, firstVisibleItem + visibleItemCount) - firstVisibleItem);
				// Clamped to the given adapter's range, and to 0 when it is empty.
				int first = Math.max(0, Math.min(firstVisibleItem - cells, count - 1));
				l.onScroll(view, first, visibleItemCount - visibleHeaderCells, count);
			}
		});
	}

	private int getColumnCount() {
		// A positive requested count wins; otherwise, e.g. with auto-fit, the grid's current count
		// is used, never less than 1.
		if (mRequestedNumColumns > 0) {
			return mRequestedNumColumns;
		}
		return Math.max(1, getNumColumns());
	}

	private int getHeaderCellCount() {
		return mHeaderViews.size() * getColumnCount();
	}

	/**
	 * Holds one header and measures it to the grid's inner width instead of one column's.
	 */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			EdgeEffectGridViewWithHeader grid = EdgeEffectGridViewWithHeader.this;
			// E.g. a grid 1080 px wide with 24 px padding each side gives 1032 px; before the grid
			// is measured the width is 0 and the given spec is kept.
			int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			// The fragments set other layout params on a header after it was added; take them over
			View header = getChildAt(0);
			// Params that are not FrameLayout ones are replaced by params converted from them.
			if (header != null && !checkLayoutParams(header.getLayoutParams())) {
				header.setLayoutParams(generateLayoutParams(header.getLayoutParams()));
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * An invisible cell beside a header, as tall as the header, so the row gets the header's height.
	 */
	private static class HeaderPlaceholder extends View {
		private final View mHeader;

		HeaderPlaceholder(Context context, View header) {
			super(context);
			mHeader = header;
			// INVISIBLE still takes its cell's space, unlike GONE.
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Takes whatever height the header last measured to, ignoring heightMeasureSpec.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
		}
	}

	/**
	 * The header cells first, then the given adapter's items. Header cells are neither enabled nor
	 * recycled.
	 */
	private class HeaderViewGridAdapter extends BaseAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;
		/**
		 * Relays the given adapter's changes as this wrapper's own, so the grid re-reads the
		 * shifted positions.
		 */
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		HeaderViewGridAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			// Registered here and removed only by release(), called from setAdapter.
			mAdapter.registerDataSetObserver(mObserver);
		}

		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public int getCount() {
			// E.g. 2 headers, 3 columns and 10 items give 16.
			return getHeaderCellCount() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int cells = getHeaderCellCount();
			return position < cells ? null : mAdapter.getItem(position - cells);
		}

		@Override
		public long getItemId(int position) {
			int cells = getHeaderCellCount();
			// Header cells report id -1.
			return position < cells ? -1 : mAdapter.getItemId(position - cells);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Any header makes this false, since header cells are never enabled.
			return mHeaderViews.isEmpty() && mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			int cells = getHeaderCellCount();
			return position >= cells && mAdapter.isEnabled(position - cells);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int cells = getHeaderCellCount();
			// ITEM_VIEW_TYPE_HEADER_OR_FOOTER is negative, which AbsListView does not recycle, so
			// getViewTypeCount needs no extra type.
			return position < cells ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : mAdapter.getItemViewType(position - cells);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int cells = getHeaderCellCount();
			if (position < cells) {
				int columns = getColumnCount();
				// E.g. 3 columns: position 3 returns the second header itself, positions 4 and 5
				// new placeholders sized from it.
				View header = mHeaderViews.get(position / columns);
				return position % columns == 0 ? header : new HeaderPlaceholder(getContext(), header);
			}
			// Item positions are shifted down by the header cells before reaching the given
			// adapter.
			return mAdapter.getView(position - cells, convertView, parent);
		}
	}
}
