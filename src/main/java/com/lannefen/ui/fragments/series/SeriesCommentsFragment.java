/*
 * Lists the comments for a whole show in a ListView under a comments header. initLayout shows an
 * empty list first, initData fetches the comments through GetSeriesComments, and onLoadDone
 * replaces the adapter with one over the fetched list. onScrollUp returns to the top.
 */
package com.lannefen.ui.fragments.series;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lannefen.R;
import com.lannefen.api.methods.GetSeriesComments;
import com.lannefen.objects.Comment;
import com.lannefen.types.Show;
import com.lannefen.ui.adapters.NewCommentAdapter;
import com.lannefen.ui.fragments.BaseFragmentNew;

import java.util.ArrayList;

public class SeriesCommentsFragment extends BaseFragmentNew implements View.OnClickListener {

	private Show mSeries;
	private ArrayList<Comment> mComments;
	private ListView mListView;

	public SeriesCommentsFragment() {
	}

	/**
	 * Storing the show as an argument lets initLayout recover it when Android recreates the
	 * fragment through the no-arg constructor.
	 */
	public SeriesCommentsFragment(Show series) {
		mSeries = series;
		setShowArgument(series);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_series_comments;
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void initLayout() {
		if (mSeries == null) {
			mSeries = getShowArgument();
		}
		mListView = (ListView) getView().findViewById(R.id.listView);
		View header = LayoutInflater.from(mActivity).inflate(R.layout.header_comments_new, null);
		mListView.addHeaderView(header);
		// An empty adapter lets the header show before the comments arrive.
		mListView.setAdapter(new NewCommentAdapter(mActivity, new ArrayList<Comment>()));
	}
	
	@Override
	protected void initData() {
		GetSeriesComments getComments = new GetSeriesComments(mApp, mSeries);
		getComments.call();
		mComments = getComments.getComments();
	}
	
	@Override
	protected void onLoadDone() {
		mListView.setAdapter(new NewCommentAdapter(mActivity, mComments));
	}

	@Override
	public void onScrollUp() {
		// Position 0 is the header, so this scrolls to the very top, 200 ms after the request, on
		// mHandler.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mListView.smoothScrollToPosition(0);
			}
		}, 200);
	}

}
