/*
 * Shows one season of a show: a header with the episode count, poster, watched summary and
 * mark-watched or mark-unwatched buttons, above a list of the season's episodes. After onLoadDone
 * attaches a SeasonEpisodesAdapter, watch data is fetched asynchronously and fed both to the
 * adapter and to the header. The fragment receives episode-watched events from the adapter and
 * from its own bulk mark actions. Each event fetches watch data again, so the list and header stay
 * current.
 */
package com.lannefen.ui.fragments.series;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannefen.R;
import com.lannefen.interfaces.OnEpisodeWatched;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;
import com.lannefen.objects.Episode;
import com.lannefen.types.Show;
import com.lannefen.types.WatchData;
import com.lannefen.types.series.Season;
import com.lannefen.ui.adapters.SeasonEpisodesAdapter;
import com.lannefen.ui.fragments.BaseFragmentNew;

public class SeasonFragment extends BaseFragmentNew implements OnEpisodeWatched, View.OnClickListener {

	private Show mShow;
	private Season mSeason;
	private ListView mListView;
	private View mHeader;
	private TextView mWatchedEpisodeTextView;
	private Button mMarkSeasonW;
	private Button mMarkSeasonU;
	private SeasonEpisodesAdapter mAdapter;

	public SeasonFragment() {
	}

	/**
	 * Saves the show and season number in the arguments, so that on the no-arg constructor path
	 * initLayout can rebuild mShow and mSeason.
	 */
	public SeasonFragment(Show show, Season season) {
		mShow = show;
		mSeason = season;
		setShowArgument(show).putInt("season", season.getSeasonNumber());
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_season;
	}

	@Override
	protected void initLayout() {
		if (mShow == null) {
			mShow = getShowArgument();
			mSeason = mShow.getSeason(getArguments().getInt("season"));
		}
		mListView = (ListView) getView().findViewById(R.id.listView);
		mHeader = LayoutInflater.from(mActivity).inflate(R.layout.header_season, null);
		mWatchedEpisodeTextView = (TextView) mHeader.findViewById(R.id.no_of_episodes_watched);
		TextView noOfEpisodes = (TextView) mHeader.findViewById(R.id.no_of_episodes);
		ImageView seasonPoster = (ImageView) mHeader.findViewById(R.id.poster);
		mMarkSeasonW = (Button) mHeader.findViewById(R.id.markSeasonWatched);
		mMarkSeasonU = (Button) mHeader.findViewById(R.id.markSeasonUnwatched);
		// Both buttons stay hidden until watch data shows which one applies.
		mMarkSeasonU.setVisibility(View.GONE);
		mMarkSeasonW.setVisibility(View.GONE);
		
		noOfEpisodes.setText(String.valueOf(mSeason.getNumberOfEpisodes()));
		mApp.setUrlDrawable(seasonPoster, mSeason.getPoster(), getFragmentManager());
		
		// The header is added here, before onLoadDone sets the adapter, which older Android
		// versions require.
		mListView.addHeaderView(mHeader);
		
		mMarkSeasonU.setOnClickListener(this);
		mMarkSeasonW.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}
	
	@Override
	protected void onLoadDone() {
		mAdapter = new SeasonEpisodesAdapter(mActivity, mShow, mSeason);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnEpisodeListener(this);
		loadWatchData();
	}
	
	private void loadWatchData() {
		PlexusCallback<WatchData> callback = new PlexusCallback<WatchData>() {
            @Override
            public void onCallback(WatchData watchData) {
                // The adapter is updated before the isAdded check, so it still receives the data
                // when the fragment is no longer attached; only the header views are skipped.
                if (mAdapter != null) mAdapter.setWatchData(watchData);

                int watched = watchData.getWatchedCountInSeason(mSeason.getSeasonNumber());
                // Example: in a 10-episode season with all 10 watched, the header shows the green
                // tick, the plain watched text and the mark-unwatched button. With 4 watched, it
                // shows the eye icon, "4 " followed by the watched text, and the mark-watched
                // button.
                boolean isSeasonWatched = watched == mSeason.getNumberOfEpisodes();
                int drawable = isSeasonWatched ? R.drawable.ic_action_tick_green_large : R.drawable.ic_action_eye_open_large;
                if (isAdded()) {
                    mWatchedEpisodeTextView.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
                    mWatchedEpisodeTextView.setText(isSeasonWatched ? getString(R.string.watched) : (watched + " " + getString(R.string.watched)));
                    mMarkSeasonU.setVisibility(isSeasonWatched ? View.VISIBLE : View.GONE);
                    mMarkSeasonW.setVisibility(isSeasonWatched ? View.GONE : View.VISIBLE);
                }
            }
        };
        mPlexusManager.getWatchDataAsync(Long.valueOf(mShow.getId()), callback);
	}

	@Override
	public void onEpisodeWatched(Episode episode) {
		loadWatchData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.markSeasonWatched:
			// Passing this as the callback makes onEpisodeWatched reload watch data once the
			// season's episodes have been marked.
			mPlexusManager.setEpisodesAsWatched(mShow, mSeason.getEpisodes(), true, this);
			break;
		case R.id.markSeasonUnwatched:
			mPlexusManager.setEpisodesAsWatched(mShow, mSeason.getEpisodes(), false, this);
			break;
		}
	}

}
