/*
 * Binds a list of watchlist shows to card views in one of two layouts, full or mini, picked once
 * per adapter. The list is copied and sorted on a worker thread, then assigned and announced
 * through the main-thread Handler, so getCount() and getItem() see only sorted data. Each
 * getView() binds cached data at once (title, network, favorite star, cached unwatched count) and
 * then starts two chained async loads: the show, then its watch data. The ViewHolder's series id
 * guards both callbacks against recycled rows. Per-series flipper faces live in mSeriesState
 * across rebinds, and user actions either rebind via notifyDataSetChanged() or re-sort via
 * setItems().
 */
package com.lannefen.ui.adapters;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lannefen.App;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.interfaces.OnEpisodeWatched;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;
import com.lannefen.objects.Episode;
import com.lannefen.types.Show;
import com.lannefen.types.WatchData;
import com.lannefen.types.WatchlistShow;
import com.lannefen.ui.dialogs.MarkSeriesDialog;
import com.lannefen.ui.dialogs.RemoveSeriesDialog;
import com.lannefen.ui.fragments.cards.RecentCardsFragment;
import com.lannefen.ui.fragments.cards.UpcomingCardsFragment;
import com.lannefen.ui.fragments.cards.WatchlistFragment;
import com.google.common.collect.ComparisonChain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.WeakHashMap;

public class WatchlistAdapter extends BaseAdapter {

    /**
     * Callback contract for a caller that wants to hear about edit-mode changes; the adapter
     * itself never calls it.
     */
    public static interface OnEditModeListener {
        public void onEditMode(boolean editmode);
    }

    /**
     * Remembers which ViewFlipper face each series shows (true = child 1, false = child 0), so a
     * recycled row reopens on the same face.
     */
    private HashMap<Long, Boolean> mSeriesState;
    protected FragmentActivity mActivity;
    protected ArrayList<WatchlistShow> mItems;
    protected LayoutInflater mInflater;
    private static final int TYPE_FULL = 0;
    private static final int TYPE_MINI = 1;
    /**
     * Fixed at construction; decides layout, image field, star drawables and how much of the
     * next-episode panel is filled.
     */
    private boolean mIsMini;
    protected App mApp;
    private final PlexusManager mPlexusManager;
    /**
     * Created on the constructing thread; setItems() posts its result through it, so the adapter
     * must be built on the main thread.
     */
    private Handler mHandler = new Handler();

    /**
     * The list passed in is copied, not kept: sorting happens on a new ArrayList built from it.
     */
    public WatchlistAdapter(FragmentActivity activity, ArrayList<WatchlistShow> items, boolean isMiniAdapter) {
        mActivity = activity;

        mApp = App.getInstance(activity);
        mPlexusManager = PlexusManager.getInstance(mApp);

        mInflater = LayoutInflater.from(activity);
        mSeriesState = new HashMap<Long, Boolean>();

        mIsMini = isMiniAdapter;

        // Replaces the static episode map, which every adapter instance shares.
        clearEpisodeCache();
        // Sorts a copy on a background thread. mItems stays null until the sorted copy is posted
        // back, so getCount() reports 0 at first.
        setItems(items);
    }

    @Override
    public int getCount() {
        // mItems is null until the first setItems() result has been posted and assigned.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public WatchlistShow getItem(int position) {
        try {
            return mItems.get(position);
        } catch (IndexOutOfBoundsException e) {
            return mItems.get(0);
        }
    }

    @Override
    public long getItemId(int position) {

        return getItem(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            // Only one view type is ever used per adapter, so a recycled view always has the
            // matching layout.
            if (getItemViewType(position) == TYPE_MINI) {
                convertView = mInflater.inflate(R.layout.list_item_card_series_watchlist_mini, parent, false);
            } else {
                convertView = mInflater.inflate(R.layout.list_item_card_series_watchlist, parent, false);
            }

            holder = setViewHolder(convertView, getItemId(position));
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Must run before inflateView() starts new async loads; otherwise a late result for
            // the previous series would match and overwrite this row.
            holder.setId(getItemId(position));
        }

        inflateView(convertView, position, holder);

        return convertView;
    }

