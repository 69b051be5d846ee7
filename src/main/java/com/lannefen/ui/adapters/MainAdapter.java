/*
 * Binds episode rows from a cursor into cards, using the full or mini layout according to the flag
 * given at construction. bindView wraps the current row in an EpisodeRow, tags the recycled view's
 * holder with the episode id and resets its widgets. An async show lookup then fills in the series
 * name, network and title, and starts an async watch-data lookup that sets the image, the watch
 * and calendar buttons and the air date. Each callback first compares the row it gets back with
 * the holder's current id, so results that arrive after the view was rebound to another episode
 * are dropped.
 */
package com.lannefen.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.StackBlurManager;
import com.lannefen.interfaces.OnEpisodeWatched;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.managers.plexus.callbacks.PlexusCallbackDual;
import com.lannefen.types.EpisodeRow;
import com.lannefen.types.Show;
import com.lannefen.types.WatchData;
import com.lannefen.types.series.Episode;
import com.lannefen.util.OnBitmapLoaded;

public class MainAdapter extends CursorAdapter implements OnClickListener {
	private LayoutInflater inflater;
	private FragmentActivity activity;
	private final PlexusManager mPlexusManager;
	private final boolean mUpcoming, isMini;
	private App mApp;

	/**
	 * Every bindView call overwrites this, so it holds the date of whichever row was bound most
	 * recently, which need not be the last row in the cursor.
	 */
	private String mCurrentDate; //this var holds the current timestamp of the last loaded episode. this helps keep track. 

	public String getCurrentDate() {
		return mCurrentDate;
	}
	
	public MainAdapter(FragmentActivity activity, Cursor c, boolean isUpcoming, boolean isMini) {
		// The third argument is CursorAdapter's autoRequery flag; isMini, stored below, fixes the
		// view type for the whole adapter.
		super(activity, c, true);
		mApp = App.getInstance(activity);
		mPlexusManager = PlexusManager.getInstance(mApp); 

		mUpcoming = isUpcoming;
		this.isMini = isMini;
		initAdapter(activity, c);
	}

	private void initAdapter(FragmentActivity activity, Cursor c) {
		mApp = App.getInstance(activity);
		this.activity = activity;
		inflater = activity.getLayoutInflater();
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		View v;
		if (getItemViewType(0) == TYPE_MINI) {
			v = inflater.inflate(R.layout.list_item_card_episode_mini, null);
		} else {
			v = inflater.inflate(R.layout.list_item_card_episode, null);
		}

		setViewHolder(v);
		v.setOnClickListener(this);

		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The EpisodeRow is built from the cursor's current row, which CursorAdapter has already
		// moved to this item's position before calling bindView.
		EpisodeRow episodeRow = new EpisodeRow(cursor);
		mCurrentDate = episodeRow.getDate();
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		// The id is set before any async load starts, so the callbacks below can tell that a
		// recycled view now shows a different episode and skip their stale result.
		viewHolder.setId(episodeRow.getEpisodeId());
		inflateView(view, episodeRow, viewHolder);
	}

	@Override
	public void onClick(View v) {}

	@SuppressLint("WrongViewCast")
	private ViewHolder setViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.mSeriesName = (TextView) convertView.findViewById(R.id.seriesName);
		holder.mEpisodeIndex = (TextView) convertView.findViewById(R.id.episodeIndex);
		holder.mScreencap = (ImageView) convertView.findViewById(R.id.screenCap);
		holder.mEpisodeTitle = (TextView) convertView.findViewById(R.id.episodeTitle);
		holder.mEpisodeSummary = (TextView) convertView.findViewById(R.id.episodeSummary);
		holder.mNetwork = (TextView) convertView.findViewById(R.id.network);
		holder.mSummaryContainer = convertView.findViewById(R.id.summaryContainer);
		holder.mAddToCal = (TextView) convertView.findViewById(R.id.addToCalendar);
		holder.mWatch = (ImageView) convertView.findViewById(R.id.watch_episode);
		holder.mDayOfMonth = (TextView) convertView.findViewById(R.id.day_of_month);
		holder.mMonth = (TextView) convertView.findViewById(R.id.month);
		holder.mDayOfWeek = (TextView) convertView.findViewById(R.id.day_of_week);
		holder.mTime = (TextView) convertView.findViewById(R.id.time);
		convertView.setTag(holder);

