/*
 * Hands out its own Resources below Lollipop; those record every glow and edge drawable they load,
 * and setEdgeEffectColor tints both the recorded drawables and any loaded later.
 */
package uk.co.belrevan.edgeeffectoverride;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.util.ArrayList;

/**
 * The context of the EdgeEffect* views. Before Lollipop a view's overscroll glow is drawn from the
 * platform drawables overscroll_glow and overscroll_edge, which the view's EdgeEffects load through
 * this context's resources while the view is constructed; those drawables are handed out tinted
 * with the colour given to setEdgeEffectColor. From Lollipop on the glow is painted, not loaded,
 * and the resources are the base context's unchanged.
 */
public class ContextWrapperEdgeEffect extends ContextWrapper {
	private EdgeEffectResources mResources;
	private int mColor;
	/**
	 * Separates no colour yet from the colour 0, so untouched drawables stay untinted.
	 */
	private boolean mColorSet;

	public ContextWrapperEdgeEffect(Context context) {
		super(context);
	}

	@Override
	public Resources getResources() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return super.getResources();
		}
		// Created once, so all loaded drawables collect in one list.
		if (mResources == null) {
			mResources = new EdgeEffectResources(super.getResources());
		}
		return mResources;
	}

	public void setEdgeEffectColor(int color) {
		mColor = color;
		mColorSet = true;
		if (mResources != null) {
			// Drawables already handed to EdgeEffects are recoloured in place; the list only
			// grows.
			for (Drawable drawable : mResources.mGlowDrawables) {
				drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			}
		}
	}

	private class EdgeEffectResources extends Resources {
		private final int mGlowId;
		private final int mEdgeId;
		private final ArrayList<Drawable> mGlowDrawables = new ArrayList<Drawable>();

		@SuppressWarnings("deprecation")
		EdgeEffectResources(Resources base) {
			// Shares the base's assets, display metrics and configuration.
			super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
			// getIdentifier gives 0 when a name is not found, hence the id != 0 test in
			// getDrawable.
			mGlowId = getIdentifier("overscroll_glow", "drawable", "android");
			mEdgeId = getIdentifier("overscroll_edge", "drawable", "android");
		}

		@SuppressWarnings("deprecation")
		@Override
		public Drawable getDrawable(int id) throws NotFoundException {
			// Other ids pass through unchanged.
			Drawable drawable = super.getDrawable(id);
			if (id != 0 && (id == mGlowId || id == mEdgeId)) {
				// mutate, so the tint does not reach the glow of other views
				drawable = drawable.mutate();
				if (mColorSet) {
					// SRC_ATOP keeps the drawable's alpha and replaces its colour.
					drawable.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
				}
				mGlowDrawables.add(drawable);
			}
			return drawable;
		}
	}
}
