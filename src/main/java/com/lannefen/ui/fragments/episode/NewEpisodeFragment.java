/*
 * Shows one episode of a show: its title, rating, network, air date and time, summary, screencap,
 * comment count and a seen toggle. onLoadDone fills the text views, starts a background fetch of
 * the comments for the count, and first draws the screencap and seen state without watch data. If
 * the show is in the watchlist, watch data is then fetched asynchronously and both the screencap
 * and the seen toggle are redrawn from it, blurring an unseen screencap when the preference asks
 * for it. Toggling seen marks the episode and fetches watch data again, so the view follows the
 * new state.
 */
package com.lannefen.ui.fragments.episode;

import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.StackBlurManager;
import com.lannefen.api.APIMethod;
import com.lannefen.api.methods.GetEpisodeComments;
import com.lannefen.helpers.ShareHelper;
import com.lannefen.interfaces.OnEpisodeWatched;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;
import com.lannefen.objects.Comment;
import com.lannefen.types.Show;
import com.lannefen.types.WatchData;
import com.lannefen.types.series.Episode;
import com.lannefen.ui.fragments.BaseFragmentNew;
import com.lannefen.util.OnBitmapLoaded;

import java.util.ArrayList;

public class NewEpisodeFragment extends BaseFragmentNew {
	
	private Show mShow;
	private Episode mEpisode;
	private ImageView mScreencap;
	private ArrayList<Comment> mComments = new ArrayList<Comment>();
	private TextView mCommentsCount;
	private TextView mSeenTextView;
	private ImageView mSeenImageView;
	private View mCommentsView;
	private View mSeenThis;
	private TextView mEpisodeTitle;
	private TextView mDayOfMonth;
	private TextView mMonth;
	private TextView mDayOfWeek;
	private TextView mTime;
	private TextView mRating;
	private TextView mNetwork;
	private TextView mSummary;

	public NewEpisodeFragment() {
	}

