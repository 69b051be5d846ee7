/*
 * Shows a TV show's detail page. It binds views in initLayout, fills them from the Show in
 * onLoadDone, and passes taps on ratings, comments and seasons to the host's OnSeriesActivityClick
 * listener. onLoadDone reads the view fields that initLayout sets, so initLayout must run first. A
 * "more info" panel expands and collapses with animated height while the expander icon rotates;
 * mInfoShown records which state the panel is in. Between onResume and onPause the fragment
 * listens for watchlist changes, which trigger refreshFragment, and mCancel makes late IMDb
 * callbacks do nothing.
 */
package com.lannefen.ui.fragments.series;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lannefen.App;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.helpers.SeriesInfoHelper;
import com.lannefen.interfaces.OnSeriesActivityClick;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;
import com.lannefen.types.IMDbItem;
import com.lannefen.types.Show;
import com.lannefen.ui.ShopActivity;
import com.lannefen.ui.adapters.ActorAdapter;
import com.lannefen.ui.fragments.BaseFragmentNew;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.michaelevans.colorart.library.ColorArt;

public class SeriesInfoFragment extends BaseFragmentNew implements
		View.OnClickListener, PlexusManager.WatchlistChangedListener {

	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;

	private static final int STATE_RETURNING = 2;
	private Show mShow;
	private View mTopInfo;
	private View mMoreInfo;
	private ImageView mExpander;
	private View mCommentsView;

	private OnSeriesActivityClick mListener;

	private View mActorsView;
	private View mRatingView;

	/**
	 * Set to true only when expand's animation ends and to false only when collapse's animation
	 * ends, so a tap during an animation still sees the old value and picks the same direction
	 * again.
	 */
	private boolean mInfoShown;
	private View mRemindMe;
	private ImageView mRemindMeIcon;
	private TextView mRemindMeText;
	private View mIMDbView;
	/**
	 * Holds the task returned by getIMDbAsync for the most recent initIMDb call on the premium
	 * path.
	 */
	private AsyncTask<String, Integer, IMDbItem> mIMDbAsync;
	private View mSeasonsView;
	private LinearLayout mActorsContainer;
	/**
	 * False from onResume until onPause; the IMDb callback drops its result while this is true.
	 */
	private boolean mCancel = false;

	/**
	 * The system re-creates the fragment with this constructor; initLayout then reads the show
	 * back from the arguments that the Show constructor set, and takes the host as listener.
	 */
	public SeriesInfoFragment() {
		this.mApp = com.lannefen.App.getInstance(getActivity());
	}

	public SeriesInfoFragment(Show show) {
		this.mShow = show;
		setShowArgument(show);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before the listener is added, so a callback that arrives after
		// resuming is not discarded. onPause reverses both steps in the mirror order.
		this.mCancel = false;
		PlexusManager.addWatchlistListener(this);
	}

	private int mState = STATE_ONSCREEN;

	private TranslateAnimation anim;

	private int mMinRawY = 0;

	@Override
	public void onPause() {
		super.onPause();
		this.mCancel = true;
		PlexusManager.removeWatchlistListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	private ImageView mFanart;
	private ImageView mPoster;
	private TextView mSeriesName;
	private ScrollView mScrollView;
	private int mCurrentGenre;
	private TextView mYear;
	private TextView mNetwork;
	private TextView mRuntime;
	private TextView mAirTime;
	private TextView mWatchers;
	private TextView mCheckins;
	private TextView mComments;
	private TextView mPlays;
	private TextView mSeasons;
	private TextView mUnwatched;
	private TextView mStatus;
	private TextView mSummary;
	private TextView mAwards;
	private TextView mRating;
	private TextView mIMDbRating;
	private ImageView mIMDbIcon;
	private View mDivider;
	private ImageView mBanner;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_series_info;
	}

	@Override
	public void onClick(View v) {
		// Ids not listed fall through and are ignored. The ratings, comments and seasons cases
		// dereference mListener, so it must be set before the first tap, either by setListener or
		// by the cast in initLayout.
		switch (v.getId()) {
		case R.id.ratingView:
			this.mListener.onRatings();
			break;
		case R.id.topInfo:
			onClickMore();
			break;
		case R.id.commentsView:
			this.mListener.onComments();
			break;
		case R.id.imdbView:
			App.launchIMDbSeries(this.mActivity, mShow);
			break;
		case R.id.seasonsView:
			this.mListener.onSeasons();
			break;
		case R.id.actorsView:
			onClickActors();
			break;
		}
	}

	protected void initLayout() {
		// A null show means the no-arg constructor built this instance, so the show is read back
		// from the arguments. The host activity is then cast to the listener and must implement
		// OnSeriesActivityClick, or the cast throws. Instances made with the Show constructor skip
		// this branch and need setListener.
		if (mShow == null) {
			mShow = getShowArgument();
			mListener = (OnSeriesActivityClick) mActivity;
		}
		mScrollView = (ScrollView) getView().findViewById(R.id.scrollView);
		mCommentsView = (View) getView().findViewById(R.id.commentsView);
		mRatingView = (View) getView().findViewById(R.id.ratingView);

		this.mRemindMe = (View) getView().findViewById(R.id.remind_me);
		this.mRemindMeIcon = (ImageView) getView().findViewById(
				R.id.remind_me_icon);
		this.mRemindMeText = (TextView) getView()
				.findViewById(R.id.remind_me_text);

		this.mTopInfo = (View) getView().findViewById(R.id.topInfo);
		this.mActorsView = (View) getView().findViewById(R.id.actorsView);
		this.mIMDbView = (View) getView().findViewById(R.id.imdbView);

		mGenreFlipper = ((ViewFlipper) getView().findViewById(R.id.genreFlipper));
		this.mExpander = ((ImageView) getView().findViewById(R.id.expander));
		this.mMoreInfo = (View) getView().findViewById(R.id.moreInfo);
		// The panel starts hidden; expand later measures it and grows it from zero height.
		this.mMoreInfo.setVisibility(View.GONE);

		this.mRatingView.setOnClickListener(this);
		this.mCommentsView.setOnClickListener(this);
		this.mTopInfo.setOnClickListener(this);
		this.mActorsView.setOnClickListener(this);
		this.mIMDbView.setOnClickListener(this);

		// The fanart image is looked up in the host activity's layout rather than in this
		// fragment's view.
		mFanart = ((ImageView) mActivity.findViewById(R.id.fanart));
		this.mPoster = ((ImageView) findViewById(R.id.poster));
		this.mBanner = ((ImageView) findViewById(R.id.banner));
		this.mDivider = (View) getView().findViewById(R.id.main_color_div);

		this.mSeriesName = ((TextView) getView().findViewById(R.id.seriesName));
		this.mAirTime = ((TextView) getView().findViewById(R.id.time));
		this.mNetwork = ((TextView) getView().findViewById(R.id.network));
		this.mRuntime = ((TextView) getView().findViewById(R.id.runtime));
		this.mYear = ((TextView) getView().findViewById(R.id.year));
		this.mWatchers = ((TextView) getView().findViewById(R.id.watchers));
		this.mPlays = ((TextView) getView().findViewById(R.id.plays));
		this.mCheckins = ((TextView) getView().findViewById(R.id.checkins));
		this.mComments = ((TextView) getView().findViewById(R.id.comments));
		this.mSeasons = ((TextView) getView().findViewById(R.id.seasons));
		mSeasonsView = getView().findViewById(R.id.seasonsView);
		this.mUnwatched = ((TextView) getView().findViewById(R.id.unwatched));
		this.mActorsContainer = ((LinearLayout) getView().findViewById(
				R.id.actorsContainer));

		this.mStatus = ((TextView) getView().findViewById(R.id.status));
		this.mSummary = ((TextView) getView().findViewById(R.id.summary));
		this.mAwards = ((TextView) getView().findViewById(R.id.awards));
		this.mAwards.setVisibility(View.GONE);
		this.mRating = ((TextView) getView().findViewById(R.id.rating));
		this.mIMDbRating = ((TextView) getView().findViewById(R.id.imdbRating));
		this.mIMDbIcon = ((ImageView) getView().findViewById(R.id.imdbIcon));

		mSeasonsView.setOnClickListener(this);

		mShow.getPoster();
		String bannerUrl = mShow.getBanner();
		String fanartUrl = mShow.getFanart();
		// Picasso loads the banner and the fanart asynchronously; the views are filled whenever
		// the downloads finish.
		Picasso.with(mActivity).load(bannerUrl).into(this.mBanner);
		Picasso.with(mActivity).load(fanartUrl).into(this.mFanart);
	}

	/**
	 * After a 200 ms delay, derives a background colour from the bitmap with ColorArt and applies
	 * it to the divider and the action bar. Nothing happens if the bitmap has been recycled or
	 * isBreakingBad is false, and the colour is applied only while mDivider is bound.
	 */
	private void initDivColor(final Bitmap bitmap) {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mShow.isBreakingBad() && !bitmap.isRecycled()) {

					ColorArt art = new ColorArt(bitmap);

					if (mDivider != null) {
						mDivider.setBackgroundColor(art.getBackgroundColor());
						getActivity()
								.getActionBar()
								.setBackgroundDrawable(
										new ColorDrawable(art
												.getBackgroundColor()));
					}
				}
			}
		}, 200);

	}

	/**
	 * Copies the show's fields into the views bound by initLayout. For example, a runtime of 45 is
	 * shown as "45 min", and the seasons text is the size of the seasons list.
	 */
	protected void onLoadDone() {

		this.mSeriesName.setText(this.mShow.getTitle());
		this.mRating.setText(this.mShow.getRating());
		this.mNetwork.setText(this.mShow.getNetwork());
		this.mAirTime.setText(this.mShow.getAirTime());
		this.mRuntime.setText(this.mShow.getRuntime() + " min");
		this.mYear.setText(this.mShow.getYearStr());
		this.mSeasons.setText(String.valueOf(this.mShow.getSeasons().size()));
		this.mWatchers.setText(this.mShow.getWatchersStr());
		this.mCheckins.setText(this.mShow.getCheckinsStr());
		this.mPlays.setText(this.mShow.getPlaysStr());

		this.inflateStatus();

		this.mSummary.setText(this.mShow.getOverview());

		// Each of these rebuilds its own section from scratch: initActors and initGenres first
		// remove existing children, and initRemindMe re-reads the preferences. A repeated refresh
		// therefore does not duplicate views.
		initActors();
		initGenres();
		initRemindMe();
		initIMDb();
	}

	private void initIMDb() {

		// The awards line stays hidden until the callback finds real award text or the non-premium
		// prompt is shown.
		this.mAwards.setVisibility(View.GONE);

		if (Pref.isPremiumPack()) {
			PlexusCallback<IMDbItem> cb = new PlexusCallback<IMDbItem>() {
				@Override
				public void onCallback(IMDbItem imdbData) {

					// The callback can arrive after the fragment was detached or paused, or with no
					// data when OMDb could not be reached. Touching views then must be avoided.
					if (isDetached() || mCancel || imdbData == null) {
						return;
					}

					// The yellow icon and colour show that IMDb data arrived; the non-premium
					// branch uses white and a light text colour instead.
					mIMDbIcon.setImageResource(R.drawable.ic_action_imdb_yellow_new);

					mIMDbRating.setTextColor(getResources().getColor(
							R.color.yellow_light));

					String awards = imdbData.Awards;
					mIMDbRating.setText(imdbData.imdbRating);
					mAwards.setText(awards);

					// Null, empty or "N/A" awards leave the awards line hidden; any other text
					// makes it visible.
					if (awards == null || TextUtils.isEmpty(awards)
							|| awards.equalsIgnoreCase("N/A")) {

						// replace imdb rating with 'imdb'
						mIMDbRating.setText(R.string.imdb);
					} else {
						mAwards.setVisibility(View.VISIBLE);
					}
				}
			};
			mIMDbAsync = mPlexusManager.getIMDbAsync(this.mShow.getIMDb(), cb,
					true);
		} else {

			mIMDbIcon.setImageResource(R.drawable.ic_action_imdb_white_new);
			mIMDbRating.setTextColor(getResources().getColor(
					R.color.text_light));

			this.mIMDbRating.setText(R.string.premium);
			this.mAwards.setText(R.string.awards_via_premium);
			this.mAwards.setVisibility(View.VISIBLE);
			// Premium status is checked again at tap time, so the shop opens only for users who
			// are still not premium.
			this.mAwards.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Pref.isPremiumPack()) {
						startActivity(new Intent(mActivity, ShopActivity.class));
					}
				}
			});
		}
	}

	private void initRemindMe() {
		// Read once per call. The click listener captures this value and writes its negation, then
		// calls initRemindMe to read it again and rebind, so each tap flips the setting. A white
		// bell with light text means alarms are ignored; green means reminders are on.
		final boolean shouldIgonre = Pref.shouldIgnoreAlarm(this.getSeriesId());

		this.mRemindMeIcon
				.setImageResource(shouldIgonre ? R.drawable.ic_action_bell_white
						: R.drawable.ic_action_bell_green);

		this.mRemindMeText
				.setTextColor(shouldIgonre ? getResources().getColor(
						R.color.text_light) : getResources().getColor(
						R.color.default_green));
		this.mRemindMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Pref.isPremiumPack()) {

					Pref.setIgnoreAlarm(mApp, mActivity, mShow,
							shouldIgonre ? false : true);

					initRemindMe();

				} else {
					Toast.makeText(mActivity, R.string.premium_pack_feature,
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// The reminder control is shown only while the show is in the watchlist, as checked at the
		// moment this runs.
		if (this.mPlexusManager.isShowInWatchlist(getSeriesId())) {
			this.mRemindMe.setVisibility(View.VISIBLE);
		} else {
			this.mRemindMe.setVisibility(View.GONE);
		}
	}

	private long getSeriesId() {
		// Returns -1 when no show is set, so preference and watchlist lookups still receive an id.
		return this.mShow == null ? -1 : this.mShow.getId();
	}

	private ViewFlipper mGenreFlipper;

	/**
	 * Rebuilds the flipper with one TextView per genre and cycles through them every 4000 ms with
	 * fade animations. An empty genre list leaves the flipper with no children, but flipping is
	 * still started.
	 */
	private void initGenres() {
		if (mGenreFlipper.getChildCount() > 0) {
			mGenreFlipper.removeAllViewsInLayout();
		}

		LayoutInflater inflate = LayoutInflater.from(mActivity);
		mCurrentGenre = 0;
		final ArrayList<String> genres = mShow.getGenres();
		for (int i = 0; i < genres.size(); i++) {
			TextView genre = (TextView) inflate.inflate(
					R.layout.new_genre_item, null);
			genre.setText(genres.get(i));
			// The anonymous listener can only capture a final local, so the loop index is copied
			// before each listener is created.
			final int finalI = i;
			genre.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onGenreClicked(genres.get(finalI));
				}
			});
			mGenreFlipper.addView(genre);
		}

		mGenreFlipper.setFlipInterval(4000);
		mGenreFlipper.setInAnimation(this.mApp, R.anim.fade_in);
		mGenreFlipper.setOutAnimation(this.mApp, R.anim.fade_out);
		mGenreFlipper.startFlipping();
	}

	private void onGenreClicked(String genre) {
	}

	private void initActors() {
		if (mActorsContainer.getChildCount() > 0) {
			mActorsContainer.removeAllViewsInLayout();
		}

		// If ActorAdapter throws JSONException, the stack trace is printed and the container keeps
		// only the views added before the exception, which is none if the adapter constructor
		// fails.
		try {
			ActorAdapter adapter = new ActorAdapter(mActivity, mShow);
			for (int i = 0; i < adapter.getCount(); i++) {
				// Each actor view is created without a convertView and appended directly to the
				// LinearLayout, in adapter order.
				View view = adapter.getView(i, null, mActorsContainer);
				mActorsContainer.addView(view);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void initData() {

	}

	@Override
	public void onScrollUp() {
		// After 200 ms, the panel is collapsed if it is open, and the scroll view returns to the
		// top.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mInfoShown) {
					collapse(mMoreInfo);
				}

				mScrollView.smoothScrollTo(0, 0);
			}
		}, 200);
	}

	private void onClickMore() {

		if (this.mInfoShown) {
			collapse(this.mMoreInfo);
		} else {
			expand(this.mMoreInfo);
		}
	}

	private void inflateStatus() {
		// day views are named after the first three letters of the weekday
		String weekday = mShow.getWeekday();
		String dayShort = weekday.length() >= 3 ? weekday.substring(0, 3).toLowerCase() : "";
		// For example "Monday" becomes "mon" and resolves to the view id named mon. getIdentifier
		// returns 0 when no such id exists. A weekday shorter than three characters resolves to
		// no view.
		int redId = getResources().getIdentifier(dayShort, "id",
				"com.lannefen");
		TextView dayTextView = (TextView) getView().findViewById(redId);
		View statusDiv = this.getView().findViewById(R.id.status_div);
		SeriesInfoHelper.setStatus(mShow, mStatus, dayTextView, statusDiv);
	}

	private void onClickActors() {
		// getTop is the container's offset within its own parent, and the scroll view scrolls to
		// that offset.
		this.mScrollView.smoothScrollTo(0, this.mActorsContainer.getTop());
	}

	public void setListener(OnSeriesActivityClick listener) {
		this.mListener = listener;
	}

	public void expand(final View v) {
		v.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final int targtetHeight = v.getMeasuredHeight();

		// The duration works out to one millisecond per dp of height. For example, 600 px at
		// density 2.0 gives 300 ms, and the expander rotation uses the same duration.
		final int duration = (int) (targtetHeight / v.getContext()
				.getResources().getDisplayMetrics().density);

		// The height is set to zero before the panel becomes visible, so it does not flash at full
		// size before the animation starts.
		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// In between, the height grows in proportion to the animation's progress; for
				// example, a 600 px target at 0.5 gives 300 px. At the end the height becomes
				// WRAP_CONTENT, so the panel can later resize with its content.
				v.getLayoutParams().height = interpolatedTime == 1 ? LayoutParams.WRAP_CONTENT
						: (int) (targtetHeight * interpolatedTime);
				v.requestLayout();

			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Once fully open, the page scrolls down by the fanart height, and only then is
				// the panel marked as shown.
				mScrollView.smoothScrollTo(
						0,
						getResources().getDimensionPixelSize(
								R.dimen.fanart_height_series));
				mInfoShown = true;
			}
		});

		RotateAnimation rotate = new RotateAnimation(0, 180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		// fillAfter keeps the expander turned 180 degrees after the animation; collapse turns it
		// back from 180 to 0.
		rotate.setFillAfter(true);
		rotate.setDuration(duration);

		mExpander.startAnimation(rotate);

		a.setDuration(duration);
		v.startAnimation(a);

	}

	public void collapse(final View v) {

		// Starts from the height measured at the last layout. For example, 600 px at progress 0.25
		// gives 600 - 150 = 450 px. At the end the panel is set to GONE instead of having its
		// height set to zero; expand resets the height to zero on its next run.
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mInfoShown = false;
			}
		});

		int duration = (int) (initialHeight / v.getContext().getResources()
				.getDisplayMetrics().density);

		RotateAnimation rotate = new RotateAnimation(180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		rotate.setFillAfter(true);
		rotate.setDuration(duration);

		mExpander.startAnimation(rotate);

		a.setDuration(duration);

		v.startAnimation(a);
	}

	@Override
	public void onWatchListChanged() {
		// Any watchlist change refreshes the whole fragment, not just the reminder control.
		refreshFragment();
	}

	@Override
	public void onWatchlistUpdateDone() {

	}
}
