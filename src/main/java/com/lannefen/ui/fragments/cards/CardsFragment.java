/*
 * Shows a grid of episode cards from a cursor that each subclass supplies, with a subclass header
 * above the grid and an empty view when the cursor has no rows. Each resume calls initData, which
 * queries the cursor on a background thread and hands it to onLoadDone on the UI thread through
 * mHandler. The first time, onLoadDone builds the adapter and header; after that, a refresh only
 * swaps the cursor into the existing adapter. It then shows the content and calls the subclass
 * hook. While the grid scrolls, a floating label shows the adapter's current date, and it fades
 * out 400 ms after scrolling stops.
 */
package com.lannefen.ui.fragments.cards;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannefen.Logger;
import com.lannefen.R;
import com.lannefen.api.methods.GetTrending;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;
import com.lannefen.ui.MainActivity;
import com.lannefen.ui.adapters.MainAdapter;
import com.lannefen.ui.fragments.BaseProgressFragment;
import com.github.espiandev.showcaseview.anim.AnimationUtils;

import java.util.ArrayList;

import uk.co.belrevan.edgeeffectoverride.EdgeEffectGridViewWithHeader;

public abstract class CardsFragment extends BaseProgressFragment {
	protected MainAdapter mGridAdapter;
	protected EdgeEffectGridViewWithHeader mGridView;
	protected ArrayList<Episode> mEpisodes = new ArrayList<Episode>();
	private TextView mFastScroll;
	private boolean mShouldShowIndex;
	private Cursor mCursor;
	private View mEmptyView;
	private ArrayList<Series> mTrending;

	public CardsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The layout must be set before initLayout runs, because initLayout looks up the grid,
		// label and empty view inside it, and onLoadDone later depends on those fields.
		setContentView(R.layout.fragment_cards);
		setContentShown(false);
		initLayout();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume passes refresh true too, but with no adapter yet onLoadDone takes its
		// build branch.
		initData(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reuses the current cursor, so only the column count is reread from resources, which can
		// differ per configuration.
		onLoadDone(true);
	}

