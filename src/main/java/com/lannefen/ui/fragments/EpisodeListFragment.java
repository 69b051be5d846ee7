/*
 * Shows the selected series' episodes in an expandable list plus a "next episode" panel above it.
 * initData reads the series and its episodes on a background thread, then posts to the UI handler,
 * which creates or refills the adapter and calls onLoadDone. onLoadDone attaches the adapter once
 * and rebuilds the next-episode panel. Marking a season or the next episode as watched goes
 * through mApp, and each completion callback calls initData again, so the list and panel reload
 * from the database. Choosing an episode stores it in SeriesManager, then opens the episode screen
 * on phones or refreshes the tablet's episode pane.
 */
package com.lannefen.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.interfaces.OnEpisodeWatched;
import com.lannefen.interfaces.OnSeasonWatchedListener;
import com.lannefen.managers.SeriesManager;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;
import com.lannefen.ui.EpisodeTabletActivity;
import com.lannefen.ui.adapters.EpisodeListAdapter;

import java.util.ArrayList;

public class EpisodeListFragment extends BaseProgressFragment implements View.OnClickListener,
        EpisodeListAdapter.OnWatchSeasonListener, ExpandableListView.OnChildClickListener {

    /**
     * Static handle to the live instance, set in onCreate and cleared in onPause; onResume does
     * not set it again.
     */
    public static EpisodeListFragment sThis;
    private ExpandableListView mListView;
    private EpisodeListAdapter mAdapter;
    /**
     * Each load in initData replaces this list with a new one rather than changing it in place.
     */
    private ArrayList<Episode> mEpisodes = new ArrayList<Episode>();
    private View mNextEpisodeView;
    private Series mSeries;
    private Episode mNextEpisode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sThis = this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_series_episode_list);

        mListView = (ExpandableListView) getContentView().findViewById(R.id.listview);
        mNextEpisodeView = getContentView().findViewById(R.id.nextEpisode);
        // The panel stays hidden and the progress view stays up until the first load finishes.
        mNextEpisodeView.setVisibility(View.GONE);
        setContentShown(false);

        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this, sThis stays null until a new onCreate.
        sThis = null;
    }

    @Override
    public void scrollToTop() {
        mListView.smoothScrollToPosition(0);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only views tagged with an Episode respond; any other click is ignored.
        if (tag instanceof Episode) {
            Episode episode = (Episode) tag;
            // The selection is kept in SeriesManager's static state, and the clicked view is
            // passed along when the activity starts.
            SeriesManager.setSelectedEpisode(episode);
            App.startEpisodeActivity(getActivity(), v);
        }

    }

    public void initData() {
        // The series lookup and database query run off the UI thread; the results go back through
        // mHandler.post because the adapter and views may only be touched on the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                mSeries = SeriesManager.getSelectedSeries(mApp);
                mEpisodes = mDBAdapter.getAllEpisodes(mSeries.getSeriesId(), true);

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The first load creates the adapter, and later reloads (for example after
                        // watching) call setItems on the same instance that is already attached to
                        // the list.
                        if (mAdapter == null) {
                            mAdapter = new EpisodeListAdapter(mActivity, mEpisodes);

                            if (App.isTablet(mActivity)) {
                                // Tablets switch the adapter to mode 2; phones keep its default
                                // mode.
                                mAdapter.setMode(2);
                            }

                        } else {
                            mAdapter.setItems(mEpisodes);
                        }

                        onLoadDone();

                        // The season-watch listener is set again on every load, after onLoadDone
                        // has run.
                        mAdapter.setOnSeasonWatch(EpisodeListFragment.this);
                    }
                });
            }
        }).start();

    }

    private void onLoadDone() {
        // The list has no adapter only before the first load, so the adapter and its listeners are
        // attached exactly once; the adapter itself handles group expand and collapse.
        if (mListView.getAdapter() == null) {
            mListView.setAdapter(mAdapter);
            mListView.setOnChildClickListener(this);
            mListView.setOnGroupExpandListener(mAdapter);
            mListView.setOnGroupCollapseListener(mAdapter);
        }

        // Any exception from showing the content or building the next-episode panel is swallowed,
        // so a failed panel does not abort the load.
        try {
            setContentShown(true);

            initNextEpisode();
        } catch (Exception e) {}

    }

    private View getHeaderView() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.list_item_mark_as_watched, null);
        return view;
    }

    @Override
    public void onSeasonWatch(int seasonNumber, String tvdIdSeries, boolean flag) {
        // When the season has been marked, the callback reloads the whole list and the
        // next-episode panel through initData.
        mApp.watchSeason(mActivity, mSeries, tvdIdSeries, flag, new OnSeasonWatchedListener() {

            @Override
            public void onSeasonWatch() {
                initData();
            }
        });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPos, int childPos, long id) {

        // The adapter maps the group and child positions to the Episode that was tapped.
        Episode episode = mAdapter.getChild(groupPos, childPos);
        SeriesManager.setSelectedEpisode(episode);

        // Phones open a separate episode activity; tablets only refresh the episode pane if that
        // activity instance is alive.
        if (App.isPhone(mActivity)) {
            App.startEpisodeActivity(mActivity, v);
        } else {
            if (EpisodeTabletActivity.sThis != null) EpisodeTabletActivity.sThis.refreshEpisode();
        }

        // Returning true marks the click as handled.
        return true;
    }

    public void initNextEpisode() {

        // This runs synchronously on the UI thread because onLoadDone calls it. The first
        // unwatched episode the query returns becomes "next", and an empty result hides the panel.
        ArrayList<Episode> episodes = mDBAdapter.getUnwatchedEpisodes(mSeries.getSeriesId());

        if (episodes.size() > 0) {
            mNextEpisode = episodes.get(0);
        } else {
            mNextEpisode = null;
        }

        if (mNextEpisode == null) {
            mNextEpisodeView.setVisibility(View.GONE);
        } else {
            mNextEpisodeView.setVisibility(View.VISIBLE);

            ImageView watchEpisode = (ImageView) mNextEpisodeView.findViewById(R.id.watch_episode);
            ProgressBar loadingSeason = (ProgressBar) mNextEpisodeView.findViewById(R.id.episode_loading);
            TextView episodeIndex = (TextView) mNextEpisodeView.findViewById(R.id.episodeIndex);
            TextView episodeTitle = (TextView) mNextEpisodeView.findViewById(R.id.episodeTitle);
            TextView episodeType = (TextView) mNextEpisodeView.findViewById(R.id.episodeType);
            View episodeDate = mNextEpisodeView.findViewById(R.id.episodeDate);
            TextView dayOfMonthView = (TextView) mNextEpisodeView.findViewById(R.id.day_of_month);
            TextView monthView = (TextView) mNextEpisodeView.findViewById(R.id.month);
            TextView dayOfWeekView = (TextView) mNextEpisodeView.findViewById(R.id.day_of_week);

            episodeIndex.setText(mNextEpisode.getEpisodeIndex());
            episodeTitle.setText(mNextEpisode.getEpisodeName());

            // An episode that has aired gets a watch button; one that has not aired shows its air
            // date instead. The loading spinner is hidden in both cases until the button is
            // tapped.
            if (mNextEpisode.hasAired()) {
                episodeType.setText(R.string.watch_next);

                watchEpisode.setVisibility(View.VISIBLE);
                loadingSeason.setVisibility(View.GONE);
                episodeDate.setVisibility(View.GONE);
            } else {
                episodeType.setText(R.string.next_episode);

                watchEpisode.setVisibility(View.GONE);
                loadingSeason.setVisibility(View.GONE);
                episodeDate.setVisibility(View.VISIBLE);

                dayOfMonthView.setText(mNextEpisode.getDayOfMonth());
                dayOfWeekView.setText(mNextEpisode.getWeekDay());
                monthView.setText(mNextEpisode.getMonth());
            }

            watchEpisode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button is swapped for the spinner while the watch request runs. Its
                    // callback calls initData, which reloads the list and works out the new next
                    // episode.
                    watchEpisode.setVisibility(View.GONE);
                    loadingSeason.setVisibility(View.VISIBLE);

                    mApp.watch(mActivity, mSeries, mNextEpisode, true, new OnEpisodeWatched() {

                        @Override
                        public void onEpisodeWatched(Episode episode) {
                            initData();
                        }
                    });
                }
            });

            mNextEpisodeView.findViewById(R.id.episodeClickable).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both the series and the episode are stored, so the episode screen has the
                    // context it needs.
                    SeriesManager.setSelected(mSeries, mNextEpisode);

                    // Tablets refresh the existing episode pane, while phones start the episode
                    // activity with no shared view.
                    if (App.isTablet(mActivity)) {
                        EpisodeTabletActivity.sThis.refreshEpisode();
                    } else {
                        App.startEpisodeActivity(mActivity, null);
                    }
                }
            });
        }
    }
}
