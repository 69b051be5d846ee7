/*
 * Fills episode rows for either the upcoming or the recent list from a database cursor. newView
 * inflates a row and stores a ViewHolder in its tag; bindView builds an Episode from the cursor
 * row and fills that holder with the series name, the episode index or a premiere label, the air
 * date and the series fanart, blurred for unwatched episodes when the preference is on. Tapping a
 * row selects its series and episode and opens the episode screen; the watch button toggles the
 * watched state and then swaps in a fresh cursor of the same kind so the list shows the change.
 */
package com.lannefen.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.DBAdapter;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.StackBlurManager;
import com.lannefen.interfaces.OnEpisodeWatched;
import com.lannefen.managers.SeriesManager;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;
import com.lannefen.util.OnBitmapLoaded;

import java.util.Calendar;
import java.util.Locale;

public class MainEpisodeAdapter extends CursorAdapter implements View.OnClickListener {
	private final boolean mUpcoming;
	private FragmentActivity activity;
	private App app;
	private Drawable mGradientDrawable;
	private LayoutInflater inflater;

	public MainEpisodeAdapter(FragmentActivity a, Cursor c, boolean upcoming) {
		// The true flag asks CursorAdapter to requery automatically when the data changes.
		super(a, c, true);
		mUpcoming = upcoming;
		
		// Thirty colour stops: the first and last are mostly opaque black and the 28 between are
		// transparent, so the drawable darkens only a strip about one twenty-ninth of the width at
		// each edge.
		int[] gradient = new int[30];
		int lc = Color.parseColor("#CC000000");
		int rc = Color.parseColor("#00000000");
		gradient[0] = lc;
		for (int j = 1; j < gradient.length; j++)
			gradient[j] = rc;
		gradient[gradient.length - 1] = lc;
		mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradient);
		
		initAdapter(a, c);
	}

	private void initAdapter(FragmentActivity a,
			Cursor c) {
		app = App.getInstance(a);
		activity = a;
		inflater = a.getLayoutInflater();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		final View root = inflater.inflate(R.layout.list_item_episode_main, null);
		setViewHolder(root);
		root.setOnClickListener(this);
		return root;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// A new Episode is built from the current cursor row on each bind; the holder comes from
		// the tag set in newView.
		final Episode episode = new Episode(cursor);
		final ViewHolder holder = (ViewHolder) view.getTag();
		inflateView(view, episode, holder);
	}

	@Override
	public void onClick(View view) {
	}

	private ViewHolder setViewHolder(View parent) {
		final ViewHolder holder = new ViewHolder();
		holder.mSeriesName = (TextView) parent.findViewById(R.id.seriesName);
		holder.mEpisodeIndex = (TextView) parent.findViewById(R.id.episodeIndex);
		holder.mScreencap = (ImageView) parent.findViewById(R.id.screenCap);
		holder.mWatch = (ImageView) parent.findViewById(R.id.watch_episode);
		holder.mBG = parent.findViewById(R.id.transBg);
		
		holder.mDay = (TextView) parent.findViewById(R.id.day);
		holder.mWeekDay = (TextView) parent.findViewById(R.id.weekday);
		holder.mMonth = (TextView) parent.findViewById(R.id.month);
		holder.mTime = (TextView) parent.findViewById(R.id.time);
		
		parent.setTag(holder);
		return holder;
	}

	private void inflateView(View convertView, final Episode episode, final ViewHolder holder) {
		int seriesId = episode.getSeriesId();
		final Series series = SeriesManager.getSeries(app, seriesId);
		
		// The listener is attached on every bind because the row may now hold a different episode
		// and series, which the listener captures.
		convertView.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SeriesManager.setSelected(series, episode);
				App.startEpisodeActivity(activity, holder.mScreencap);
			}
		});

		holder.mSeriesName.setText(series.getTitle());
		
		final String episodeIndex = episode.getEpisodeIndex();
		// A pilot shows the season premiere string instead of its index.
		holder.mEpisodeIndex.setText(episode.isPilot() ? app.getString(R.string.season_premiere) : episodeIndex);
		// The watch button is hidden in the upcoming list.
		holder.mWatch.setVisibility(mUpcoming ? View.GONE : View.VISIBLE);
		holder.mWatch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The new watched state is the opposite of the current one; once it is applied,
				// the callback reloads the matching cursor and hands it to changeCursor.
				app.watch(activity, series, episode, !episode.isWatched(), new OnEpisodeWatched() {
					
					public void onEpisodeWatched(Episode episode) {
						DBAdapter adapter = app.getDBAdapter();
						Cursor cursor = mUpcoming ? adapter.getUpcomingEpisodesCursor() : adapter.getRecentEpisodesCursor();
						changeCursor(cursor);
						notifyDataSetChanged();
					}
				});
			}
		});

		// Blur the screencap of unwatched episodes when the preference is enabled
		app.setUrlDrawable(holder.mScreencap, series.getFanartURL(true), activity, new OnBitmapLoaded() {
			
			public Bitmap onBitmapLoaded(Bitmap bitmap) {
				Bitmap originalImage = bitmap;
				// The image is blurred with radius 10 only when the episode is unwatched and the
				// preference is set; otherwise the bitmap is returned as it is.
				if (!episode.isWatched() && Pref.shouldBlurUnseen()) {

					StackBlurManager mgr = new StackBlurManager(originalImage);
					mgr.process(10);
					originalImage = mgr.returnBlurredImage();
				}
				
				return originalImage;
			}
		});

		initTime(holder, series, episode);
	}

	private void initTime(final ViewHolder holder, final Series series, final Episode episode) {
		// The weekday and month names use the default locale, but today and tomorrow are replaced
		// by fixed English words; for example an air date of the 14th shows 14 as the day with the
		// full month name.
		final Calendar cal = episode.getAirCalendar();
		String weekDay = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
		if (episode.isToday()) {
			weekDay = "Today";
		}
		else if (episode.isTomorrow()) {
			weekDay = "Tomorrow";
		}
		holder.mDay.setText(String.valueOf(cal.get(Calendar.DATE)));
		holder.mWeekDay.setText(weekDay);
		holder.mMonth.setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
	}
	
	/**
	 * Built once per inflated row and kept in the row's tag so bindView can avoid repeated
	 * findViewById lookups.
	 */
	class ViewHolder {
		public TextView mSeriesName;
		public TextView mEpisodeIndex;
		public TextView mTime;
		public TextView mDay;
		public TextView mWeekDay;
		public TextView mMonth;
		public ImageView mScreencap;
		public ImageView mWatch;
		public View mBG;
	}
}
