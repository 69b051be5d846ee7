/*
 * Drawer panel for the episode screen that shows the selected series' header and its episodes in
 * an expandable list. initLayout binds the views once and calls initData, which loads the episodes
 * from the database into a single reused EpisodeListAdapter and fills the header. Tapping an
 * episode selects it in SeriesManager and makes the host EpisodeActivity rebuild its episode and
 * comments panes, then close the drawer. Marking a season watched goes through the app and reloads
 * the list through initData when done.
 */
package com.lannefen.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.Logger;
import com.lannefen.R;
import com.lannefen.StackBlurManager;
import com.lannefen.interfaces.OnSeasonWatchedListener;
import com.lannefen.managers.SeriesManager;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;
import com.lannefen.ui.EpisodeActivity;
import com.lannefen.ui.EpisodeTabletActivity;
import com.lannefen.ui.activities.NewSeriesActivity;
import com.lannefen.ui.adapters.EpisodeListAdapter;
import com.lannefen.ui.views.AutoScaleTextView;
import com.lannefen.util.OnBitmapLoaded;

import java.util.ArrayList;

public class SeriesSlideFragment extends BaseFragment implements View.OnClickListener,
		ExpandableListView.OnChildClickListener, EpisodeListAdapter.OnWatchSeasonListener {
		
	/**
	 * Set in onCreate and cleared in onPause. initData passes the fragment itself as the adapter's
	 * season-watch listener.
	 */
	public static SeriesSlideFragment sThis;
		
	private Series mSeries;
	private ImageView mFanart, mPoster;
	private Episode mEpisode;
	private AutoScaleTextView mSeriesName;
	private TextView mNetwork, mRuntime, mSeasons;
	private ExpandableListView mListView;
	private ArrayList<Episode> mEpisodes;
	/**
	 * Declared here, mActivity and mApp hide any inherited fields of the same names within this
	 * class, so this class's methods use these copies set in onCreate.
	 */
	private FragmentActivity mActivity;
	private EpisodeListAdapter mAdapter;
	private App mApp;
	private LayoutInflater mInflater;
	
	public static BaseFragment newInstance() {
		
		SeriesSlideFragment fragment = new SeriesSlideFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sThis = this;
		mActivity = getActivity();
		mApp = App.getInstance(mActivity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		mInflater = inflater;
		
		fragment = inflater.inflate(R.layout.fragment_series_details_slide, null);
		
		return fragment;
	}

	@Override
	public void onPause() {
		super.onPause();
		sThis = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		initLayout();
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The child at these positions becomes the selected episode, which the host's rebuilt
		// fragments then display.
		Episode episode = mAdapter.getChild(groupPosition, childPosition);
		SeriesManager.setSelectedEpisode(episode);
		
		try {
			// Requires an EpisodeActivity host. A missing activity causes a NullPointerException
			// that is only logged, and the click still counts as handled.
			final EpisodeActivity activity = ((EpisodeActivity) getActivity());
			activity.initEpisodeFragment();
			activity.initCommentsFragment();
			
			// The drawer closes half a second (500 ms) after the panes are rebuilt.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					activity.onCloseDrawer();
				}
			}, 500);
			
			
		} catch (NullPointerException e) {
			Logger.l(e);
		}
		

		// Returning true tells the list the click was handled.
		return true;
	}
	
	private void initLayout() {
		setTitleClickable();
		mSeriesName = (AutoScaleTextView) fragment.findViewById(R.id.seriesName);
		mNetwork = (TextView) fragment.findViewById(R.id.network);
		mSeasons = (TextView) fragment.findViewById(R.id.seasons);
		mRuntime = (TextView) fragment.findViewById(R.id.runtime);
		mPoster = (ImageView) fragment.findViewById(R.id.poster);
		mFanart = (ImageView) fragment.findViewById(R.id.fanart);
		
		mListView = (ExpandableListView) fragment.findViewById(R.id.episodes);
		mListView.setOnChildClickListener(this);
		
		initData();
	}
	
	private void setTitleClickable() {
		View mTopClickable = fragment.findViewById(R.id.topClickable);
		// Tapping the header area starts the series activity, passing it the fanart view.
		mTopClickable.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				App.startSeriesActivity(mActivity, mFanart);
			}
		});
	}
	
	/**
	 * Public and also called when a season has been marked watched. Each call re-reads the
	 * selected series and episode and reloads the episode list from the database.
	 */
	public void initData() {		
		mApp = App.getInstance(mActivity);
		mSeries = SeriesManager.getSelectedSeries(mApp);
		mEpisode = SeriesManager.getSelectedEpisode(mApp);
		
		mEpisodes = mDB.getAllEpisodes(mSeries.getSeriesId(), true);
				
		// The adapter is created once and reused on later loads, with its items replaced and the
		// adapter attached to the current list view.
		if (mAdapter == null) {
			mAdapter = new EpisodeListAdapter(mActivity, mEpisodes);
			mAdapter.setMode(2);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setItems(mEpisodes);
			// A new list view may have been created since the adapter was made, so the adapter is
			// reattached when the view no longer holds it.
			if (mListView.getExpandableListAdapter() != mAdapter) {
				mListView.setAdapter(mAdapter);
			}
		}
		
		// Registered on each load so the adapter's season-watch events always reach this fragment.
		mAdapter.setOnSeasonWatch(this);
		onLoadDone();
	}
	
	/**
	 * Fill the UI with the selected series
	 */
	private void onLoadDone() {
		
		SpannableStringBuilder titleBuilder = new SpannableStringBuilder();
		titleBuilder.append(mSeries.getTitle());
		
		mSeriesName.setText(mSeries.getTitle());
		mNetwork.setText(mSeries.getNetwork());
		mSeasons.setText(String.valueOf(mSeries.getSeasons()));
		mRuntime.setText(mSeries.getRuntime());
		
		String fanart = mSeries.getFanartURL(true);
		// The loaded fanart goes through StackBlurManager with 50, and the blurred copy it returns
		// is what this callback hands back.
		mApp.setUrlDrawable(mFanart, fanart, mActivity, new OnBitmapLoaded() {			
			@Override
			public Bitmap onBitmapLoaded(Bitmap bitmap) {
				StackBlurManager blur = new StackBlurManager(bitmap);
	    	    blur.process(50);
	    	    
	    	    return blur.returnBlurredImage();
			}
		});
				
		String poster = mSeries.getPosterURL(true);
		mApp.setUrlDrawable(mPoster, poster, getFragmentManager());

	}
	
	private boolean isSeriesActivity() {
		return getActivity() instanceof NewSeriesActivity;
	}
	
	private boolean isEpisodeActivity() {
		return getActivity() instanceof EpisodeActivity || getActivity() instanceof EpisodeTabletActivity;
	}

	@Override
	public void onSeasonWatch(int seriesId, String seasonId, boolean watched) {
		// When the app reports the season done, initData reloads the episodes so their watched
		// state shows in the list.
		mApp.watchSeason(mActivity, mSeries, seasonId, watched, new OnSeasonWatchedListener() {
			@Override
			public void onSeasonWatch() {
				initData();
			}
		});
	}
}
