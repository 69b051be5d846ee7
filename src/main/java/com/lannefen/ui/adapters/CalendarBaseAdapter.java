package com.lannefen.ui.adapters;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.types.ScheduleDay;
import com.lannefen.types.Show;
import com.lannefen.types.series.Episode;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 *  Adapter used to fill the list view in calendar screen.
 */
public class CalendarBaseAdapter extends BaseAdapter {
    private FragmentActivity mActivity;
    private LayoutInflater mInflater;
    private ArrayList<ScheduleDay.EpisodeSet> mItems;
    private App mApp;

    /**
     * The given list is held by reference, not copied. getCount has no null check, so episodes
     * must not be null.
     */
    public CalendarBaseAdapter(FragmentActivity activity, ArrayList<ScheduleDay.EpisodeSet> episodes) {
        mApp = App.getInstance(activity);
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mItems = episodes;
    }

    public int getCount() {
        return mItems.size();
    }

    public ScheduleDay.EpisodeSet getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_card_episode_mini, null);

            holder.mSeriesName = (TextView) convertView.findViewById(R.id.seriesName);
            holder.mEpisodeIndex = (TextView) convertView.findViewById(R.id.episodeIndex);
            holder.mScreencap = (ImageView) convertView.findViewById(R.id.screenCap);
            holder.mEpisodeTitle = (TextView) convertView.findViewById(R.id.episodeTitle);
            holder.mEpisodeSummary = (TextView) convertView.findViewById(R.id.episodeSummary);
            holder.mNetwork = (TextView) convertView.findViewById(R.id.network);
            holder.mSummaryContainer = (View) convertView.findViewById(R.id.summaryContainer);
            holder.mAddToCal = (TextView) convertView.findViewById(R.id.addToCalendar);
            holder.mWatch = (ImageView)convertView.findViewById(R.id.watch_episode);
            holder.mDayOfMonth = (TextView) convertView.findViewById(R.id.day_of_month);
            holder.mMonth = (TextView) convertView.findViewById(R.id.month);
            holder.mDayOfWeek = (TextView) convertView.findViewById(R.id.day_of_week);
            holder.mTime = (TextView) convertView.findViewById(R.id.time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        inflateView(convertView, position, holder);
        return convertView;
    }

    private void inflateView(View convertView, int position, ViewHolder holder) {
        ScheduleDay.EpisodeSet es = getItem(position);
        final Show show = es.getShow();
        final Episode episode = es.getEpisode();

        // To start the episode activity, series id should be passed.
        final long id = show.getId();

        // This view is not cached in the holder and is looked up on every bind. Its listener is
        // replaced each time, so a recycled row starts the episode it currently shows.
        View mClickableView = convertView.findViewById(R.id.clickable);
        mClickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start the episode activity for the specific episode (series + season + episode)
                App.startEpisodeActivity(mActivity, id, episode.getSeasonNumber(), episode.getEpisodeNumber());
            }
        });

        // Change the episode index to Premiere in case of Pilot
        holder.mEpisodeIndex.setText(episode.isPilot() ? mApp.getString(R.string.season) +
                " " + episode.getSeasonNumber() + " " + mApp.getString(R.string.premiere) : episode.getEpisodeIndex());
        // Set the series's name
        holder.mSeriesName.setText(show.getTitle());
        // Set the network of the episode
        holder.mNetwork.setText(show.getNetwork());
        // Set the episode title
        String episodeTitle = episode.getTitle(mApp);
        holder.mEpisodeTitle.setText(episodeTitle);

        // Load the show's poster into the ImageView
        Picasso.with(mApp).load(show.getPoster()).into(holder.mScreencap);
        // Set the day in month of the episode
        holder.mDayOfMonth.setText(episode.getDayOfMonth());
        // Set the day in week of the episode
        holder.mDayOfWeek.setText(episode.getWeekDay());
        // Set the month of the episode
        holder.mMonth.setText(episode.getMonth());
        // Set the air time of the episode
        holder.mTime.setText(episode.getAirTime());

        // Remove the 'Add to Calendar' and the 'Watch' button
        holder.mAddToCal.setVisibility(View.GONE);
        holder.mWatch.setVisibility(View.GONE);
    }

    /**
     * Class to optimized the load time of views of each item in the list.
     */
    private class ViewHolder {
        public TextView mSeriesName;
        public TextView mEpisodeIndex;
        public ImageView mScreencap;
        public TextView mEpisodeTitle;
        public TextView mEpisodeSummary;
        public TextView mNetwork;
        public View mSummaryContainer;
        public TextView mAddToCal;
        public ImageView mWatch;
        public TextView mDayOfMonth;
        public TextView mMonth;
        public TextView mDayOfWeek;
        public TextView mTime;
        private long id;
    }
}