    @SuppressLint("WrongViewCast")
    private ViewHolder setViewHolder(View v, long seriesId) {
        ViewHolder holder = new ViewHolder(seriesId);

        holder.mSeriesClick = v.findViewById(R.id.seriesContent);
        holder.mSeriesFullContent = v.findViewById(R.id.seriesExtraContent);
        holder.mEpisodeClick = v.findViewById(R.id.episodeClickable);
        holder.mSeriesName = (TextView) v.findViewById(R.id.seriesName);
        holder.mStatus = (TextView) v.findViewById(R.id.status);
        holder.mStatusContainer = (ViewGroup) v.findViewById(R.id.statusContainer);
        holder.mNetwork = (TextView) v.findViewById(R.id.network);
        holder.mTime = (TextView) v.findViewById(R.id.time);
        holder.mStar = (ImageView) v.findViewById(R.id.star);
        holder.mPoster = (ImageView) v.findViewById(R.id.poster);
        holder.mScreencap = (ImageView) v.findViewById(R.id.screenCap);
        holder.mEpisodeTitle = (TextView) v.findViewById(R.id.episodeTitle);
        holder.mEpisodeIndex = (TextView) v.findViewById(R.id.episodeIndex);
        holder.mEpisodeType = (TextView) v.findViewById(R.id.episodeType);
        holder.mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        holder.mUnwatchedCountParent = v.findViewById(R.id.unwatchedCountParent);
        holder.mUnwatchedCount = (TextView) v.findViewById(R.id.unwatchedCount);
        holder.mWatchedAll = (ImageView) v.findViewById(R.id.watchedAll);
        holder.mDate = v.findViewById(R.id.episodeDate);
        holder.mDayOfMonth = (TextView) v.findViewById(R.id.day_of_month);
        holder.mMonth = (TextView) v.findViewById(R.id.month);
        holder.mDayOfWeek = (TextView) v.findViewById(R.id.day_of_week);
        holder.mWatch = (ImageView) v.findViewById(R.id.watch_episode);
        holder.mWatchLoading = (ProgressBar) v.findViewById(R.id.episode_loading);
        holder.mOverflow = (ImageView) v.findViewById(R.id.overflow);
        holder.mViewFlipper = (ViewFlipper) v.findViewById(R.id.viewflipper);
        holder.mRemove = v.findViewById(R.id.remove_watchlist);
        holder.mMarkSeen = v.findViewById(R.id.mark_seen);
        holder.mRemindMe = v.findViewById(R.id.remind_me);
        holder.mRemindMeIcon = (TextView) v.findViewById(R.id.remind_me_icon);

        v.setTag(holder);

        return holder;

    }