		return holder;
	}

	/**
	 * id holds the episode currently bound to this view, and each async callback compares against
	 * it before touching the widgets.
	 */
	class ViewHolder {
		public TextView mAddToCal;
		public TextView mEpisodeIndex;
		public TextView mSeriesName;
		public TextView mEpisodeTitle;
		public TextView mEpisodeSummary;
		public TextView mNetwork;
		public ImageView mScreencap;
		public ImageView mWatch;
		public View mSummaryContainer;
		public TextView mDayOfMonth;
		public TextView mMonth;
		public TextView mDayOfWeek;
		public TextView mTime;
			
		private long id;
		public void setId(long id) {
			this.id = id;
		}
		public long getId() {
			return id;
		}
	}

	/**
	 * The view may be recycled, so the leftover summary, screencap, buttons and dates are reset
	 * before the async loads fill in the rest.
	 */
	private void inflateView(View convertView, EpisodeRow episodeRow, ViewHolder holder) {
		final long seriesId = episodeRow.getSeriesId();
		
		holder.mSeriesName.setText(episodeRow.getShowTitle());
		// A fresh listener is set on every bind so that a tap opens the episode now shown, not the
		// one the view held before it was recycled.
		convertView.findViewById(R.id.clickable).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				App.startEpisodeActivity(activity, seriesId, episodeRow.getSeason(), episodeRow.getEpisode());
			}
		});
		
		holder.mSummaryContainer.setVisibility(View.GONE);
		holder.mWatch.setOnClickListener(null);
		holder.mWatch.setVisibility(View.GONE);
		holder.mAddToCal.setOnClickListener(null);
		holder.mAddToCal.setVisibility(View.GONE);
		holder.mDayOfMonth.setText("");
		holder.mDayOfWeek.setText("");
		holder.mMonth.setText("");
		holder.mTime.setText("");

		holder.mScreencap.setImageResource(R.drawable.placeholder_fanart);
		
		// When isPilot is true the text is the season string, the season number and the premiere
		// string, e.g. season 2 gives "<season> 2 <premiere>"; otherwise getEpisodeIndex is shown
		// as is.
		holder.mEpisodeIndex.setText(
				episodeRow.isPilot() ? mApp.getString(R.string.season) + " " + episodeRow.getSeason() + " " + mApp.getString(R.string.premiere) : episodeRow.getEpisodeIndex());

		// The series name taken from the row stays in place until the show loads and onShowLoaded
		// replaces it with the show's own title.
		initShowData(episodeRow, holder, seriesId);
	}

	private void initShowData(final EpisodeRow episodeRow, final ViewHolder holder, long seriesId) {
		// The callback uses its own captured episodeRow for the update and the returned row only
		// for the id check against the holder.
		PlexusCallbackDual<Show, EpisodeRow> onShowLoadedCallback = new PlexusCallbackDual<Show, EpisodeRow>() {
			@Override
			public void onCallback(Show show, EpisodeRow p_episodeRow) {
				if(p_episodeRow.getEpisodeId() == holder.getId()) {
					onShowLoaded(holder, show, episodeRow);
				}
			}
		};
		mPlexusManager.getShowAsync(seriesId, onShowLoadedCallback, episodeRow, true);
	}

	private void onShowLoaded(final ViewHolder holder, final Show show, EpisodeRow episodeRow) {
		// With a null show the card keeps the placeholder state that inflateView set.
		if (holder == null || show == null){return;};
		holder.mSeriesName.setText(show.getTitle());
		holder.mNetwork.setText(show.getNetwork());

		final Episode episode = show.getEpisode(episodeRow.getSeason(), episodeRow.getEpisode());
		
		// If the show has no episode for this season and number, a placeholder title is shown and
		// the watch-data step is skipped, so the watch and calendar buttons stay hidden.
		if (episode == null) {
			holder.mEpisodeTitle.setText("NO DATA!!!!");
		} else {
			String title = episode.getTitle(mApp);
			holder.mEpisodeTitle.setText(title);
			loadWatchData(holder, show, episodeRow, episode);
		}
	}


	/**
	 * Called both after the show loads and after a watch toggle completes, so the second call
	 * redraws the tick icon with the new watch state.
	 */
	private void loadWatchData(final ViewHolder holder, final Show show, final EpisodeRow episodeRow, final Episode episode) {
		PlexusCallbackDual<WatchData, EpisodeRow> watchDataCallback = new PlexusCallbackDual<WatchData, EpisodeRow>() {
			@Override
			public void onCallback(WatchData watchData, EpisodeRow p_episodeRow) {
				if(p_episodeRow.getEpisodeId() == holder.getId()) {
					onWatchDataLoaded(watchData, holder, show, episode, episodeRow);
				} 
			}
		};

		mPlexusManager.getWatchDataAsync(show.getId(), watchDataCallback, episodeRow);
	}


	private void onWatchDataLoaded(final WatchData watchData, final ViewHolder holder, final Show show, final Episode episode,
			EpisodeRow episodeRow) {
		String screencapURL = episode.getScreencap();
		// Mini cards show the series poster; full cards load the episode screencap, which is
		// blurred through StackBlurManager when the episode is unwatched and the blur preference
		// is on.
		if (isMini) {
			mApp.setUrlDrawable(holder.mScreencap, show.getPoster(), activity.getSupportFragmentManager());
		} else {
			mApp.setUrlDrawable(holder.mScreencap, screencapURL, activity, new OnBitmapLoaded() {
				@Override
				public Bitmap onBitmapLoaded(Bitmap bitmap) {
					if (!watchData.isWatched(episode) && Pref.shouldBlurUnseen()) {
						StackBlurManager mgr = new StackBlurManager(bitmap);
						mgr.process(10);
						bitmap = mgr.returnBlurredImage();
					}
					
					return bitmap;
				};
			});
		}
		
		// watched is captured for the click listener below, which sends its negation, so each tap
		// flips the episode's state.
		final boolean watched = watchData.isWatched(episode); 
		if (watched) {
			holder.mWatch.setImageResource(R.drawable.tick_selector_white);
			holder.mWatch.setBackgroundResource(R.drawable.green_selector);
		} else {
			holder.mWatch.setImageResource(R.drawable.default_tick_selector);
			holder.mWatch.setBackgroundResource(R.drawable.holo_selector);
		}
		
		// Episodes that have not aired get the calendar button instead of the watch button, and
		// aired ones the reverse.
		if (!episode.hasAired()) {
			holder.mWatch.setVisibility(View.GONE);
			holder.mAddToCal.setVisibility(View.VISIBLE);
		} else {
			holder.mWatch.setVisibility(View.VISIBLE);
			holder.mAddToCal.setVisibility(View.GONE);
		}

		holder.mAddToCal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.startActivity(App.getCalendarIntent(activity, show, episode));
			}
		});
		
		//CLick listeners
		holder.mWatch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlexusManager.setEpisodesAsWatched(show, App.buildArrayList(episode), !watched, new OnEpisodeWatched() {
					public void onEpisodeWatched(com.lannefen.objects.Episode watchedEpisode) {
						loadWatchData(holder, show, episodeRow, episode);
					};
				});
			}
		});
		
		// Air date fields were cleared in inflateView and are only filled here, after both async
		// loads have matched this holder.
		holder.mDayOfMonth.setText(episode.getDayOfMonth());
		holder.mDayOfWeek.setText(episode.getWeekDay());
		holder.mMonth.setText(episode.getMonth());
		holder.mTime.setText(episode.getAirTime());
	}
	//if not mini, return 0, otherwise TYPE_MINI
	private static final int TYPE_FULL = 0, TYPE_MINI = 1;  

	@Override
	public int getItemViewType(int position) {
		return isMini ? TYPE_MINI : TYPE_FULL;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
