/*
 * Binds a list of episodes to card rows, optionally preceded by one fixed header view at position
 * 0. getView reuses card views through ViewHolder tags, shifts the list position past the header,
 * and inflateView fills each card from the Episode and its Series, found first in the shows map
 * and then in the database. Buttons on each card open the episode screen, start a calendar intent,
 * check in, or flip the watched flag; the watch callback writes the updated episode back into
 * mItems and redraws. setItems swaps the list and the map together on the handler's thread before
 * notifying.
 */
package com.lannefen.ui.baseadapters;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.StackBlurManager;
import com.lannefen.interfaces.OnEpisodeWatched;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;
import com.lannefen.ui.MainActivity;
import com.lannefen.util.OnBitmapLoaded;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class MainGridAdapter extends BaseAdapter {
    protected FragmentActivity mActivity;

    public interface OnEditModeListener {
        public void onEditMode(boolean enabled);
    }

    /**
     * Episodes in display order; an index here is a data index, which is one less than the list
     * position while the header is shown.
     */
    protected ArrayList<Episode> mItems;
    /**
     * Series keyed by series id, consulted before the database when a card is bound; setItems
     * replaces it together with mItems.
     */
    private HashMap<Integer, Series> mShowsMap;

    protected LayoutInflater mInflater;
    protected App mApp;

    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_DATA = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    /**
     * Fixed at construction: true shows the calendar button on each card and hides the watch
     * button, false does the reverse.
     */
    private final boolean mUpcoming;

    /**
     * When true, position 0 is the header and every data row sits one position later;
     * setShowCarouselHeader changes it and redraws.
     */
    private boolean mShowCarouselHeader = true;

    /**
     * Created with no Looper argument, so posted work runs on the Looper of the thread that
     * constructed the adapter.
     */
    private Handler mHandler = new Handler();

    /**
     * Holds a card's child views, found once when the card is inflated and kept as its tag so that
     * recycled cards skip the lookups.
     */
    class ViewHolder {
        public TextView mSeriesName;
        public TextView mEpisodeIndex;
        public ImageView mScreencap;
        public TextView mEpisodeTitle;
        public TextView mEpisodeSummary;
        public View mSummaryContainer;
        public ImageView mAddToCal;
        public ImageView mWatch;
        public TextView mDaysC;
        public TextView mHoursC;
        public TextView mMinutesC;
        public TextView mSecondsC;
        public TextView mCheckIn;
    }

    public MainGridAdapter(final FragmentActivity context, ArrayList<Episode> items,
                           HashMap<Integer, Series> showsMap, final boolean upcoming) {
        mActivity = context;
        mApp = App.getInstance(context);
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mUpcoming = upcoming;
        mShowsMap = showsMap;
        mHeader = LayoutInflater.from(context).inflate(R.layout.faux_carousel, null);
    }

    public void setShowCarouselHeader(boolean b) {
        mShowCarouselHeader = b;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mShowCarouselHeader) {
            // With the header on, a null or empty list still yields one row, the header itself; 5
            // episodes give 6 rows.
            return mItems == null ? 1 : mItems.size() + 1;
        } else {
            return mItems == null ? 0 : mItems.size();
        }
    }

    @Override
    public Episode getItem(int position) {
        // Indexes mItems directly, so the argument must be a data index; getView shifts list
        // positions before calling in.
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (mShowCarouselHeader) {
            // The header reports -1 and data rows report their data index, so list position 3
            // gives id 2.
            return position == 0 ? -1 : position - 1;
        } else {
            return position;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep the header and the cards in separate recycling pools, so a convertView
        // handed to a data row is a card that carries a ViewHolder tag.
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0 && mShowCarouselHeader) ?
                ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_DATA;
    }

    /**
     * Inflated once in the constructor with no parent and returned as it is for every header
     * request, ignoring convertView.
     */
    private final View mHeader;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0 && mShowCarouselHeader) {
            return mHeader;
        }
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_card_episode, parent, false);

            holder.mSeriesName = (TextView) convertView.findViewById(R.id.seriesName);
            holder.mEpisodeIndex = (TextView) convertView.findViewById(R.id.episodeIndex);
            holder.mScreencap = (ImageView) convertView.findViewById(R.id.screenCap);
            holder.mEpisodeTitle = (TextView) convertView.findViewById(R.id.episodeTitle);
            holder.mEpisodeSummary = (TextView) convertView.findViewById(R.id.episodeSummary);
            holder.mSummaryContainer = convertView.findViewById(R.id.summaryContainer);

            holder.mAddToCal = (ImageView) convertView.findViewById(R.id.addToCalendar);
            holder.mWatch = (ImageView) convertView.findViewById(R.id.watch_episode);

            holder.mCheckIn = (TextView) convertView.findViewById(R.id.checkIn);

            holder.mDaysC = (TextView) convertView.findViewById(R.id.daysCountdown);
            holder.mHoursC = (TextView) convertView.findViewById(R.id.hourCountdown);
            holder.mMinutesC = (TextView) convertView.findViewById(R.id.minutesCountdown);
            holder.mSecondsC = (TextView) convertView.findViewById(R.id.secondsCountdown);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Turns the list position into a data index before binding; list position 4 with the
        // header on is mItems index 3.
        position = mShowCarouselHeader ? position - 1 : position;

        inflateView(convertView, position, holder);

        return convertView;
    }

    private void inflateView(final View convertView, final int position, final ViewHolder holder) {
        final Episode episode = getItem(position);
        // A series missing from the map is read from the database; if that also fails, the main
        // activity is asked to refresh and the card is left unbound, so a recycled view keeps what
        // it showed before.
        Series tempShow = mShowsMap.get(episode.getSeriesId());
        if (tempShow == null) {
            tempShow = mApp.getDBAdapter().getTVShow(episode.getSeriesId());
            if (tempShow == null) {
                App.refreshMainActivity(true);
                return;
            }
        }
        final Series finalSeries = tempShow;

        // Tapping the card stores the series and episode as the app's selection, then opens the
        // episode screen with the screencap view passed along.
        convertView.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mApp.setSelected(finalSeries, episode);
                App.startEpisodeActivity(mActivity, holder.mScreencap);
            }
        });

        holder.mSeriesName.setText(finalSeries.getSeriesName());

        // Pilots show the season-premiere string in place of their episode index.
        holder.mEpisodeIndex.setText(episode.isPilot() ? mApp.getString(R.string.season_premiere)
                : episode.getEpisodeIndex());

        holder.mEpisodeTitle.setText(episode.getEpisodeName());

        final String summary = episode.getSummary(mActivity);
        // The summary appears only once the air time has passed and the text differs from the
        // no-summary string; future episodes and placeholder text hide the whole container.
        if (episode.getAirCalendar().getTimeInMillis() <= System.currentTimeMillis() &&
                !summary.equals(mApp.getString(R.string.no_summary))) {
            holder.mSummaryContainer.setVisibility(View.VISIBLE);
            holder.mEpisodeSummary.setText(summary);
        } else {
            holder.mSummaryContainer.setVisibility(View.GONE);
        }

        // Image and background are both set in each branch because a recycled card may still carry
        // the other state.
        if (episode.isWatched()) {
            holder.mWatch.setImageResource(R.drawable.green_tick_selector);
            holder.mWatch.setBackgroundResource(R.drawable.green_selector);
        } else {
            holder.mWatch.setImageResource(R.drawable.default_tick_selector);
            holder.mWatch.setBackgroundResource(R.drawable.holo_selector);
        }

        // The calendar button is toggled through its parent view, so the whole container it sits
        // in shows or hides.
        if (mUpcoming) {
            holder.mWatch.setVisibility(View.GONE);
            ((View) holder.mAddToCal.getParent()).setVisibility(View.VISIBLE);
        } else {
            holder.mWatch.setVisibility(View.VISIBLE);
            ((View) holder.mAddToCal.getParent()).setVisibility(View.GONE);
        }

        holder.mAddToCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(
                        App.getCalendarIntent(mActivity, finalSeries, episode));
            }
        });

        holder.mWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the opposite of the current watched flag; the callback hands back the
                // updated episode, which setEpisode stores at this card's data index.
                mApp.watch(mActivity, finalSeries, episode, !episode.isWatched(),
                        new OnEpisodeWatched() {
                            @Override
                            public void onEpisodeWatched(Episode episode) {
                                setEpisode(position, episode);
                            }
                        });
            }
        });

        final String screencapURL = episode.getScreenCap(false);
        // Loads the screencap and, when it arrives, requests the same URL again with a second
        // callback; the outer callback returns its bitmap unchanged while the inner one may blur
        // it.
        mApp.setUrlDrawable(holder.mScreencap, screencapURL, mActivity, new OnBitmapLoaded() {
            @Override
            public Bitmap onBitmapLoaded(Bitmap bitmap) {
                mApp.setUrlDrawable(holder.mScreencap, screencapURL, mActivity,
                        new OnBitmapLoaded() {
                            @Override
                            public Bitmap onBitmapLoaded(Bitmap bitmap) {
                                // Blurs only unwatched episodes while the blur_unseen preference
                                // is on, passing 10 to process before the blurred copy is
                                // returned.
                                if (!episode.isWatched() && Pref.getPrefBoolean("blur_unseen")) {
                                    StackBlurManager mgr = new StackBlurManager(bitmap);
                                    mgr.process(10);
                                    bitmap = mgr.returnBlurredImage();
                                }
                                return bitmap;
                            }
                        });
                return bitmap;
            }
        });

        // Fills the date and time fields, then hides the countdown container, which initCountdown
        // would make visible.
        initTime(convertView, finalSeries, episode);
        convertView.findViewById(R.id.countdownContainer).setVisibility(View.GONE);
        // The selection is stored before the main activity's static instance is asked to check in.
        holder.mCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mApp.setSelected(finalSeries, episode);
                MainActivity.sThis.checkInEpisode(true);
            }
        });
    }

    /**
     * The position is a data index; notifyDataSetChanged rebinds the card so it shows the new
     * watched state.
     */
    private void setEpisode(int position, Episode e) {
        mItems.set(position, e);
        notifyDataSetChanged();
    }

    /**
     * The lists are swapped, and notifyDataSetChanged called, in one step posted through mHandler,
     * so the list never sees the new items before it is notified; it runs on the thread that
     * created the adapter.
     */
    public void setItems(final ArrayList<Episode> items, final HashMap<Integer, Series> shows) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mItems = items;
                        mShowsMap = shows;
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Removes from mItems without notifying, so callers must call notifyDataSetChanged; the index
     * is a data index, not a list position.
     */
    public Episode remove(int position) {
        return mItems.remove(position);
    }

    private void initTime(final View view, final Series series, final Episode episode) {
        final Calendar cal = episode.getAirCalendar();

        // With the 24h preference on, HOUR_OF_DAY (0 to 23) is shown and am/pm is hidden;
        // otherwise HOUR (0 to 11) is shown and am/pm comes from HOUR_OF_DAY, so 15:05 shows hour
        // 3, minute 5 and pm.
        final boolean timeFormat = Pref.getPrefBoolean("24h");
        ((TextView) view.findViewById(R.id.hour))
                .setText(App.pad(cal.get(timeFormat ? Calendar.HOUR_OF_DAY : Calendar.HOUR)));
        ((TextView) view.findViewById(R.id.minutes))
                .setText(App.pad(cal.get(Calendar.MINUTE)));

        View aMpM = view.findViewById(R.id.ampm);
        if (timeFormat) {
            aMpM.setVisibility(View.GONE);
        } else {
            aMpM.setVisibility(View.VISIBLE);
            int amPm = cal.get(Calendar.HOUR_OF_DAY);
            if (amPm < 12) ((TextView) aMpM).setText("am");
            else if (amPm >= 12) ((TextView) aMpM).setText("pm");
        }

        ((TextView) view.findViewById(R.id.day_of_month))
                .setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));

        ((TextView) view.findViewById(R.id.day_of_week))
                .setText(cal.getDisplayName(Calendar.DAY_OF_WEEK,
                        Calendar.SHORT, Locale.getDefault()));

        ((TextView) view.findViewById(R.id.month))
                .setText(cal.getDisplayName(Calendar.MONTH,
                        Calendar.SHORT, Locale.getDefault()));

        ((TextView) view.findViewById(R.id.network)).setText(series.getNetwork());

        // Replaces the calendar listener set earlier in inflateView with one built from the same
        // series and episode.
        view.findViewById(R.id.addToCalendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(App.getCalendarIntent(mActivity, series, episode));
            }
        });
    }

    /**
     * Spans built by multiplication: a minute is 60,000 ms, an hour 3,600,000, a day 86,400,000
     * and a week 604,800,000.
     */
    private static final Long MILLIS_PER_SECOND = 1000L;
    private static final Long MILLIS_PER_MINUTE = 60L * MILLIS_PER_SECOND;
    private static final Long MILLIS_PER_HOUR = 60L * MILLIS_PER_MINUTE;
    public static final Long MILLIS_PER_DAY = 24L * MILLIS_PER_HOUR;
    public static final Long MILLIS_PER_WEEK = 7L * MILLIS_PER_DAY;

    /**
     * Splits the time left before airing into whole days, hours, minutes and seconds by repeated
     * division and subtraction on seconds; 90,061,500 ms left is 90,061 s, giving 1 day, 1 hour, 1
     * minute and 1 second, shown as 1, 01, 01 and 01.
     */
    private void initCountdown(final View view, final Series series, final Episode episode) {
        view.findViewById(R.id.countdownContainer).setVisibility(View.VISIBLE);
        long timeLeftInMillis = episode.getAirCalendar().getTimeInMillis() -
                System.currentTimeMillis();
        long d = 0, h = 0, m = 0, s;
        // Integer division drops the leftover milliseconds.
        long countdown = timeLeftInMillis / 1000L;

        if (countdown >= 86400) {
            d = countdown / 86400L;
            countdown -= d * 86400L;                  //remove x days
        }
        if (countdown >= 3600) {
            h = countdown / 3600L;                    //hours
            countdown -= h * 3600L;                   //remove x hours
        }
        if (countdown >= 60) {
            m = countdown / 60L;                      //minutes
            countdown -= m * 60L;
        }

        s = countdown;                                //seconds

        final StringBuilder daysS = new StringBuilder();
        final StringBuilder hoursS = new StringBuilder();
        final StringBuilder minutesS = new StringBuilder();
        final StringBuilder secondsS = new StringBuilder();

        // Days are written unpadded; hours, minutes and seconds are padded by hand to two digits,
        // a leading '0' when under 10, else the tens digit.
        daysS.append(d);

        if (h < 10) {
            hoursS.append('0');
        } else {
            hoursS.append(toDigitChar(h / 10));
        }
        hoursS.append(toDigitChar(h % 10));

        if (m < 10) {
            minutesS.append('0');
        } else {
            minutesS.append(toDigitChar(m / 10));
        }
        minutesS.append(toDigitChar(m % 10));

        if (s < 10) {
            secondsS.append('0');
        } else {
            secondsS.append(toDigitChar(s / 10));
        }
        secondsS.append(toDigitChar(s % 10));

        // A NullPointerException from a missing view is printed, and any fields after it are left
        // unset.
        try {
            ((TextView) view.findViewById(R.id.daysCountdown)).setText(daysS.toString());
            ((TextView) view.findViewById(R.id.hourCountdown)).setText(hoursS.toString());
            ((TextView) view.findViewById(R.id.minutesCountdown)).setText(minutesS.toString());
            ((TextView) view.findViewById(R.id.secondsCountdown)).setText(secondsS.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private static char toDigitChar(long digit) {
        // Adds the digit to the character '0', so 0 to 9 map to '0' to '9'.
        return (char) (TIME_PADDING + digit);
    }

    private static final char TIME_PADDING = '0';
    private static final char TIME_SEPARATOR = ':';

    /**
     * Format for MM:SS
     */
    private static final String FAST_FORMAT_MMSS = "%1$02d:%2$02d";

    /**
     * Format for HH:MM:SS
     */
    private static final String FAST_FORMAT_HMMSS = "%1$02d:%2$02d:%3$02d";

    /**
     * Format for DD:HH:MM:SS
     */
    private static final String FAST_FORMAT_DHHMMSS = "%1$02d:%2$02d:%3$02d:%4$02d";
}