    /**
     * Binds a row in two stages: synchronous fields from the WatchlistShow and Pref caches, then
     * async show and watch data that replace the loading placeholders.
     */
    private void inflateView(View v, int position, ViewHolder holder) {
        if (v == null || holder == null)
            return;

        final WatchlistShow item = getItem(position);
        final long seriesId = item.getId();

        // Started first, but its callback arrives later and overrides the status text, reminder,
        // remove button and unwatched indicators set below.
        loadShowData(holder, seriesId);

        initViewFlipper(holder, seriesId);

        holder.mSeriesName.setText(item.getTitle());

        holder.mSeriesClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                App.startSeriesActivity(mActivity, item.getId());

            }
        });

        // Resets the next-episode panel, which a recycled view may still show; initEpisodeView()
        // makes it visible again only when a next episode exists.
        holder.mEpisodeClick.setVisibility(View.GONE);

        holder.mSeriesFullContent.setVisibility(View.VISIBLE);

        holder.mStatus.setTextColor(mApp.getColor(R.color.text_dark_half));
        // Placeholder until loadShowData()'s callback calls setStatus().
        holder.mStatus.setText(R.string.loading);

        holder.mUnwatchedCountParent.setVisibility(View.GONE);
        holder.mWatchedAll.setVisibility(View.GONE);
        holder.mProgressBar.setVisibility(View.VISIBLE);

        initFavorite(holder, item, seriesId);

        if (mIsMini) {
            // Mini cards use the poster image, full cards the fanart, both loaded into the same
            // screencap view.
            mApp.setUrlDrawable(holder.mScreencap, item.images.poster, mActivity.getSupportFragmentManager());
        } else {
            mApp.setUrlDrawable(holder.mScreencap, item.images.fanart, mActivity.getSupportFragmentManager());
        }

        holder.mNetwork.setText(item.getNetwork());
        holder.mTime.setText(item.airTime);

        // Cached count gives an immediate indicator before watch data arrives: 0 shows the
        // watched-all icon, 7 shows "7", and a negative value leaves both hidden.
        int unwatchedCache = Pref.getUnwatchedCache(seriesId);

        if (unwatchedCache == 0) {
            holder.mWatchedAll.setVisibility(View.VISIBLE);
        } else if (unwatchedCache > 0) {
            holder.mUnwatchedCount.setText(String.valueOf(unwatchedCache));
            holder.mUnwatchedCountParent.setVisibility(View.VISIBLE);
        }
    }

    private void initFavorite(final ViewHolder holder, final WatchlistShow item, final long seriesId) {
        // Read once per bind; the click listener captures this value, so the next toggle relies on
        // a rebind to pick up the new state.
        final boolean isFavorite = Pref.isFavorite(seriesId);

        if (mIsMini) {
            holder.mStar.setImageResource(isFavorite ? R.drawable.ic_action_star_full_mini
                    : R.drawable.ic_action_star_empty_mini);
        } else {
            holder.mStar.setImageResource(isFavorite ? R.drawable.ic_action_star_full : R.drawable.ic_action_star_empty);
        }

        holder.mStar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Flips the state captured at bind time; for a non-favorite this sets true and
                // shows "'<title>' added to Favorites".
                boolean newStatus = !isFavorite;
                String suffixNotification = newStatus ? "' added to Favorites" : "' removed from Favorites";

                String message = "'" + item.getTitle() + suffixNotification;
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();

                Pref.setFavorite(seriesId, newStatus);
                // Re-sorts the current list so the changed show moves into or out of the favorites
                // group; the resulting notify also rebinds the star.
                setItems(mItems);
            }
        });

    }

    /**
     * Requests the show and, once it arrives, wires the reminder and remove buttons and chains
     * into loadWatchData().
     */
    private void loadShowData(final ViewHolder holder, final long seriesId) {
        PlexusCallback<Show> onShowLoadedCallback = new PlexusCallback<Show>() {

            @Override
            public void onCallback(final Show show) {
                // Drops results for a holder that was recycled meanwhile: a holder bound to series
                // 10 and rebound to 20 ignores a late show 10.
                if (show == null || show.getId() != holder.getId()) {
                    return;
                }

                setStatus(holder, show);
                initReminder(show, seriesId, holder);
                initRemoveButton(show, holder, seriesId);

                holder.mSeriesFullContent.setVisibility(View.VISIBLE);

                // Watch data is fetched only after the show, because the unwatched count and next
                // episode are computed from both.
                loadWatchData(show, holder, seriesId);
            }
        };

        mPlexusManager.getShowAsync(seriesId, onShowLoadedCallback, true);
    }

    private void initRemoveButton(final Show show, final ViewHolder holder, final long seriesId) {
        // The show captured here is the one loaded for this row; the dialog's tag is the series
        // id.
        holder.mRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RemoveSeriesDialog removeDialog = RemoveSeriesDialog.show(mActivity, show);
                removeDialog.show(mActivity.getSupportFragmentManager(), String.valueOf(seriesId));
                removeDialog.setOnRemoveListener(new RemoveSeriesDialog.OnRemoveSeries() {

                    @Override
                    public void onRemoveSeries(Show series) {
                        Toast.makeText(mActivity, R.string.show_will_be_removed, Toast.LENGTH_SHORT).show();
                        mPlexusManager.removeShowFromWatchlist(series, new PlexusCallback<Object>() {

                            @Override
                            public void onCallback(Object object) {
                                // After removal, all three card fragments reload through their
                                // static instances, which must exist at that time.
                                UpcomingCardsFragment.sThis.initData(true);
                                RecentCardsFragment.sThis.initData(true);
                                WatchlistFragment.sThis.initData(true);
                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * Loads the slide-in animation at 300 ms and makes the view visible when it starts, so a view
     * hidden beforehand appears as it slides.
     */
    private void animateView(final View animateView) {
        Animation animation = AnimationUtils.loadAnimation(mApp, R.anim.slide_in_from_top);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animateView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        animateView.startAnimation(animation);
    }

    /**
     * Green bell means alarms are on for the series, white means they are ignored.
     */
    private void initReminder(final Show show, final long seriesId, final ViewHolder holder) {
        final boolean shouldIgonre = Pref.shouldIgnoreAlarm(seriesId);

        holder.mRemindMeIcon.setCompoundDrawablesWithIntrinsicBounds(0, shouldIgonre ? R.drawable.ic_action_bell_white
                : R.drawable.ic_action_bell_green, 0, 0);
        holder.mRemindMe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only premium users can toggle; others get a message and the state is left
                // unchanged.
                if (Pref.isPremiumPack()) {
                    Pref.setIgnoreAlarm(mApp, mActivity, show, !shouldIgonre);
                    // Rebinds so initReminder() reads the new ignore flag and redraws the icon.
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(mActivity, R.string.premium_pack_feature, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Fetches watch data and fills the episode panel if it still belongs to this holder's series.
     */
    private void loadWatchData(final Show show, final ViewHolder holder, final long seriesId) {

        PlexusCallback<WatchData> onWatchDataLoaded = new PlexusCallback<WatchData>() {

            @Override
            public void onCallback(WatchData watch) {
                // A match renders the panel; a null or empty result only stops the spinner; a
                // non-empty result for another series leaves the row alone.
                if (watch != null && watch.getId() == holder.getId()) {
                    initEpisodeView(watch, show, holder);

                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                } else if (watch == null || watch.isEmpty()) {
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                }

            }
        };

        mPlexusManager.getWatchDataAsync(seriesId, onWatchDataLoaded);
    }

    /**
     * Chooses the unwatched indicator from the aired-unwatched count, then, when unwatched
     * episodes exist, sets up the first unwatched one as the next-episode panel.
     */
    private void initEpisodeView(final WatchData watchData, final Show show, final ViewHolder holder) {
        final int unwatched = show.getUnwatchedAiredCount(watchData);

        // Recomputed from live data, this overrides the cached-count indicator set in
        // inflateView(); a negative count changes nothing.
        if (unwatched == 0) {
            holder.mWatchedAll.setVisibility(View.VISIBLE);
            holder.mUnwatchedCountParent.setVisibility(View.GONE);
        } else if (unwatched > 0) {
            holder.mWatchedAll.setVisibility(View.GONE);
            holder.mUnwatchedCount.setText(String.valueOf(unwatched));
            holder.mUnwatchedCountParent.setVisibility(View.VISIBLE);

            // Show the first unwatched episode

            final com.lannefen.types.series.Episode nextEpisode = show.getFirstUnwatchedEpisode(watchData);

            if (nextEpisode != null) {
                final View animateView = holder.mEpisodeClick;
                // Shown directly; tapping it opens the episode screen for that season and episode.
                animateView.setVisibility(View.VISIBLE);

                animateView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        App.startEpisodeActivity(mActivity, show.getId(), nextEpisode.getSeasonNumber(),
                                nextEpisode.getEpisodeNumber());
                    }
                });

                // Mini cards show no episode details, only the unwatched badge when the next
                // episode has aired.
                if (mIsMini) {
                    if (nextEpisode.hasAired()) {
                        holder.mUnwatchedCountParent.setVisibility(View.VISIBLE);
                    }
                } else {

                    // An aired episode offers the watch toggle; a future one shows its air date
                    // instead.
                    if (nextEpisode.hasAired()) {
                        holder.mEpisodeType.setText(R.string.watch_next);
                        holder.mWatch.setVisibility(View.VISIBLE);
                        holder.mDate.setVisibility(View.GONE);
                        holder.mUnwatchedCountParent.setVisibility(View.VISIBLE);
                    } else {
                        holder.mEpisodeType.setText(R.string.next_episode);
                        holder.mWatch.setVisibility(View.GONE);
                        holder.mDate.setVisibility(View.VISIBLE);
                        holder.mDayOfMonth.setText(nextEpisode.getDayOfMonth());
                        holder.mDayOfWeek.setText(nextEpisode.getWeekDay());
                        holder.mMonth.setText(nextEpisode.getMonth());
                    }

                    holder.mEpisodeIndex.setText(nextEpisode.getEpisodeIndex());
                    holder.mEpisodeTitle.setText(nextEpisode.getTitle(mApp));
                }

                if (!mIsMini) {
                    // Styles the tick to reflect the episode's current watched state.
                    if (watchData.isWatched(nextEpisode)) {
                        holder.mWatch.setImageResource(R.drawable.tick_selector_white);
                        holder.mWatch.setBackgroundResource(R.drawable.green_selector);
                    } else {
                        holder.mWatch.setImageResource(R.drawable.default_tick_selector);
                        holder.mWatch.setBackgroundResource(R.drawable.holo_selector);
                    }

                    // Clears a spinner a recycled view may still show from a previous toggle.
                    holder.mWatchLoading.setVisibility(View.GONE);
                    holder.mWatch.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Swaps the tick for a spinner until the callback restores it.
                            holder.mWatchLoading.setVisibility(View.VISIBLE);
                            holder.mWatch.setVisibility(View.GONE);

                            // Inverts the episode's watched state as read at click time, then
                            // reloads watch data so the count and next episode advance.
                            mPlexusManager.setEpisodesAsWatched(show, App.buildArrayList(nextEpisode),
                                    !watchData.isWatched(nextEpisode), new OnEpisodeWatched() {

                                        @Override
                                        public void onEpisodeWatched(Episode episode) {
                                            holder.mWatchLoading.setVisibility(View.GONE);
                                            holder.mWatch.setVisibility(View.VISIBLE);

                                            loadWatchData(show, holder, show.getId());

                                            // The header refresh runs only when that fragment
                                            // exists and is attached.
                                            if (RecentCardsFragment.sThis != null && RecentCardsFragment.sThis.isAdded()) {
                                                RecentCardsFragment.sThis.refreshHeader();
                                            }
                                        }
                                    });
                        }
                    });

                    holder.mMarkSeen.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            onMarkSeriesClick(show);

                        }
                    });

                    // Long-pressing the tick opens the same mark-series dialog as the mark-seen
                    // button, and consumes the event.
                    holder.mWatch.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View arg0) {
                            onMarkSeriesClick(show);
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Restores this series' flipper face without animation, then re-enables the slide animations
     * for user taps.
     */
    private void initViewFlipper(final ViewHolder holder, final long seriesId) {
        boolean viewFlipperState = false;

        try {
            // Unboxing a missing entry throws NullPointerException, which is caught to record
            // false, so unseen series start on the front face.
            viewFlipperState = mSeriesState.get(seriesId);
        } catch (NullPointerException e) {
            mSeriesState.put(seriesId, viewFlipperState);
        }

        holder.mViewFlipper.setInAnimation(mActivity, R.anim.none);
        holder.mViewFlipper.setOutAnimation(mActivity, R.anim.none);
        // set viewflipper position
        holder.mViewFlipper.setDisplayedChild(viewFlipperState ? 1 : 0);
        // Set after setDisplayedChild() so restoring a recycled view does not play the slide.
        holder.mViewFlipper.setInAnimation(mActivity, R.anim.slide_in_right);
        holder.mViewFlipper.setOutAnimation(mActivity, R.anim.slide_out_left);

        holder.mOverflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances to the next child and records the resulting face, so returning to child
                // 0 stores false.
                holder.mViewFlipper.showNext();
                if (holder.mViewFlipper.getDisplayedChild() == 0) {
                    mSeriesState.put(seriesId, false);
                } else {
                    mSeriesState.put(seriesId, true);
                }
            }
        });

    }

    private void setStatus(ViewHolder holder, Show item) {
        // getStatusColor() returns a color resource id, resolved through the resources below.
        int statusColor = item.getStatusColor();

        holder.mStatusContainer.setBackgroundResource(R.color.transparent);
        holder.mStatus.setTextColor(mApp.getResources().getColor(statusColor));
        holder.mStatus.setText(item.getStatus());
    }

    /*
     * Custom viewHolder
     */
    class ViewHolder {
        public View mSeriesFullContent;
        public View mSeriesClick;
        public TextView mSeriesName;
        public TextView mStatus;
        public ViewGroup mStatusContainer;
        public TextView mNetwork;
        public TextView mTime;
        public ImageView mStar;
        public ImageView mPoster;
        public ImageView mScreencap;
        public TextView mEpisodeIndex;
        public TextView mEpisodeTitle;
        public TextView mEpisodeType;
        public ProgressBar mProgressBar;
        public View mUnwatchedCountParent;
        public TextView mUnwatchedCount;
        public ImageView mWatchedAll;
        public View mDate;
        public TextView mDayOfMonth;
        public TextView mMonth;
        public TextView mDayOfWeek;
        public ImageView mWatch;
        public ProgressBar mWatchLoading;
        public ImageView mOverflow;
        public ViewFlipper mViewFlipper;
        public View mRemove;
        public View mMarkSeen;
        public View mEpisodeClick;
        public View mRemindMe;
        public TextView mRemindMeIcon;

        /**
         * Id of the series the holder currently shows; async callbacks compare against it to skip
         * stale results.
         */
        private long mSeriesId;

        public ViewHolder(long seriesId) {
            mSeriesId = seriesId;
        }

        public long getId() {
            return mSeriesId;
        }

        public void setId(long id) {
            mSeriesId = id;
        }
    }

    /**
     * Sorting runs off the main thread on a copy. The assignment and notify are posted through
     * mHandler, which was created on the thread that built the adapter.
     */
    public void setItems(final ArrayList<WatchlistShow> items) {
        // Each call starts its own thread; the posted assignment replaces mItems with the sorted
        // copy, so when calls overlap the last one to post wins.
        new Thread(
                new Runnable() {

                    @Override
                    public void run() {

                        final ArrayList<WatchlistShow> sorted = new ArrayList<WatchlistShow>(items);
                        sortWatchlist(sorted);

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mItems = sorted;
                                // Notification is skipped when no activity is set, though mItems
                                // is still replaced.
                                if (mActivity != null) {
                                    notifyDataSetChanged();
                                }

                            }
                        });
                    }
                }).start();
    }

    /**
     * Sorts in passes that rely on Collections.sort being stable: natural order, then optionally
     * unwatched count, then favorites, each pass keeping the earlier order among equals.
     */
    private void sortWatchlist(ArrayList<WatchlistShow> items) {
        // Always sort by natural order first
        Collections.sort(items);

        // Other settings keep the natural order.
        switch (Pref.getSortWatchlist()) {
            // Setting 1 orders by cached unwatched count; any other value keeps the natural order.
            case 1:
                sortUnwatchedFirst(items);

                break;
            default:
                break;
        }

        // Runs last so favorites lead whatever order came before.
        sortFavorites(items);
    }

    /**
     * This method move all the favorites to top of the watchlist
     */
    private void sortFavorites(ArrayList<WatchlistShow> items) {
        // Compares only the favorite flag; for shows A(fav), B, C(fav) in that order the result is
        // A, C, B.
        Comparator<WatchlistShow> comparator = new Comparator<WatchlistShow>() {

            @Override
            public int compare(WatchlistShow s1, WatchlistShow s2) {
                // compare favorites
                return ComparisonChain
                        .start()
                        .compareTrueFirst(Pref.isFavorite(s1.getId()), Pref.isFavorite(s2.getId()))
                        .result();

            }
        };

        Collections.sort(items, comparator);
    }

    private void sortUnwatchedFirst(ArrayList<WatchlistShow> items) {

        // Descending by cached unwatched count; counts 3 and 5 put the 5-count show first, and
        // equal counts keep their earlier order.
        Collections.sort(items, new Comparator<WatchlistShow>() {

            @Override
            public int compare(WatchlistShow lhs, WatchlistShow rhs) {
                Integer leftUnwatchedCount = Pref.getUnwatchedCache(lhs.getId());
                Integer rightUnwatchedCount = Pref.getUnwatchedCache(rhs.getId());

                int compareTo = rightUnwatchedCount.compareTo(leftUnwatchedCount);
                return compareTo;
            }
        });
    }

    /**
     * Static, so replacing it in any adapter's constructor replaces it for all instances.
     */
    private static WeakHashMap<Integer, ArrayList<Episode>> mEpisodes;

    public void clearEpisodeCache() {
        mEpisodes = new WeakHashMap<Integer, ArrayList<Episode>>();
    }

    @Override
    public int getViewTypeCount() {
        // Declares both layouts even though one adapter only produces one type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Depends only on the adapter's mode, not the position.
        return mIsMini ? TYPE_MINI : TYPE_FULL;
    }

    /**
     * Opens the mark-series dialog tagged with the series id; either choice marks the whole show
     * and rebinds.
     */
    private void onMarkSeriesClick(final Show show) {
        MarkSeriesDialog dialog = MarkSeriesDialog.show(mActivity, show);
        dialog.show(mActivity.getSupportFragmentManager(), String.valueOf(show.getId()));
        dialog.setOnMarkListener(new MarkSeriesDialog.OnMarkSeries() {

            @Override
            public void onMarkUnseen(final Show show) {
                mPlexusManager.setShowAsWatched(show, false,
                        new OnEpisodeWatched() {

                            @Override
                            public void onEpisodeWatched(Episode episode) {
                                // Resets the flipper to the front face, where the dialog was
                                // opened, before rebinding.
                                mSeriesState.put(show.getId(), false);
                                notifyDataSetChanged();

                            }
                        });
            }

            @Override
            public void onMarkSeen(final Show show) {
                mPlexusManager.setShowAsWatched(show, true, new OnEpisodeWatched() {

                    @Override
                    public void onEpisodeWatched(Episode episode) {
                        // Same reset as for unseen, so the card returns to its front face after
                        // marking.
                        mSeriesState.put(show.getId(), false);
                        notifyDataSetChanged();
                    }
                });

            }
        });
    }
}
