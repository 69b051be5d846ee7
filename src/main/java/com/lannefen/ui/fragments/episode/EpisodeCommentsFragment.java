/*
 * Shows an already-fetched list of comments for one episode under a comments header in a ListView.
 * The comment list comes in through the constructor and is never loaded here. initLayout and
 * onLoadDone each wrap it in a new NewCommentAdapter, and onScrollUp scrolls back to the top.
 */
package com.lannefen.ui.fragments.episode;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lannefen.R;
import com.lannefen.objects.Comment;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;
import com.lannefen.ui.adapters.NewCommentAdapter;
import com.lannefen.ui.fragments.BaseFragmentNew;

import java.util.ArrayList;

public class EpisodeCommentsFragment extends BaseFragmentNew implements View.OnClickListener {

	private final Series mSeries;
	private final Episode mEpisode;
	private ArrayList<Comment> mComments;
	private ListView mListView;

	public EpisodeCommentsFragment(Series series, Episode episode, ArrayList<Comment> comments) {
		mSeries = series;
		mEpisode = episode;
		mComments = comments;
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
		mListView = (ListView) getView().findViewById(R.id.listView);
		View header = LayoutInflater.from(mActivity).inflate(R.layout.header_comments_new, null);
		// The header is added before setAdapter because older Android versions reject
		// addHeaderView once an adapter is set.
		mListView.addHeaderView(header);
		mListView.setAdapter(new NewCommentAdapter(mActivity, mComments));
	}
	
	@Override
	protected void initData() {

	}
	
	@Override
	protected void onLoadDone() {
		mListView.setAdapter(new NewCommentAdapter(mActivity, mComments));
	}

	@Override
	public void onScrollUp() {
		// Position 0 is the header added in initLayout, so this scrolls to the very top; the
		// scroll runs 200 ms later on mHandler.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mListView.smoothScrollToPosition(0);
			}
		}, 200);
	}

}
