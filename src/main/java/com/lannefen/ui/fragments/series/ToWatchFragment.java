/*
 * Shows the next unwatched episode of a series, with a button to mark it as watched. The series is
 * fixed at construction, while the episode can be replaced through setEpisode, which calls
 * refreshFragment. onLoadDone fills the index, title and summary and wires up the button. A tap
 * goes through the app's watch call, and its callback notifies the listener set by setListener.
 */
package com.lannefen.ui.fragments.series;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannefen.R;
import com.lannefen.interfaces.OnEpisodeWatched;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;
import com.lannefen.ui.fragments.BaseFragmentNew;

public class ToWatchFragment extends BaseFragmentNew implements View.OnClickListener {
	private View mSeenThis;
	private TextView mEpisodeTitle;
	private TextView mEpisodeIndex;
	private TextView mSummary;
	private Episode mEpisode;
	/**
	 * Final: one fragment always belongs to one series, while mEpisode can be replaced.
	 */
	private final Series mSeries;
	private OnEpisodeWatched mListener;
	private ScrollView mScrollView;

	public ToWatchFragment(Series series, Episode unwatched) {
		this.mSeries = series;
		this.mEpisode = unwatched;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_series_watch_next;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seen_this:
			onEpisodeSeenClick();
			break;
		}
	}

	@Override
	protected void initLayout() {
		this.mScrollView = ((ScrollView) getView().findViewById(R.id.scrollView));

		this.mEpisodeIndex = ((TextView) getView().findViewById(R.id.episodeIndex));
		this.mEpisodeTitle = ((TextView) getView().findViewById(R.id.episodeTitle));
		this.mSeenThis = getView().findViewById(R.id.seen_this);
		this.mSummary = ((TextView) getView().findViewById(R.id.summary));
	}

	@Override
	protected void onLoadDone() {
		// The click listener is attached here rather than in initLayout, together with the episode
		// data it acts on.
		this.mSeenThis.setOnClickListener(this);
		this.mEpisodeIndex.setText(this.mEpisode.getEpisodeIndex());
		this.mEpisodeTitle.setText(this.mEpisode.getEpisodeName());
		this.mSummary.setText(this.mEpisode.getSummary(this.mApp));
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onScrollUp() {
		this.mScrollView.smoothScrollTo(0, 0);
	}

	private void onEpisodeSeenClick() {
		// The callback reports the field mEpisode as it is when the callback runs, not its own
		// episode argument, and it dereferences mListener, so setListener must be called first.
		this.mApp.watch(this.mActivity, this.mSeries, this.mEpisode, true,
				new OnEpisodeWatched() {
					@Override
					public void onEpisodeWatched(Episode episode) {
						mListener.onEpisodeWatched(mEpisode);
					}
				});
	}

	public Episode getEpisode() {
		return this.mEpisode;
	}

	public void setListener(OnEpisodeWatched listener) {
		this.mListener = listener;
	}

	public void setEpisode(Episode episode) {
		this.mEpisode = episode;
		// After the episode is replaced, refreshFragment is called so the views are redrawn for
		// it.
		refreshFragment();
	}
}
