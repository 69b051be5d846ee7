/*
 * Horizontal scroll view built on a ContextWrapperEdgeEffect rather than the caller's context, so
 * an edge effect color, taken from attributes or a resource default, can be forwarded to that
 * wrapper.
 */
package uk.co.belrevan.edgeeffectoverride;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.lannefen.R;

public class EdgeEffectHorizontalScrollView extends HorizontalScrollView {
	public EdgeEffectHorizontalScrollView(Context context) {
		this(context, null);
	}

	public EdgeEffectHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EdgeEffectHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(new ContextWrapperEdgeEffect(context), attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		int edgeEffectColor = context.getResources().getColor(R.color.default_edgeeffect_color);

		// In the layout editor nothing is applied; the default color is read but unused.
		if (!isInEditMode()) {
			if (attrs != null) {
				TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EdgeEffectView, defStyle, 0);
				edgeEffectColor = a.getColor(0, edgeEffectColor);
				a.recycle();
			}

			setEdgeEffectColor(edgeEffectColor);
		}
	}
	
	/**
	 * The cast holds because getContext returns the wrapper given to super.
	 */
	@Override
	public void setEdgeEffectColor(int color) {
		((ContextWrapperEdgeEffect)getContext()).setEdgeEffectColor(color);
	}
}