	public void initData(final boolean refresh) {
		// The previous cursor is closed once the new one has taken its place in the grid.

		// load the cursor off the UI thread, then update the grid on the UI thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread, so a subclass's database query does not block the
				// screen.
				final Cursor cursor = getEpisodesAbstract();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// It becomes the current cursor only here, so a refresh in between cannot close it unread.
						final Cursor previous = mCursor;
						mCursor = cursor;
						// A NullPointerException from onLoadDone is only logged, so the previous
						// cursor below is still closed.
						try {
							onLoadDone(refresh);
						} catch (NullPointerException e) {
							Logger.l(e);
						}
						// The identity check keeps a cursor the subclass returned again from being
						// closed while the grid still uses it.
						if (previous != null && previous != cursor && !previous.isClosed()) {
							previous.close();
						}
					}
				}
				);
			}
		}
		).start();
	}

	private void initLayout() {
		mGridView = (EdgeEffectGridViewWithHeader) getContentView().findViewById(R.id.gridView);
		mFastScroll = (TextView) getContentView().findViewById(R.id.fastscroll);
		mFastScroll.setVisibility(View.GONE);

		mEmptyView = getContentView().findViewById(android.R.id.empty);
		mEmptyView.findViewById(R.id.seriesContent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Goes through the activity's static instance to open search with no query.
				MainActivity.sThis.onSearchActivityNoQuery(view);
			}

		}
		);

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() { 
			@Override 
			public void onScrollStateChanged(AbsListView absListView, int scrollState) { 
				handleFastScroll(scrollState);
			}

			// Touch scrolling and flinging raise the flag, idle clears it, and any other state
			// leaves it as it was.
			private void handleFastScroll(int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						mShouldShowIndex = false;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						mShouldShowIndex = true;
						break;
					default:
						break;
				}

				if (mShouldShowIndex) {
					// Fades in only when hidden, so the stream of scroll callbacks does not
					// restart the animation.
					if (mFastScroll.getVisibility() != View.VISIBLE) {
						AnimationUtils.createFadeInAnimation(mFastScroll, null).start();
						mFastScroll.setVisibility(View.VISIBLE);
					}
				} else {
					// The flag is checked again after 400 ms, so scrolling that resumes within
					// that window keeps the label on screen.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!mShouldShowIndex) {
								AnimationUtils.createFadeOutAnimation(mFastScroll, new AnimationUtils.AnimationEndListener() {
									@Override
									public void onAnimationEnd() {
										mFastScroll.setVisibility(View.GONE);
									}
								}
								).start();
							}
						}
					}, 
					400);
				}
			}

			@Override 
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) { 
				// The label text comes from the adapter's getCurrentDate and is only updated when
				// the grid has rows.
				if (mGridAdapter != null && mGridAdapter.getCount() > 0) {
					String date = mGridAdapter.getCurrentDate(); 
					mFastScroll.setText(date); 
				}
			} 
		}
		); 
		setContentShown(false);
	}

	private void onLoadDone(boolean refresh) {
		// mCursor must already be set by initData here; zero rows shows the empty view instead of
		// hiding it.
		mEmptyView.setVisibility(mCursor.getCount() > 0 ? View.GONE : View.VISIBLE);

		// A refresh reuses the adapter only when it exists and is attached to the grid; any other
		// case builds the adapter and header anew.
		if (refresh && mGridAdapter != null && mGridView.getAdapter() != null) {
			mGridAdapter.changeCursor(mCursor);
			mGridView.setNumColumns(getResources().getInteger(R.integer.gridview_num_columns));
		} else {
			// The third argument is true only for UpcomingCardsFragment; the card size comes from
			// the activity.
			mGridAdapter = new MainAdapter(mActivity, mCursor, this instanceof UpcomingCardsFragment, getMainActivity().shouldUseMiniCards());

			//assume all header views are 172dp
			View headerView = getHeaderView();
			if (headerView != null) {
				// mApp.dpiToPixels converts the fixed height, and the header fills the grid's
				// width.
				int height = mApp.dpiToPixels(172);
				headerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
			}
			mGridView.addHeaderView(headerView);
			mGridView.setAdapter(mGridAdapter);
			mGridView.setVisibility(View.VISIBLE);
			mGridView.setNumColumns(getResources().getInteger(R.integer.gridview_num_columns));
		}

		// Errors from showing the content or from the subclass hook are printed and swallowed.
		try {
			setContentShown(true);
			onLoadDoneAbstract();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void scrollToTop() {
		// Position 0 is the header row, so this scrolls to the very top.
		mGridView.smoothScrollToPosition(0);
	}

	protected MainActivity getMainActivity() {
		// Gives null when the fragment is not attached to an activity.
		return getActivity() != null ? (MainActivity) getActivity() : null;
	}

	/**
	 * Called once each time the adapter is built; the returned view gets its layout params from
	 * onLoadDone.
	 */
	protected abstract View getHeaderView();

	/**
	 * Called on a background thread; the returned cursor becomes mCursor and is closed when a
	 * later load replaces it.
	 */
	protected abstract Cursor getEpisodesAbstract();

	/**
	 * Called on the UI thread after each load, once the content is shown.
	 */
	protected abstract void onLoadDoneAbstract();

	/**
	 * Fetches the trending list on the calling thread. When it has entries, the first series'
	 * fanart is shown in the empty view and the image's parent is made visible.
	 */
	public void initTrending() {
		mTrending = GetTrending.getSearchResults();
		if (mTrending != null && !mTrending.isEmpty()) {
			Series series = mTrending.get(0);
			ImageView fanart = (ImageView) mEmptyView.findViewById(R.id.fanart);
			TextView subtitle = (TextView) mEmptyView.findViewById(R.id.subtitle);

			((View) fanart.getParent()).setVisibility(View.VISIBLE);
			mApp.setUrlDrawable(fanart, series.getFanartURL(true), mActivity.getSupportFragmentManager());
		}
	}

	/**
	 * Rebuilds the adapter over the current cursor, reading the card size from
	 * getMainActivity().shouldUseMiniCards().
	 */
	public void setUseMiniCards(boolean value) {
		mGridAdapter = new MainAdapter(mActivity, mCursor, this instanceof UpcomingCardsFragment, getMainActivity().shouldUseMiniCards());
		mGridView.setAdapter(mGridAdapter);
	}
}
