/*
 * Shows the details of the series currently selected in SeriesManager: title, network, runtime,
 * air time, status, genres, poster and fanart, a loved/hated pie chart, a reminder checkbox and,
 * in a search host, a watchlist button. The host activity decides which layout onCreateView
 * inflates and which controls initLayout shows. onActivityCreated then runs initLayout, which
 * binds the views once and calls initData. initData reloads the series and redraws everything
 * through onLoadDone. Loved/hated taps store the new rating locally, send it to the server when
 * logged in, and refresh the view through initData from the tap animation.
 */
package com.lannefen.ui.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannefen.App;
import com.lannefen.Logger;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.api.APIMethod;
import com.lannefen.api.methods.sync.RateSeries;
import com.lannefen.managers.SeriesManager;
import com.lannefen.objects.Series;
import com.lannefen.ui.EpisodeActivity;
import com.lannefen.ui.EpisodeTabletActivity;
import com.lannefen.ui.SeriesActivity;
import com.lannefen.ui.activities.SearchActivity;
import com.lannefen.ui.views.AutoScaleTextView;
import com.lannefen.ui.views.appmsg.AppMsg;
import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.f2prateek.progressbutton.ProgressButton;

public class SeriesFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Set in onCreate and cleared in onPause, so it refers to this fragment only between those two
	 * callbacks.
	 */
	public static SeriesFragment sThis;
		
	private Series mSeries;
	private ImageView mFanart, mPoster;
	private AutoScaleTextView mSeriesName;
	private TextView mNetwork, mRuntime, mSeasons, mStatus, mRating, mWeekday, mHour, mMinutes, mSummary, mSeriesYear, mAMPM, mLoved, mHated;
	private View mStatusContainer;
	private PieGraph mPieGraph;
	private CheckBox mRemindMe;
	private ProgressButton mProgressBtn;
	private LinearLayout mTagsContainer;
	private LayoutInflater mInflater;
	
	public static BaseFragment newInstance() {
		
		SeriesFragment fragment = new SeriesFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sThis = this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		mInflater = inflater;
		
		// Episode hosts and the search host get the tablet layout, and a SeriesActivity host gets
		// the dark phone layout. Any other host inflates nothing here and returns the field as the
		// base class left it.
		if (isEpisodeActivity() || isSeriesPreviewActivity() || isSeriesPreviewFragment()) {
			fragment = inflater.inflate(R.layout.fragment_series_details_tablet, null);
		} else if (isSeriesActivity()) {
			fragment = inflater.inflate(R.layout.fragment_series_details_phone_dark, null);
		}
		
		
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
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.loved:
			// The animation's start callback runs initData once the animation begins drawing,
			// after this handler has returned and onLoved has stored the new rating, so the
			// refreshed icons show it.
			startLikeAnimation(mLoved);
			
			// Tapping loved toggles: a rating of 1 goes back to 0, and a rating of 0 or -1 becomes
			// 1. The hated branch below mirrors this, with -1 going back to 0.
			if (mSeries.getMyRating() > 0) {
				onLoved(0);
			} else {
				onLoved(1);
			}
			
			break;
			
		case R.id.hated:
			startLikeAnimation(mHated);
			
			if (mSeries.getMyRating() < 0) {
				onLoved(0);
			} else {
				onLoved(-1);
			}
			break;
		}
	}
	
	/**
	 * Writes the rating to the series object and the local database first, so the refresh shows it
	 * even offline. The server call runs on its own thread, and that thread is started only for a
	 * logged-in user.
	 */
	private void onLoved(final int loved) {
		mSeries.setMyRating(loved);
		mDB.updateSeries(mSeries);
		
		Thread rateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				RateSeries rate = new RateSeries(mApp, mSeries);
				
				rate.setOnLoadDone(new APIMethod.OnDone() {					
					@Override
					public void onDone() {
						// Each callback posts its message through mHandler so the toast or AppMsg
						// is shown from the handler's thread rather than the rating thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mActivity, R.string.episode_rated, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
				
				rate.setOnNetworkError(new APIMethod.OnNetworkError() {
					
					@Override
					public void onNetworkNotAvailable() {
						mHandler.post(new Runnable() {							
							@Override
							public void run() {
								AppMsg.makeText(mActivity, R.string.no_network_connection_toast, AppMsg.STYLE_INFO).show();					
							}
						});
					}
					
					@Override
					public void onConnectionError() {
						mHandler.post(new Runnable() {							
							@Override
							public void run() {
								AppMsg.makeText(mActivity, R.string.no_network_connection_toast, AppMsg.STYLE_INFO).show();					
							}
						});
					}
					
					@Override
					public void onServiceError(String message) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								AppMsg.makeText(mActivity, R.string.service_error, AppMsg.STYLE_ALERT).show();								
							}
						});
					}
				});
				
				// Runs the request on this background thread, and its outcome reaches the
				// listeners registered above.
				rate.call();
			}
		});
		
		if (mApp.isLoggedIn()) {
			rateThread.start();
		}
	}
	
	private void startLikeAnimation(TextView tv) {
		Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.bouncy);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) { }

			@Override
			public void onAnimationRepeat(Animation arg0) { }

			@Override
			public void onAnimationStart(Animation arg0) {
				initData();
			}
		});

		tv.startAnimation(animation);
	}
	
	/**
	 * Every view must be bound here before initData runs, because onLoadDone writes to all of them
	 * without null checks.
	 */
	private void initLayout() {
		mSeriesName = (AutoScaleTextView) fragment.findViewById(R.id.seriesName);
		mNetwork = (TextView) fragment.findViewById(R.id.network);
		mSeasons = (TextView) fragment.findViewById(R.id.seasons);
		mRuntime = (TextView) fragment.findViewById(R.id.runtime);
		mFanart = (ImageView) fragment.findViewById(R.id.fanart);
		mPoster = (ImageView) fragment.findViewById(R.id.poster);
		mStatus = (TextView) fragment.findViewById(R.id.status);
		mStatusContainer = fragment.findViewById(R.id.statusContainer);
		mTagsContainer = (LinearLayout) fragment.findViewById(R.id.tagContainer);
		mRating = (TextView) fragment.findViewById(R.id.rating);
		mLoved = (TextView) fragment.findViewById(R.id.loved);
		mHated = (TextView) fragment.findViewById(R.id.hated);
		mSummary = (TextView) fragment.findViewById(R.id.summary);
		mHour = (TextView) fragment.findViewById(R.id.hour);
		mMinutes = (TextView) fragment.findViewById(R.id.minutes);
		mWeekday = (TextView) fragment.findViewById(R.id.weekday);
		mAMPM = (TextView) fragment.findViewById(R.id.ampm);
		mSeriesYear = (TextView) fragment.findViewById(R.id.year);
		mRemindMe = (CheckBox) fragment.findViewById(R.id.remind_me);
		
		// In the search host the reminder checkbox and left pull are hidden and the watchlist
		// button is shown. mProgressBtn is only looked up on this path, and only preview branches
		// later use it.
		if (isSeriesPreviewActivity() || isSeriesPreviewFragment()) {
			mRemindMe.setVisibility(View.GONE);
			fragment.findViewById(R.id.left_pull).setVisibility(View.INVISIBLE);
			mProgressBtn = (ProgressButton) fragment.findViewById(R.id.progressBtn);
			mProgressBtn.setVisibility(View.VISIBLE);
		}
		
		mPieGraph = (PieGraph) fragment.findViewById(R.id.graph);
		
		initData();
	}
	
	/**
	 * Public and called again after a rating tap, so each call fetches the selected series anew
	 * and redraws every view from it.
	 */
	public void initData() {
		mApp = App.getInstance(mActivity);
		mSeries = SeriesManager.getSelectedSeries(mApp);
		onLoadDone();
	}
	
	/**
	 * Fill the UI with the selected series
	 */
	private void onLoadDone() {
		
		SpannableStringBuilder titleBuilder = new SpannableStringBuilder();
		titleBuilder.append(mSeries.getTitle());
		
		if (isSeriesPreviewActivity()) {
			mActivity.setTitle(mSeries.getTitle());
		}
		
		mSeriesName.setText(mSeries.getTitle());
		if (isSeriesActivity()) {
			mSeasons.setText(String.valueOf(mSeries.getSeasons()));
		}
		mNetwork.setText(mSeries.getNetwork());
		mSeriesYear.setText(mSeries.getYear());
		
		mRuntime.setText(mSeries.getRuntime());
		mSummary.setText(mSeries.getSummary());
		mRating.setText(mSeries.getRating());
		
		mSeriesYear.setText(mSeries.getYear());
		String status = mSeries.getStatus();
		mStatus.setText(status);
		
		// A null or empty status hides the whole status container.
		if (status == null || status.isEmpty()) {
			mStatusContainer.setVisibility(View.GONE);
		} else {
			mStatusContainer.setVisibility(View.VISIBLE);
		}
		
		// The colour resource depends on whether the device is a phone, and it is applied to both
		// the container and the small indicator.
		int color = mSeries.getStatusColor(App.isPhone(mActivity));
		mStatusContainer.setBackgroundResource(color);
		fragment.findViewById(R.id.statusInd).setBackgroundResource(color);
		
		// Genres and images are reloaded on every refresh; initGenres first clears the old tags so
		// they do not pile up.
		initGenres();
		mApp.setUrlDrawable(mPoster, mSeries.getPosterURL(true), getFragmentManager());
		mApp.setUrlDrawable(mFanart, mSeries.getFanartURL(true), getFragmentManager());
		
		// Expects the form "h:mmXX", for example "8:30PM", which splits into "8" and "30PM". Any
		// other form, such as an empty air time, is shown whole.
		try {
			String[] airTime = mSeries.getAirTime().split(":");
			String hour = airTime[0];
			if (Pref.getPrefBoolean("24h")) {
				/* convert the 12h hour to 24h using the am/pm suffix */
				int hour24 = Integer.parseInt(hour) % 12;
				// Characters 2 to 4 of the second part hold the suffix. For "8:30PM", 8 % 12 is 8
				// and PM adds 12 to give 20; "12:15AM" gives 0 and "12:00PM" gives 12.
				if (airTime[1].substring(2, 4).equalsIgnoreCase("pm")) {
					hour24 += 12;
				}
				hour = String.valueOf(hour24);
			}
			mHour.setText(hour);
			mMinutes.setText(airTime[1].substring(0, 2));
			if (Pref.getPrefBoolean("24h")) {
				mAMPM.setVisibility(View.GONE);
			} else {
				mAMPM.setVisibility(View.VISIBLE);
			}
			// The lowercased suffix is written even in 24-hour mode, where the view is hidden.
			mAMPM.setText(airTime[1].substring(2, 4).toLowerCase());
		} catch (RuntimeException e) {
			// A missing colon, a non-numeric hour or a second part shorter than four characters
			// lands here. The raw text goes into the hour field and the minutes and suffix are
			// cleared, while the suffix view keeps its earlier visibility.
			mHour.setText(mSeries.getAirTime());
			mMinutes.setText("");
			mAMPM.setText("");
		}
		
		try {
			// Shortens the day to its first three letters, so "Monday" shows "Mon". A name shorter
			// than three characters is shown as it is.
			mWeekday.setText(mSeries.getWeekday().substring(0, 3));
		} catch (StringIndexOutOfBoundsException e) {
			mWeekday.setText(mSeries.getWeekday());
		}
		
		try {
			// A failure while building the chart is only logged, so the reminder checkbox and
			// watchlist button below are still set up.
			initPieChart();
		} catch (Exception e) {
			Logger.l(e);
		}
		
		// Captured once per load, so the checkbox listener keeps the premium state from the time
		// of this refresh.
		final boolean premiumPack = Pref.isPremiumPack();
		final int seriesID = mSeries.getSeriesId();
		
		/* init the "notify" checkbox */
		if (premiumPack) {
			// Only an ignored alarm unchecks the box; otherwise the box keeps whatever state it
			// already has.
			if (Pref.shouldIgnoreAlarm(seriesID)) {
				mRemindMe.setChecked(false);
			}
		}
		
		// The listener is attached after the initial state is set, so on the first load that setup
		// does not reach the preferences.
		mRemindMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (premiumPack) {
					/* checkbox has inverted values */
					Pref.setIgnoreAlarm(mApp, mActivity, mSeries, !isChecked);
				} else {
					// Without premium the box is forced back to checked and the user is told the
					// feature needs the premium pack.
					buttonView.setChecked(true);
					Toast.makeText(mActivity, R.string.premium_pack_feature, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		if (isSeriesPreviewActivity() || isSeriesPreviewFragment()) {
			// A show already in the local database shows a full, pinned button; otherwise the
			// button is empty and unpinned.
			if (mApp.getDBAdapter().isTVShowInDB(mSeries.getSeriesId())) {
				mProgressBtn.setProgress(100);
				mProgressBtn.setPinned(true);
			} else {
				mProgressBtn.setProgress(0);
				mProgressBtn.setPinned(false);
			}

			// Checked sends 2 and unchecked sends 4 as the activity result; in a search host the
			// show is added to or removed from the watchlist.
			mProgressBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (isSeriesPreviewActivity()) {
							mActivity.setResult(2);
							mActivity.finish();
						} else {
							if (isSeriesPreviewFragment()) {
								mApp.addToWatchlist(SeriesManager.getSelectedSeries(mApp), null);
								// After adding or removing the show the button is hidden, so each
								// preview allows one change.
								mProgressBtn.setVisibility(View.GONE);
							}
						}
					} else {
						if (isSeriesPreviewActivity()) {
							mActivity.setResult(4);
							mActivity.finish();
						} else {
							if (isSeriesPreviewFragment()) {
								mApp.removeFromWatchlist(SeriesManager.getSelectedSeries(mApp), null);
								mProgressBtn.setVisibility(View.GONE);
							}
						}
					}
				}
			});
		}	
	}
	
	/**
	 * Generate the loved/hated pie graph for the series
	 */
	private void initPieChart() {
		// Runs on every refresh. Clearing the slices first keeps two slices, one for loved counts
		// and one for hated counts, instead of adding more each time.
		Resources res = mApp.getResources();
		
		mPieGraph.setThickness(10);
		mPieGraph.removeSlices();
		
		PieSlice slice = new PieSlice();
		slice.setColor(res.getColor(R.color.pie_chart_loved));
		slice.setValue(mSeries.getLovedCount());
		mPieGraph.addSlice(slice);
		mLoved.setText(mSeries.getLoved());
		
		PieSlice slice2 = new PieSlice();
		slice2.setColor(res.getColor(R.color.pie_chart_hated));
		slice2.setValue(mSeries.getHatedCount());
		mPieGraph.addSlice(slice2);
		mHated.setText(mSeries.getHated());
		
		// Plain icons are set first. That is all a logged-out user gets, and no click listeners
		// are attached, so taps do nothing.
		mLoved.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_like, 0, 0);
		mHated.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_dontlike, 0, 0);
		
		if (mApp.isLoggedIn()) {
			mLoved.setOnClickListener(this);
			mHated.setOnClickListener(this);
			
			// A positive personal rating highlights the like icon in green and a negative one
			// highlights the dislike icon in red. A rating of 0 shows both as plain buttons.
			if (mSeries.getMyRating() > 0) {
				mLoved.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_like_green_large, 0, 0);
				mHated.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_dontlike_btn, 0, 0);
			} else if (mSeries.getMyRating() < 0) {
				mHated.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_dontlike_red_large, 0, 0);
				mLoved.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_like_btn, 0, 0);
			} else {
				mLoved.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_like_btn, 0, 0);
				mHated.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_dontlike_btn, 0, 0);
			}
		}
	}
	
	private void initGenres() {
		try {
			mTagsContainer.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A null genre list leaves the container empty; each genre otherwise gets its own inflated
		// tag view.
		String[] genres = mSeries.getGenres();
		
		if (genres == null) {
			return;
		}
		
		for (int i = 0; i < genres.length; i++) {
			TextView tv = (TextView) mInflater.inflate(R.layout.tag_genre, null);
			tv.setText(genres[i]);
			mTagsContainer.addView(tv);
		}
	}
	
	private boolean isSeriesActivity() {
		return getActivity() instanceof SeriesActivity;
	}
	
	private boolean isEpisodeActivity() {
		return getActivity() instanceof EpisodeActivity || getActivity() instanceof EpisodeTabletActivity;
	}
	
	private boolean isSeriesPreviewActivity() {
		// No series preview activity exists in this version, so no host is one.
		return false;
	}
	
	private boolean isSeriesPreviewFragment() {
		return getActivity() instanceof SearchActivity;
	}
	
	public int getSeriesID() {
		return mSeries.getSeriesId();
	}
	
	public Series getSeries() {
		return mSeries;
	}
}
