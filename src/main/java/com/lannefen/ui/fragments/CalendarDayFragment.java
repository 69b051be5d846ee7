/*
 * Shows one day's scheduled episodes in a grid, fetched from the remote calendar service for the
 * date the fragment was built with. The date travels in the arguments, so initLayout restores it
 * even when the system re-creates the fragment with the no-argument constructor. Because initData
 * does nothing, the background thread of the base class only schedules onLoadDone, which builds
 * the request on the main thread. The callback then filters and sorts the first returned day and
 * binds it to the grid.
 */
package com.lannefen.ui.fragments;

import android.os.Bundle;
import android.widget.GridView;

import com.lannefen.App;
import com.lannefen.Logger;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.retrofit.routes.CalendarRoute;
import com.lannefen.types.ScheduleDay;
import com.lannefen.ui.adapters.CalendarBaseAdapter;
import com.google.common.collect.ComparisonChain;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CalendarDayFragment extends BaseFragmentNew {

    private GridView mGridView;
    private CalendarBaseAdapter mAdapter;
    private Calendar mToday;

    public CalendarDayFragment() {
    }

    /**
     * Calendar is Serializable, which is what lets it be stored in the Bundle.
     */
    public CalendarDayFragment(Calendar c) {
        this.mToday = c;
        Bundle args = new Bundle();
        args.putSerializable("day", c);
        setArguments(args);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_calendar_day;
    }

    @Override
    protected void initLayout() {
        // Read from the arguments instead of the constructor field, because a re-created fragment
        // has only its arguments.
        mToday = (Calendar) getArguments().getSerializable("day");
        mGridView = (GridView) findViewById(R.id.gridView);
    }

    @Override
    protected void initData() {
        //do nothing
    }

    @Override
    protected void onLoadDone() {
        final String param = getDateYmd();
        // The error handler turns a RetrofitError into a plain Exception that keeps only its
        // message.
        final RestAdapter rest = mApp.getTraktAdapter(true, new ErrorHandler() {

            @Override
            public Throwable handleError(RetrofitError arg0) {
                return new Exception(arg0.getMessage());
            }
        });

        CalendarRoute calRoute = rest.create(CalendarRoute.class);
        Callback<ArrayList<ScheduleDay>> callBack = new Callback<ArrayList<ScheduleDay>>() {

            @Override
            public void failure(RetrofitError arg0) {
                Logger.l(arg0.getMessage());
            }

            @Override
            public void success(ArrayList<ScheduleDay> arg0, Response arg1) {
                boolean canProcess = true;
                // The response can arrive after the fragment is detached or has lost its activity;
                // binding is then skipped, since initAdapter needs getActivity to build the
                // adapter.
                if (CalendarDayFragment.this.isDetached() || CalendarDayFragment.this.getActivity() == null) {
                    canProcess = false;
                }
                // Only the first ScheduleDay of the response is shown; an empty response leaves
                // the grid as it was.
                if (arg0.size() > 0 && canProcess) {
                    ScheduleDay sd = arg0.get(0);

                    final ArrayList<ScheduleDay.EpisodeSet> list = sd.getEpisodes();

                    boolean hide = false;
                    hide = Pref.getPrefBoolean("ignore_specials");
                    //remove episodes numbered 0, and special-season episodes if hidden
                    for (int i = 0; i < list.size(); ++i) {

                        if (list.get(i).getEpisode().getEpisodeNumber() == 0) {
                            list.remove(i);
                            --i;
                        } else if (hide) {
                            if (list.get(i).getEpisode().isSpecialSeason()) {
                                list.remove(i);
                                --i;
                            }
                        }

                    }

                    // Sorts ascending by the show's integer rating, so lower-rated shows come
                    // first; Collections.sort is stable, so shows with equal ratings keep the
                    // server's order.
                    Collections.sort(list, new Comparator<ScheduleDay.EpisodeSet>() {

                        @Override
                        public int compare(ScheduleDay.EpisodeSet lhs, ScheduleDay.EpisodeSet rhs) {
                            int leftLoved = lhs.getShow().getRatingInt();
                            int rightLoved = rhs.getShow().getRatingInt();
                            int result = ComparisonChain.start().compare(leftLoved, rightLoved).result();

                            return result;
                        }
                    });

                    initAdapter(sd);
                }

            }
        };
        // The day string from getDateYmd is the date requested.
        calRoute.getShowsForDay(mApp.getBasicAuth(), param, 1, callBack);
    }

    private void initAdapter(ScheduleDay sd) {
        ArrayList<ScheduleDay.EpisodeSet> list = sd.getEpisodes();
        mAdapter = new CalendarBaseAdapter(getActivity(), list);
        mGridView.setAdapter(mAdapter);
    }

    private String getDateYmd() {

        // Builds year, month and day into one string; Calendar.MONTH counts from 0, so March,
        // stored as 2, becomes 3 before padding.
        String year = "" + mToday.get(Calendar.YEAR);
        String month = App.pad(mToday.get(Calendar.MONTH) + 1);
        String day = App.pad(mToday.get(Calendar.DAY_OF_MONTH));

        String std = year + month + day;
        return std;
    }

    public Calendar getCalendar() {
        return mToday;
    }
}