	/**
	 * Stores the show and the episode's TVDB id in the arguments, so that when Android recreates
	 * the fragment through the no-arg constructor, initLayout can rebuild both fields from them.
	 */
	public NewEpisodeFragment(Show show, Episode episode) {
		mShow = show;
		mEpisode = episode;
		setShowArgument(show).putLong("episode", episode.getTvdbId());
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_episode_new, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            case R.id.menu_share:
                ShareHelper.onShare(mActivity, mShow, mEpisode);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
	protected int getLayoutID() {
		return R.layout.fragment_episode_new;
	}
	
	@Override
	protected void initLayout() {
		// mShow is null only on the no-arg constructor path; the episode is then looked up in the
		// show by the id saved under "episode".
		if (mShow == null) {
			mShow = getShowArgument();
			mEpisode = mShow.getEpisode(getArguments().getLong("episode"));
		}
        setHasOptionsMenu(true);
        mScreencap = (ImageView) getContentView().findViewById(R.id.screenCap);
		mEpisodeTitle = (TextView) getContentView().findViewById(R.id.episodeTitle);
		mSeenThis = getView().findViewById(R.id.seen_this);
		mCommentsView = getView().findViewById(R.id.commentsView);
		mCommentsCount = (TextView) mCommentsView.findViewById(R.id.textView_commentsCount);
        // The count reads "-" until the comment fetch started in initComments finishes.
        mCommentsCount.setText("-");
		mSeenImageView = (ImageView) getView().findViewById(R.id.imageView_seen);
		mSeenTextView = (TextView) getView().findViewById(R.id.textView_seen);
		mRating = (TextView) getContentView().findViewById(R.id.rating);
		mNetwork = (TextView) getContentView().findViewById(R.id.network);
		mDayOfMonth = (TextView) findViewById(R.id.day_of_month);
		mMonth = (TextView) findViewById(R.id.month);
		mDayOfWeek = (TextView) findViewById(R.id.day_of_week);
		mTime = (TextView) getContentView().findViewById(R.id.time);
		mSummary = (TextView) getContentView().findViewById(R.id.summary);
	}

	@Override
	protected void initData() {

	}
	
	@Override
	protected void onLoadDone() {
        mEpisodeTitle.setText(mEpisode.getTitle(mActivity));
        mRating.setText(mEpisode.getRating());
        mNetwork.setText(mShow.getNetwork());
        mDayOfMonth.setText(mEpisode.getDayOfMonth());
        mDayOfWeek.setText(mEpisode.getWeekDay());
        mMonth.setText(mEpisode.getMonth());
        mTime.setText(mEpisode.getAirTime());
        mSummary.setText(mEpisode.getOverview(mApp));
        
        initComments();
        
        // Passing null loads the screencap without any blurring and leaves the seen toggle
        // untouched, because initSeen does nothing on null. loadWatchData repeats both calls with
        // real data.
        initScreencap(null);
        initSeen(null);
        if (mPlexusManager.isShowInWatchlist(mShow.getId())) {
            loadWatchData();
		}
	}

    /**
     * The callback redraws both views, so the same method serves the first load and every reload
     * after the seen state is toggled.
     */
    private void loadWatchData() {
        mPlexusManager.getWatchDataAsync(Long.valueOf(mShow.getId()), new PlexusCallback<WatchData>() {
            @Override
            public void onCallback(WatchData watchData) {
                initScreencap(watchData);
                initSeen(watchData);
            }
        });
    }

    private void initComments() {
		final GetEpisodeComments getEpisodeComments = new GetEpisodeComments(mApp, mShow, mEpisode);
		getEpisodeComments.setHandler(mHandler);
		getEpisodeComments.setOnLoadDone(new APIMethod.OnDone() {
			@Override
			public void onDone() {
				mComments = getEpisodeComments.getComments();
				mCommentsCount.setText(String.valueOf(mComments.size()));
			}
		});
		// The API call runs on its own thread after it has been given mHandler. Its onDone swaps
		// in the fetched list and shows its size, for example "12" for twelve comments.
		new Thread(new Runnable() {
			@Override
			public void run() {
                getEpisodeComments.call();
			}
		}).start();
	}

    private void initScreencap(final WatchData watchData) {
		// Blurring depends on watch data, so the blur-aware load is used only when the show is in
		// the watchlist and watchData is present. Otherwise the image loads plainly through the
		// fragment manager overload.
		if (mPlexusManager.isShowInWatchlist(mShow.getId()) && watchData != null) {
            mApp.setUrlDrawable(mScreencap, mEpisode.getScreencap(),mActivity, new OnBitmapLoaded() {
				@Override
				public Bitmap onBitmapLoaded(Bitmap bitmap) {
					// The bitmap is blurred only when the episode is unwatched and the blur-unseen
					// preference is on. A watched episode or a disabled preference returns the
					// bitmap as loaded.
					if (!watchData.isWatched(mEpisode) && Pref.shouldBlurUnseen()) {
						StackBlurManager mgr = new StackBlurManager(bitmap);
						mgr.process(10);
						bitmap = mgr.returnBlurredImage();
					}
					return bitmap;
				}
			});
		} else {
            mApp.setUrlDrawable(mScreencap, mEpisode.getScreencap(), mActivity.getSupportFragmentManager());
		}
	}

	private void initSeen(WatchData watchData) {
		if (watchData != null) {
			// The listener captures isWatched, so a click always requests the opposite state.
			// After the change, loadWatchData reruns this method, which installs a new listener
			// holding the updated value.
			final boolean isWatched = watchData.isWatched(mEpisode);
			mSeenThis.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPlexusManager.setEpisodesAsWatched(mShow, App.buildArrayList(mEpisode), !isWatched, new OnEpisodeWatched() {
						@Override
						public void onEpisodeWatched(com.lannefen.objects.Episode episode) {
							loadWatchData();
						}
					});
				}
			});
			
			// Green tick with the "seen" text when watched; white tick with the question text
			// otherwise.
			mSeenImageView.setImageResource(isWatched ? R.drawable.ic_action_tick_green_def : R.drawable.ic_action_tick_white);
			mSeenTextView.setText(isWatched ? R.string.seen : R.string.seen_this_q);
		}
	}

}
