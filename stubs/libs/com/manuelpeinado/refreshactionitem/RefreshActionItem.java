// Stand-in for RefreshActionItem (a menu item's action view): a refresh button that calls its
// listener when clicked, and an indeterminate ProgressBar shown in its place while
// showProgress(true). Views are built in code; the library's R in the app tree is not used.
package com.manuelpeinado.refreshactionitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

public class RefreshActionItem extends FrameLayout {
	private final ImageButton mRefreshButton;
	private final ProgressBar mProgressBar;
	private RefreshActionListener mRefreshActionListener;

	public interface RefreshActionListener {
		void onRefreshButtonClick(RefreshActionItem sender);
	}

	/** Used when the menu names this class as actionViewClass. */
	public RefreshActionItem(Context context) {
		this(context, null);
	}

	public RefreshActionItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		mRefreshButton = new ImageButton(context, null, android.R.attr.actionButtonStyle);
		mRefreshButton.setImageResource(android.R.drawable.ic_popup_sync);
		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRefreshActionListener != null) {
					mRefreshActionListener.onRefreshButtonClick(RefreshActionItem.this);
				}
			}
		});
		addView(mRefreshButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));

		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgressBar.setIndeterminate(true);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
	}

	/** The item's title becomes the button's content description. */
	public void setMenuItem(MenuItem menuItem) {
		mRefreshButton.setContentDescription(menuItem == null ? null : menuItem.getTitle());
	}

	public void setProgressIndicatorType(ProgressIndicatorType type) {
		mProgressBar.setIndeterminate(type == ProgressIndicatorType.INDETERMINATE);
	}

	public void setRefreshActionListener(RefreshActionListener listener) {
		mRefreshActionListener = listener;
	}

	/** While the progress shows, the button is hidden and so cannot be clicked. */
	public void showProgress(boolean show) {
		mRefreshButton.setVisibility(show ? View.GONE : View.VISIBLE);
		mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
