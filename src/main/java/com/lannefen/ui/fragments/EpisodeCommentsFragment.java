/*
 * Lists the comments of the currently selected episode in a list that shows a progress view while
 * loading. After the activity is created it sets the layout, shows the progress state and starts
 * the load: the selected series and episode come from SeriesManager, the show is fetched
 * asynchronously from the Plexus manager, and a worker thread requests the comments before posting
 * back to bind them. The listener from setOnCommentsLoadedListener is called after binding with
 * the same list, so it has to be set before the load finishes.
 */
package com.lannefen.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.api.methods.GetEpisodeComments;
import com.lannefen.managers.SeriesManager;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;
import com.lannefen.objects.Comment;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;
import com.lannefen.types.Show;
import com.lannefen.ui.adapters.CommentAdapter;

import java.util.ArrayList;

/**
 * Fragment that lists the comments of an episode.
 *
 */
public class EpisodeCommentsFragment extends BaseProgressFragment implements View.OnClickListener {

    /**
     * Declares its own mActivity and mApp with the same names as the base class fields; code in
     * this class reads these copies, which onCreate sets.
     */
    private FragmentActivity mActivity;
    private App mApp;
    private Episode mEpisode;
    private ListView mListView;
    private Series mSeries;
    /**
     * Written on the worker thread and read in the runnable posted to mHandler.
     */
    protected ArrayList<Comment> mComments;
    private LinearLayout mTagsContainer;
    private LayoutInflater mInflater;
    private IOnCommentsLoaded mOnCommentsLoaded;

    public interface IOnCommentsLoaded {
        public void onCommentsLoaded(ArrayList<Comment> list);
    }

    public static BaseProgressFragment newInstance() {
        EpisodeCommentsFragment f = new EpisodeCommentsFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mApp = App.getInstance(mActivity);
        initAnimations();
    }

    @Override
    public void scrollToTop() {
        // Needs mListView, so it works only after onActivityCreated has run.
        mListView.smoothScrollToPosition(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_episode_comments);
        // Keeps the progress view up until onLoadDone shows the content.
        setContentShown(false);
        initLayout();
    }

    @Override
    public void onClick(View v) {
    }

    private void initAnimations() {
    }

    private void initLayout() {
        mListView = (ListView) getContentView().findViewById(R.id.listView);

        initData();
    }

    /**
     * Fetches the selected episode's comments on a worker thread, addressed through the show's data
     * as the newer screens load it, then binds them and hands them to the listener.
     */
    private void initData() {
        mSeries = SeriesManager.getSelectedSeries(mApp);
        mEpisode = SeriesManager.getSelectedEpisode(mApp);
        mPlexusManager.getShowAsync((long) mSeries.getSeriesId(), new PlexusCallback<Show>() {
            @Override
            public void onCallback(final Show show) {
                // If the show is not found, the progress view stays shown and the listener is
                // never called.
                if (show == null) return;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GetEpisodeComments get = new GetEpisodeComments(mApp, show,
                                show.getEpisode(Integer.parseInt(mEpisode.getSeasonID()), mEpisode.getEpisodeID()));
                        get.call();
                        mComments = get.getComments();
                        // Posted so that binding the list and calling the listener happen on the
                        // thread that created the fragment.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoadDone();
                                mOnCommentsLoaded.onCommentsLoaded(mComments);
                            }
                        });
                    }
                }).start();
            }
        }, false);
    }

    private void onLoadDone() {
        // Any exception while binding is printed and swallowed, so the listener call after
        // onLoadDone still runs.
        try {
            setContentShown(true);
            CommentAdapter adapter = new CommentAdapter(mActivity, mComments);
            mListView.setAdapter(adapter);
            View empty = getContentView().findViewById(android.R.id.empty);
            // The empty view is shown instead of the list when there are no comments.
            mListView.setEmptyView(empty);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the tag container's children with one inflated tag per genre of the series; a
     * failure to clear the container is only printed.
     */
    private void initGenres() {
        try {
            mTagsContainer.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] genres = mSeries.getGenres();

        for (int j = 0; j < genres.length; j++) {
            TextView tvGenre = (TextView) mInflater.inflate(R.layout.tag_genre, null);
            tvGenre.setText(genres[j]);
            mTagsContainer.addView(tvGenre);
        }
    }

    public void setOnCommentsLoadedListener(IOnCommentsLoaded i) {
        this.mOnCommentsLoaded = i;
    }
}
