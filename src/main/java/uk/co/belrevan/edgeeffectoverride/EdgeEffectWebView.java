/*
 * Web view constructed on a ContextWrapperEdgeEffect that reads an edge effect color from the
 * EdgeEffectView attributes, or a resource default, and forwards it to that wrapper. Each
 * constructor path wraps the context for super and then runs init with the unwrapped one.
 */
package uk.co.belrevan.edgeeffectoverride;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.lannefen.R;

@SuppressWarnings("deprecation")
public class EdgeEffectWebView extends WebView {
	public EdgeEffectWebView(Context context) {
		this(context, null);
	}

	public EdgeEffectWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EdgeEffectWebView(Context context, AttributeSet attrs, int defStyle) {
		super(new ContextWrapperEdgeEffect(context), attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Same wrapping and init as the other constructors, with the private browsing flag passed
	 * through to WebView.
	 */
	@Deprecated
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public EdgeEffectWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(new ContextWrapperEdgeEffect(context), attrs, defStyle, privateBrowsing);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		int edgeEffectColor = context.getResources().getColor(R.color.default_edgeeffect_color);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EdgeEffectView, defStyle, 0);
			edgeEffectColor = a.getColor(0, edgeEffectColor);
			a.recycle();
		}
		
		setEdgeEffectColor(edgeEffectColor);
	}
	
	/**
	 * The cast relies on getContext returning the wrapper handed to super.
	 */
	public void setEdgeEffectColor(int color) {
		((ContextWrapperEdgeEffect)getContext()).setEdgeEffectColor(color);
	}
}
