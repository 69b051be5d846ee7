/*
 * Shows one episode's details (title, index, rating, air time, summary, screen capture and a
 * loved/hated pie chart) and lets the user mark it watched, rate it, or check in through a
 * Facebook publish session. onCreate reads the episode from the database, and onActivityCreated
 * picks a layout and runs initLayout, initData and onLoadDone, which fills the views and schedules
 * the tutorials. Watch, rate and check-in actions update mEpisode and then redraw through
 * onEpisodeMarked or initData. Check-in and rating network calls run on new threads and post their
 * UI feedback through mHandler. Each lifecycle override forwards to the Facebook
 * UiLifecycleHelper.
 */
package com.lannefen.ui.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannefen.App;
import com.lannefen.Logger;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.StackBlurManager;
import com.lannefen.api.APIMethod;
import com.lannefen.api.methods.sync.CheckInFB;
import com.lannefen.api.methods.sync.RateEpisode;
import com.lannefen.interfaces.OnEpisodeWatched;
import com.lannefen.managers.SeriesManager;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;
import com.lannefen.ui.EpisodeActivity;
import com.lannefen.ui.EpisodeTabletActivity;
import com.lannefen.ui.views.PixelatedTextView;
import com.lannefen.ui.views.appmsg.AppMsg;
import com.lannefen.util.OnBitmapLoaded;
import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.edmodo.rangebar.RangeBar;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.SessionTracker;
import com.github.espiandev.showcaseview.ShowcaseView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class EpisodeFragment extends BaseProgressFragment implements View.OnClickListener
{
	private static final int ANIMATION_DURATION = 500;
	
	private PieGraph mPieGraph;

	private TextView mLoved;

	private TextView mHated;

	private Episode mEpisode;

	private Series mSeries;

	private ShowcaseView sv;

	/**
	 * Set by the summary's onPixelated callback while the "pixelatedTutorial" preference is still
	 * false; pixelationTutorial reads it to decide whether to show that showcase.
	 */
	private boolean mShowPixelatedTutorial;
	
	private RangeBar mEpisodeTracker;

	/**
	 * Kept from onCreateOptionsMenu so onEpisodeMarked can rebuild the watched toggle by calling
	 * onPrepareOptionsMenu directly.
	 */
	private Menu mMenu;

	private SessionTracker mSessionTracker;

	/**
	 * Filled by the status callback once a session opens, or by prepareFacebook;
	 * isFacebookSessionOpen checks this reference rather than the tracker.
	 */
	private Session mCurrentSession;

	private UiLifecycleHelper fbUiLifecycleHelper;

	/**
	 * Loading dialog for a check-in; the worker thread dismisses it after the network call
	 * returns.
	 */
	private Dialog mDialog;

	private TextView mSummary;

	private TextView mRating;

	private TextView mCommentCountView;

	/**
	 * Records the session only on an opened state, so a closed or failed state leaves the previous
	 * reference in place.
	 */
	final Session.StatusCallback callback = new Session.StatusCallback()
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			if (state.isOpened()){
				mCurrentSession = session;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		fbUiLifecycleHelper = new UiLifecycleHelper(mActivity, callback);
		fbUiLifecycleHelper.onCreate(savedInstanceState);
		// The tracker shares the helper's callback, so either one reports an opened session into
		// mCurrentSession.
		mSessionTracker = new SessionTracker(mActivity, callback, null, false);
		// Looks up the database copy by the selected episode's db id; the result can be null,
		// which onActivityCreated and onPrepareOptionsMenu both handle.
		mEpisode = mDBAdapter.getEpisode(SeriesManager.getSelectedEpisode(mApp).getEpisodeDbId());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The empty layout is used only when there is no episode on a tablet; a phone with a null
		// episode still gets the full layout.
		setContentView(mEpisode == null && App.isTablet(mActivity) ? R.layout.fragment_episode_empty : R.layout.fragment_episode);
		// Content stays hidden until populateInfo calls setContentShown(true), which happens only
		// when an episode was loaded.
		setContentShown(false);
		initLayout();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding lets the login result from the Facebook activity reach the session and its
		// callback.
		fbUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.fragment_episode, menu);
		mMenu = menu;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		// Clearing first stops repeated calls from stacking items: the watched toggle is added
		// with an id and icon chosen by isWatched(), and then the menu resource is inflated again
		// below it.
		menu.clear();
		if(mEpisode == null)
		{
			// Falls back to the in-memory selected episode when the database lookup returned null.
			mEpisode = SeriesManager.getSelectedEpisode(mApp);
		}
		if (mEpisode.isWatched()){
			MenuItem mark = menu.add(0, R.id.mark_as_unwatched, 0, R.string.mark_as_unwatched);
			mark.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			mark.setIcon(R.drawable.ic_action_tick_green_light);
		} else {
			MenuItem mark = menu.add(0, R.id.mark_as_watched, 0, R.string.mark_as_watched);
			mark.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			mark.setIcon(R.drawable.ic_action_tick_white);
		}
		new MenuInflater(mActivity).inflate(R.menu.fragment_episode, menu);
		// Only the tablet screen has the actors panel that this item toggles.
		menu.findItem(R.id.menu_actors).setVisible(mActivity instanceof EpisodeTabletActivity);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		switch(item.getItemId())
		{
			case R.id.mark_as_watched:
				// The callback swaps in the returned episode, stores it as the selected one, then
				// refreshes this screen and its parent list; unwatching below follows the same
				// path.
				mApp.watch(mActivity, mSeries, mEpisode, true, new OnEpisodeWatched()
				{
					public void onEpisodeWatched(Episode e)
					{
						mEpisode = e;
						SeriesManager.setSelectedEpisode(mEpisode);
						onEpisodeMarked();
					}
				});
				break;
			case R.id.mark_as_unwatched:
				mApp.watch(mActivity, mSeries, mEpisode, false, new OnEpisodeWatched()
				{
					public void onEpisodeWatched(Episode e)
					{
						mEpisode = e;
						SeriesManager.setSelectedEpisode(mEpisode);
						onEpisodeMarked();
					}
				});
				break;
			case R.id.menu_checkin:
				// Opens a publish session first if none is open; the check-in itself happens once
				// a session is open.
				checkInEpisode(true);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		fbUiLifecycleHelper.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		fbUiLifecycleHelper.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		fbUiLifecycleHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		fbUiLifecycleHelper.onDestroy();
	}
	
	/**
	 * Must run after setContentView, since every lookup goes through getContentView().
	 */
	private void initLayout()
	{
		mCommentCountView = (TextView) getContentView().findViewById(R.id.comments);
		mEpisodeTracker = (RangeBar) getContentView().findViewById(R.id.episode_tracker);
		mRating = (TextView) getContentView().findViewById(R.id.rating);
		mLoved = (TextView)getContentView().findViewById(R.id.loved);
		mHated = (TextView)getContentView().findViewById(R.id.hated);
		mPieGraph = (PieGraph) getContentView().findViewById(R.id.graph);
		
		initData();
	}
	
	private void initData()
	{
		// The series id is taken before mEpisode is reloaded, from the current episode or else
		// from the selected series.
		int seriesId = mEpisode != null ? mEpisode.getSeriesId() : SeriesManager.getSelectedSeries(mApp).getSeriesId();
		// Re-reading from the database picks up watch state and ratings written by onLoved or
		// other calls before redrawing.
		mEpisode = mDBAdapter.getEpisode(SeriesManager.getSelectedEpisode(mApp).getEpisodeDbId());
		
		mSeries = SeriesManager.getSeries(mApp, seriesId);

		// The host activity is closed when no series matches the id.
		if(mSeries == null)
		{
			mActivity.finish();
		}
		// Only an existing episode is drawn; with no episode the views stay unfilled and hidden.
		if(mEpisode != null)
		{
			onLoadDone();
		}
	}
	
	private void onLoadDone()
	{
		populateInfo();
		startTutorial();
	}
	
	private void startTutorial()
	{
		// The 500 ms delayed runnable reads preferences and mShowPixelatedTutorial when it runs,
		// not when it is posted.
		mHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				final ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
				co.hideOnClickOutside = true;
				// The series showcase appears only on phones and only until it is first hidden,
				// which sets "tut_series"; the pixelation showcase then follows from the hide
				// listener, or right away when the series one is skipped.
				if(!Pref.getPrefBoolean("tut_series") && App.isPhone(mActivity)){
					sv = ShowcaseView.insertShowcaseView(R.id.pully_left, mActivity, R.string.showcase_series_title, R.string.showcase_series_text, co);
					sv.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener()
					{
						@Override
						public void onShowcaseViewShow(ShowcaseView showcaseView)
						{}
						
						@Override
						public void onShowcaseViewHide(ShowcaseView showcaseView)
						{
							Pref.setPrefBoolean("tut_series", true);
							pixelationTutorial(co);
						}
					});
					// The gesture animation starts 300 ms after the showcase is inserted.
					mHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							sv.animateGesture(0, 0, 300, 0);
						}
					}, 300);
				}else{
					pixelationTutorial(co);
				}
				
			}
		}, 500);
	}
	
	private void pixelationTutorial(ShowcaseView.ConfigOptions co)
	{
		// Hiding this showcase sets "pixelatedTutorial", after which the onPixelated callback no
		// longer raises the flag.
		if(mShowPixelatedTutorial)
		{
			sv = ShowcaseView.insertShowcaseView(R.id.summary, mActivity, R.string.showcase_pixelated_title, R.string.showcase_pixelated_text, co);
			sv.setOnShowcaseEventListener(new ShowcaseView.OnShowcaseEventListener()
			{
				@Override
				public void onShowcaseViewShow(ShowcaseView showcaseView)
				{}
				
				@Override
				public void onShowcaseViewHide(ShowcaseView showcaseView)
				{
					Pref.setPrefBoolean("pixelatedTutorial", true);
				}
			});
		}
	}
	
	/**
	 * The outer try means an exception aborts the rest of the drawing, while the inner tries keep
	 * a failure in the tracker or the pie chart from stopping the other steps.
	 */
	private void populateInfo()
	{
		try{
			setContentShown(true);
			try
			{
				loadEpisodeTracker();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			ImageView screenCap = (ImageView)getContentView().findViewById(R.id.screenCap);
			ImageView poster = (ImageView)getContentView().findViewById(R.id.poster);
	
			TextView episodeTitle = (TextView)getContentView().findViewById(R.id.episodeTitle);
			TextView episodeIndex = (TextView)getContentView().findViewById(R.id.episodeIndex);
			TextView seriesName = (TextView)getContentView().findViewById(R.id.seriesName);
			TextView rating = (TextView)getContentView().findViewById(R.id.rating);
			
			episodeTitle.setText(mEpisode.getEpisodeName());
			episodeIndex.setText(mEpisode.getEpisodeIndex());
			rating.setText(mEpisode.getRating());
			
			String screenCapURL = mEpisode.getScreenCap(false);
			
			// When the episode has no usable screen capture (empty, or containing "null"), the
			// series fanart is shown in its place.
			if(App.isEmpty(screenCapURL) || screenCapURL.contains("null"))
			{
				mApp.setUrlDrawable(screenCap, mSeries.getFanartURL(true), getFragmentManager());		
			}
			else
			{
				mApp.setUrlDrawable(screenCap, screenCapURL, mActivity, new OnBitmapLoaded()
				{
					@Override
					public Bitmap onBitmapLoaded(Bitmap bitmap)
					{
						// Unwatched episodes are blurred with radius 20 when the blur preference
						// is on; the bitmap returned here is the one displayed.
						if(!mEpisode.isWatched() && Pref.shouldBlurUnseen())
						{
							StackBlurManager mgr = new StackBlurManager(bitmap);
							mgr.process(20);
							bitmap = mgr.returnBlurredImage();
						}
						
						return bitmap;
					}
				});
			}
			initEpisodeSummary();
			initEpisodeTime();
			try{
				initPieChart();
			}catch(Exception e){
				Logger.l(e);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initEpisodeTime()
	{
		TextView hour = (TextView)getContentView().findViewById(R.id.hour);
		TextView minutes = (TextView)getContentView().findViewById(R.id.minutes);
		
		Calendar airCal = mEpisode.getAirCalendar();
		
		// In 24-hour mode HOUR_OF_DAY gives 0 to 23; otherwise HOUR gives 0 to 11, so a 15:05
		// airing shows hour 3 with "pm" and noon shows hour 0.
		hour.setText(App.pad(Integer.toString(airCal.get(Pref.getPrefBoolean("24h") ? Calendar.HOUR_OF_DAY : Calendar.HOUR))));
		minutes.setText(App.pad(Integer.toString(airCal.get(Calendar.MINUTE))));
		
		((TextView) getContentView().findViewById(R.id.day_of_month)).setText(String.valueOf(airCal.get(Calendar.DATE)));
		((TextView) getContentView().findViewById(R.id.day_of_week)).setText(airCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
		((TextView) getContentView().findViewById(R.id.month)).setText(airCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + ", "+airCal.get(Calendar.YEAR));

		if(Pref.getPrefBoolean("24h"))
		{
			getContentView().findViewById(R.id.ampm).setVisibility(View.GONE);
		}
		else
		{
			getContentView().findViewById(R.id.ampm).setVisibility(View.VISIBLE);

			TextView ampm = (TextView)getContentView().findViewById(R.id.ampm);
			// The am/pm choice uses HOUR_OF_DAY, so 12:00 is "pm" and 11:59 is "am".
			if(airCal.get(Calendar.HOUR_OF_DAY) >= 12) ampm.setText("pm");
			else ampm.setText("am");
		}			
	}

	private void initEpisodeSummary()
	{
		PixelatedTextView summary = (PixelatedTextView)getContentView().findViewById(R.id.summary);
		
		// The pixelation callback only sets the flag; the showcase itself is shown later by
		// pixelationTutorial.
		summary.setOnPixelated(new PixelatedTextView.OnPixelatedTextView()
		{
			@Override
			public void onPixelated()
			{
				if(!Pref.getPrefBoolean("pixelatedTutorial"))
				{
					mShowPixelatedTutorial = true;
				}
			}
		});
		
		String sum = mEpisode.getSummary(getActivity());
		
		summary.setText(sum);
		summary.setEpisode(mEpisode);
		summary.setUseGlass(true);	
	}

	private void loadEpisodeTracker()
	{
	}

	/**
	 * Runs on every onLoadDone, so removeSlices clears earlier slices before the loved and hated
	 * counts are added again.
	 */
	private void initPieChart()
	{
		Resources resources = mApp.getResources();

		mPieGraph.setThickness(10);
		mPieGraph.removeSlices();
		
		PieSlice lovedSlive = new PieSlice();
		lovedSlive.setColor(resources.getColor(R.color.pie_chart_loved));
		lovedSlive.setValue(mEpisode.getLovedCount());
		
		mPieGraph.addSlice(lovedSlive);
		mLoved.setText(mEpisode.getLoved());
		
		PieSlice hatedSlice = new PieSlice();
		hatedSlice.setColor(resources.getColor(R.color.pie_chart_hated));
		hatedSlice.setValue(mEpisode.getHatedCount());
		
		mPieGraph.addSlice(hatedSlice);
		mHated.setText(mEpisode.getHated());
		
		// Plain icons are the default; when logged in the labels become clickable and the icons
		// follow the sign of getMyRating(): positive highlights loved, negative highlights hated,
		// zero shows both as buttons.
		mLoved.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_like, 0, 0);
		mHated.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_dontlike, 0, 0);
		
		if(mApp.isLoggedIn())
		{
			mLoved.setOnClickListener(this);
			mHated.setOnClickListener(this);

			if(mEpisode.getMyRating() > 0)
			{
				mLoved.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_like_green_large, 0, 0);
				mHated.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_dontlike_btn, 0, 0);
			}
			else if(mEpisode.getMyRating() < 0)
			{
				mHated.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_dontlike_red_large, 0, 0);
				mLoved.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_like_btn, 0, 0);
			}
			else
			{
				mLoved.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_like_btn, 0, 0);
				mHated.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_dontlike_btn, 0, 0);
			}
		}
	}
	
	/**
	 * Rebuilds the menu and redraws, then refreshes the parent list through the static sThis of
	 * SeriesSlideFragment on phones or EpisodeTabletActivity on tablets, skipping it when that
	 * reference is null.
	 */
	private void onEpisodeMarked()
	{
		onPrepareOptionsMenu(mMenu);
		onLoadDone();
		
		if(mActivity instanceof EpisodeActivity)
		{
			if(SeriesSlideFragment.sThis != null) SeriesSlideFragment.sThis.initData();
		}
		else if(mActivity instanceof EpisodeTabletActivity)
		{
			if(EpisodeTabletActivity.sThis != null) EpisodeTabletActivity.sThis.refreshList();
		}
	}

	/**
	 * Reuses the tracker's session when it is open; otherwise builds a new session for the app id,
	 * makes it active and requests publish_actions with SSO falling back to a dialog.
	 */
	public void prepareFacebook()
	{
		String applicationId = getString(R.string.app_id);
		
		mCurrentSession = mSessionTracker.getSession();
		
		if(!isFacebookSessionOpen())
		{
			mSessionTracker.setSession(null);
			
			Session session = new Session.Builder(mActivity).setApplicationId(applicationId).build();
			Session.setActiveSession(session);
			mCurrentSession = session;
		}
		
		if(! mCurrentSession.isOpened())
		{
			Session.OpenRequest openRequest = new Session.OpenRequest(this);

			if(openRequest != null)
			{
				openRequest.setPermissions(Arrays.asList("publish_actions"));
				openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				mCurrentSession.openForPublish(openRequest);
			}
		}
		
		// Checks in only if the session is already open here; otherwise the status callback stores
		// it once it opens, and a later check-in request finds it open.
		if(isFacebookSessionOpen())
		{
			checkInEpisode(false);
		}
	}

	public void checkInEpisode(boolean click)
	{
		// With no open session this goes through prepareFacebook, which calls back with
		// checkInEpisode(false) when the session is already open.
		if(!isFacebookSessionOpen())
		{
			prepareFacebook();
		}
		else
		{
			final CheckInFB checkIn = new CheckInFB(mApp, mCurrentSession);
			
			// The runnable passed to the loading dialog checks isSuccessful(); on success it
			// records the check-in for the selected episode, shows a message, reloads and
			// refreshes the lists.
			mDialog = App.showLoadingProgress(mActivity, new Runnable()
			{
				@Override
				public void run()
				{
					if(checkIn.isSuccessful())
					{
						mApp.checkIn(SeriesManager.getSelectedEpisode(mApp));
						AppMsg.makeText(mActivity, "Checked-In "+SeriesManager.getSelectedSeries(mApp).getTitle(), AppMsg.STYLE_INFO).show();
						initData();
						onEpisodeMarked();
					}
				}
			});
			
			// The check-in call runs off the calling thread, and the dialog is dismissed from
			// there when it returns.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					checkIn.call();
					mDialog.dismiss();
				}
			}).start();
		}
	}
	
	private boolean isFacebookSessionOpen()
	{
		return mCurrentSession != null && mCurrentSession.getState().isOpened();
	}

	/**
	 * Posting through mHandler lets callers on any thread set the count; the plural resource picks
	 * the wording for the count, such as one versus many.
	 */
	public void setComments(final int commentCount)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					CharSequence s = getResources().getQuantityString(R.plurals.comments, commentCount, commentCount);
					mCommentCountView.setText(s);
				}
				catch(Exception e)
				{
					// Catching here keeps a failure, such as getResources() throwing while the
					// fragment is detached, from crashing the posted runnable.
					e.printStackTrace();
				}
			}
		});
	}
	
	public Episode getEpisode()
	{
		return mEpisode;
	}

	/**
	 * Each label toggles: loved sets 1, or 0 if the rating is already positive; hated sets -1, or
	 * 0 if it is already negative. A rating of 1 followed by a tap on hated becomes -1.
	 */
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.loved:
				startLikeAnimation(mLoved);
				if(mEpisode.getMyRating() > 0)
				{
					onLoved(0);
				}
				else
				{
					onLoved(1);
				}
				break;
			case R.id.hated:				
				startLikeAnimation(mHated);
				if(mEpisode.getMyRating() < 0)
				{
					onLoved(0);
				}
				else
				{
					onLoved(-1);
				}
				break;
		}
	}
	
	private void startLikeAnimation(TextView view)
	{
		final Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.bouncy);
		
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				// Reloading through initData redraws the screen from the database copy of the
				// episode, including the pie chart icons.
				initData();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{}
		});
		
		view.startAnimation(animation);
	}
	
	/**
	 * The rating is always saved locally; the server call runs only when the user is logged in.
	 */
	private void onLoved(int rating)
	{
		mEpisode.setMyRating(rating);
		mDBAdapter.updateEpisode(mEpisode);
		
		Thread rateThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The request is built inside the thread from the current series and episode
				// fields; each result callback posts its toast or message through mHandler.
				RateEpisode rate = new RateEpisode(mApp, mSeries, mEpisode);
				
				rate.setOnLoadDone(new APIMethod.OnDone()
				{
					public void onDone(){
						mHandler.post(new Runnable() {
							@Override
							public void run()
							{
								Toast.makeText(mActivity, R.string.episode_rated, Toast.LENGTH_SHORT).show();
							}
						});
					};
				});

				rate.setOnNetworkError(new APIMethod.OnNetworkError() {
					public void onNetworkNotAvailable() {
						 mHandler.post(new Runnable() {
							public void run() {
								AppMsg.makeText(mActivity, R.string.no_network_connection_toast, AppMsg.STYLE_INFO).show();
							}
						});
					};
					@Override
					public void onConnectionError()
					{
						 mHandler.post(new Runnable() {
								public void run() {
									AppMsg.makeText(mActivity, R.string.no_network_connection_toast, AppMsg.STYLE_INFO).show();
								}
							});
							
					}
					@Override
					public void onServiceError(String result)
					{
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								AppMsg.makeText(mActivity, R.string.service_error, AppMsg.STYLE_ALERT).show();
							}
						});
						
					}
				});
				
				rate.call();
			}
		});

		if(mApp.isLoggedIn())
		{
			rateThread.start();
		}
	}
}
