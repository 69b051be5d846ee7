/*
 * Base for screens that build their layout once and reload their data on every resume. onCreate
 * fetches the App, PlexusManager and DBAdapter, runs the initOnCreate hook, sets the layout from
 * getLayoutID, creates mHandler and then calls initLayout. asyncData runs initData on a new thread
 * and posts onLoadDone back through mHandler, so subclasses load data in initData and touch views
 * in onLoadDone. Private helpers build a separate status bar view for translucent KitKat windows.
 */
package com.lannefen.ui.activities;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

import com.lannefen.App;
import com.lannefen.DBAdapter;
import com.lannefen.R;
import com.lannefen.managers.plexus.PlexusManager;

public abstract class NewBaseActivity extends FragmentActivity {
	public static final String SERIES_ID = "seriesId";

	protected App mApp;
	protected DBAdapter mDBAdapter;
	protected PlexusManager mPlexusManager;

	protected Handler mHandler;

	protected boolean onNewIntent;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		
		mApp = App.getInstance(this);
		mPlexusManager = PlexusManager.getInstance(mApp);
		mDBAdapter = mApp.getDBAdapter();

		ActionBar ab = getActionBar();
		if (ab != null) ab.setIcon(R.drawable.ic_ab);

		// Runs before setContentView, so subclasses can read savedState before the layout exists.
		initOnCreate(savedState);

		setContentView(getLayoutID());

		// Created on the thread running onCreate, which is the main thread, so the callbacks
		// posted by asyncData run there.
		mHandler = new Handler();

		initLayout();
	}

	protected void initOnCreate(Bundle savedState) { }

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads each time the screen returns to the foreground, including the first start.
		asyncData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops a pending onLoadDone that has not run yet, so views are not updated while paused.
		mHandler.removeCallbacks(onLoadDoneRunnable);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reloads after a configuration change that the activity handles itself instead of being
		// recreated.
		asyncData();
	}

	/**
	 * Written from the worker thread in asyncData and read in onPause; it holds only the most
	 * recently posted callback.
	 */
	private Runnable onLoadDoneRunnable;

	private void asyncData() {
		new Thread(new Runnable() { public void run() {
			initData();
			
			onLoadDoneRunnable = new Runnable() { public void run() { onLoadDone(); } };
			mHandler.post(onLoadDoneRunnable);
		} }).start();
	}

	protected abstract void initLayout();
	protected abstract int getLayoutID();
	protected abstract void initData();
	protected abstract void onLoadDone();
	
	public boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	public boolean getIsNewIntent() {
		return onNewIntent;
	}
	
	public void setIsNewIntent(boolean onNewIntent) {
		this.onNewIntent = onNewIntent;
	}
	
	public void refreshActivity() {
		asyncData();
	}
	
	private void initKitKatStatusBar() {
		final Resources res = getResources();

		final boolean isKitkat = Build.VERSION.SDK_INT >= 19;

		Window window = getWindow();

		final ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);

		final View content = contentView.getChildAt(0);

		final Drawable extendedWindowBackground = window.getDecorView()
				.getBackground();
		// Below API 19 the whole decor background is used. On 19 and later only the
		// window_background layer is used, and a missing layer throws.
		Drawable windowBackground = !isKitkat ? extendedWindowBackground
				: getWindowBackgroundLayer(extendedWindowBackground,
						R.id.window_background, "window_background");

		// The window drops its own background, and the content view paints it instead.
		window.setBackgroundDrawable(null);
		setBackground(content, windowBackground);

		// Add status bar view when using translucent decorations on KitKat.
		if (isKitkat) {
			int translucentDecorId = res.getIdentifier(
					"config_enableTranslucentDecor", "bool", "android");
			// Stops when the system resource is missing (identifier 0) or set to false.
			if (translucentDecorId <= 0
					|| !res.getBoolean(translucentDecorId)) {
				return; // Translucent decorations disabled; we're done.
			}

			final View actionBarContainer = findViewById("action_bar_container",
					"android");
			if (actionBarContainer != null) {
				actionBarContainer
						.getViewTreeObserver()
						.addOnGlobalLayoutListener(
								new ViewTreeObserver.OnGlobalLayoutListener() {
									@Override
									public void onGlobalLayout() {
										// Removes itself first, so the status bar view is added
										// only once, on the first layout pass.
										ViewTreeObserver vto = actionBarContainer
												.getViewTreeObserver();
										if (Build.VERSION.SDK_INT < 16)
											vto.removeGlobalOnLayoutListener(this);
										else
											vto.removeOnGlobalLayoutListener(this);

										Drawable statusBarBackground = getWindowBackgroundLayer(
												extendedWindowBackground,
												R.id.statusbar_background,
												"statusbar_background");

										// The status bar height is taken from the action bar
										// container's top margin.
										int statusBarHeight = ((ViewGroup.MarginLayoutParams) actionBarContainer
												.getLayoutParams()).topMargin;

										View statusBarView = new View(
												NewBaseActivity.this);
										setBackground(statusBarView,
												statusBarBackground);

										FrameLayout.LayoutParams statusBarLp = new FrameLayout.LayoutParams(
												FrameLayout.LayoutParams.MATCH_PARENT,
												statusBarHeight,
												Gravity.FILL_HORIZONTAL
														| Gravity.TOP);
										contentView.addView(statusBarView, 0,
												statusBarLp);

										ViewGroup.MarginLayoutParams contentLp = (ViewGroup.MarginLayoutParams) content
												.getLayoutParams();
										// Content is pushed below both bars. For example, a 56 px
										// action bar and a 25 px status bar give a top margin of
										// 81 px.
										contentLp.topMargin = getActionBar().getHeight()
												+ statusBarHeight;
										content.setLayoutParams(contentLp);
									}
								});
			}
		}
	}

	public View findViewById(String name, String pkg) {
		int id = getResources().getIdentifier(name, "id", pkg);
		// getIdentifier returns 0 for an unknown name, and null is then returned.
		return id > 0 ? findViewById(id) : null;
	}

	private static void setBackground(View view, Drawable background) {
		// setBackground exists only from API 16, so older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(background);
		} else {
			view.setBackground(background);
		}
	}

	private static Drawable getWindowBackgroundLayer(
			Drawable windowBackground, int layerId, String layerIdName) {
		// Throws unless the background is a LayerDrawable holding a layer with the given id;
		// layerIdName is used only in the message.
		if (!(windowBackground instanceof LayerDrawable)) {
			throw new IllegalStateException(
					"Window background must be a LayerDrawable.");
		}

		Drawable statusBarBackground = ((LayerDrawable) windowBackground)
				.findDrawableByLayerId(layerId);
		if (statusBarBackground == null) {
			throw new IllegalStateException(
					String.format(
							"Window background must have layer with android:id=\"@+id/%s\"",
							layerIdName));
		}

		return statusBarBackground;
	}
}
