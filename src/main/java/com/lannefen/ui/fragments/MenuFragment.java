/*
 * Drives the navigation menu: each menu entry passes its click to the OnMenuListener set by the
 * host, and the menu's visible state is rebuilt each time the fragment resumes. initLayout
 * attaches the click handlers once the view exists. Since initData is empty, onLoadDone does all
 * the work on the main thread, choosing which entries show from the login and premium state and
 * filling the two counters and the user header. The sort and default-page rows cycle stored
 * preferences and redraw themselves, for premium users only.
 */
package com.lannefen.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannefen.Logger;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.api.methods.user.Profile;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;
import com.lannefen.ui.fragments.cards.WatchlistFragment;

import java.text.NumberFormat;

public class MenuFragment extends BaseFragmentNew implements View.OnClickListener {

    /**
     * Shows the number of watchlist items.
     */
    private TextView seriesCount;
    /**
     * Filled when getUnwatchedEpisodesCount reports back.
     */
    private TextView unwatchedCount;
    private View mHeaderView;

    public interface OnMenuListener {
        public void onShop();
        public void onRecent();
        public void onUpcoming();
        public void onLogin();
        public void onWatchlist();
        public void onLogout();
        public void onCollectionImport();
        public void onCalendar();
    }

    /**
     * Must be set before the first click, as onClick calls it without a null check.
     */
    private OnMenuListener onMenuListener;

    public static MenuFragment newInstance() {
        MenuFragment f = new MenuFragment();
        return f;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_main_menu;
    }

    @Override
    public void onClick(View v) {
        // Only the eight ids registered in initLayout send clicks here, and each maps to one
        // listener method.
        switch (v.getId()) {
        case R.id.login:
            this.onMenuListener.onLogin();
            break;
        case R.id.upcoming:
            this.onMenuListener.onUpcoming();
            break;
        case R.id.recent:
            this.onMenuListener.onRecent();
            break;
        case R.id.watchlist:
            this.onMenuListener.onWatchlist();
            break;
        case R.id.schedule:
            this.onMenuListener.onCalendar();
            break;
        case R.id.collection:
            this.onMenuListener.onCollectionImport();
            break;
        case R.id.shop:
            this.onMenuListener.onShop();
            break;
        case R.id.logout:
            onMenuListener.onLogout();
            break;
        }

    }

    @Override
    protected void initLayout() {
        // Runs once per view from onActivityCreated; which entries are visible is decided later,
        // in onLoadDone.
        getContentView().findViewById(R.id.login).setOnClickListener(this);
        getContentView().findViewById(R.id.logout).setOnClickListener(this);
        getContentView().findViewById(R.id.upcoming).setOnClickListener(this);
        getContentView().findViewById(R.id.recent).setOnClickListener(this);
        getContentView().findViewById(R.id.watchlist).setOnClickListener(this);
        getContentView().findViewById(R.id.collection).setOnClickListener(this);
        getContentView().findViewById(R.id.schedule).setOnClickListener(this);
        getContentView().findViewById(R.id.shop).setOnClickListener(this);

        seriesCount = (TextView) getView().findViewById(R.id.series_count);
        unwatchedCount = (TextView) getView().findViewById(R.id.unwatched);
    }

    @Override
    protected void initData() {
        //do nothing
    }

    @Override
    protected void onLoadDone() {
        initSortWatchlist();
        initDefaultPage();
        // The schedule entry is hidden on every load, whatever the login or premium state.
        getContentView().findViewById(R.id.schedule).setVisibility(View.GONE);

        mHeaderView = getHeaderView();
        initHeaderView(mHeaderView);

        // Premium users don't see the shop entry.
        if (Pref.isPremiumPack()) {
            getContentView().findViewById(R.id.shop).setVisibility(View.GONE);
        } else {
            getContentView().findViewById(R.id.shop).setVisibility(View.VISIBLE);
        }

        getContentView().findViewById(R.id.login).setVisibility(View.GONE);
        getContentView().findViewById(R.id.logout).setVisibility(View.GONE);
        // Logged in shows logout, otherwise login, so exactly one of the two is visible after this
        // block.
        if (mApp.isLoggedIn()) {
            getContentView().findViewById(R.id.login).setVisibility(View.GONE);
            getContentView().findViewById(R.id.logout).setVisibility(View.VISIBLE);
        } else {
            getContentView().findViewById(R.id.login).setVisibility(View.VISIBLE);
            getContentView().findViewById(R.id.logout).setVisibility(View.GONE);
        }

        // Collection import is offered only to a logged-in user.
        getContentView().findViewById(R.id.collection).setVisibility((mApp.isLoggedIn()) ? View.VISIBLE : View.GONE);

        // Read at once from the manager and formatted with the default locale's grouping, so 1234
        // shows as 1,234 in an English locale.
        int count = mPlexusManager.getWatchlistItems().size();
        seriesCount.setText(NumberFormat.getInstance().format(count));
        PlexusCallback<Integer> callBack = new PlexusCallback<Integer>() {

            @Override
            public void onCallback(Integer data) {
                unwatchedCount.setText(NumberFormat.getInstance().format(data));
            }
        };

        // unwatchedCount keeps its previous text until the manager reports the count.
        mPlexusManager.getUnwatchedEpisodesCount(callBack);
    }

    private View getHeaderView() {
        return getContentView().findViewById(R.id.trakt_user);
    }

    private void initHeaderView(View v) {
        if (!mApp.isLoggedIn()) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
            final TextView username = (TextView) v.findViewById(R.id.username);
            final ImageView avatar = (ImageView) v.findViewById(R.id.avatar);
            // The stored name and avatar are shown at once, then refreshed after the profile call
            // below.
            username.setText(Pref.getPrefString("username"));
            mApp.setUrlDrawable(avatar, Pref.getPrefString("avatar"), getFragmentManager());
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Profile.call runs on the worker thread; the posted update then reads the
                    // name and avatar from Pref again rather than from p.
                    Profile p = new Profile(mApp, Pref.getPrefString("username"));
                    p.call();
                    mHandler.post(new Runnable() {

                        public void run() {
                            // Any exception in the update is logged instead of being thrown on the
                            // main thread.
                            try {
                                String user = Pref.getPrefString("username");
                                username.setText(user);
                                mApp.setUrlDrawable(avatar, Pref.getPrefString("avatar"), getFragmentManager());
                                int count = mPlexusManager.getWatchlistItems().size();
                                seriesCount.setText(NumberFormat.getInstance().format(count));
                            } catch (Exception e) {
                                Logger.l(e);
                            }
                        }
                    });
                }
            });
            t.start();
        }
    }

    public void setOnMenuListener(OnMenuListener onMenuListener) {
        this.onMenuListener = onMenuListener;
    }

    private void initSortWatchlist() {

        View sort = getContentView().findViewById(R.id.sortWatchlist);
        TextView text = (TextView) sort.findViewById(R.id.text);
        ImageView icon = (ImageView) sort.findViewById(R.id.icon);

        int pref = Pref.getSortWatchlist();
        // Stored values other than 0 and 1 leave the icon and text as the layout defines them.
        switch (pref) {
        case 0:
            icon.setImageResource(R.drawable.ic_action_sort_alpha);
            text.setText(R.string.alphabetically);
            break;
        case 1:
            icon.setImageResource(R.drawable.ic_action_eye_closed_white);
            text.setText(R.string.unwatched_first);
            break;
        }
        // setOnClickListener replaces the earlier listener, so calling this method again from the
        // click does not stack listeners.
        sort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Pref.isPremiumPack()) {
                    int pref = Pref.getSortWatchlist();
                    // Switches 0 and 1; any other stored value is left as it is.
                    switch (pref) {
                    case 0:
                        Pref.setSortWatchlist(1);
                        break;
                    case 1:
                        Pref.setSortWatchlist(0);
                        break;
                    }
                    initSortWatchlist();
                    // Reloads the watchlist through its static instance so the new order shows at
                    // once; sThis is read without a null check, so WatchlistFragment must already
                    // exist.
                    WatchlistFragment.sThis.initData(true);
                } else {
                    Toast.makeText(mActivity, R.string.premium_pack_feature, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private void initDefaultPage() {

        View defaultPage = getContentView().findViewById(R.id.defaultPage);
        TextView text = (TextView) defaultPage.findViewById(R.id.text);
        ImageView icon = (ImageView) defaultPage.findViewById(R.id.icon);

        // 0 is the watchlist, 1 upcoming and 2 recent; other values leave the layout's defaults.
        int pref = Pref.getDefaultPage();
        switch (pref) {
        case 0:
            icon.setImageResource(R.drawable.ic_action_eye_open_white);
            text.setText(R.string.watchlist);
            break;
        case 1:
            icon.setImageResource(R.drawable.ic_action_upcoming_white);
            text.setText(R.string.upcoming);
            break;
        case 2:
            icon.setImageResource(R.drawable.ic_action_calendar_month_white);
            text.setText(R.string.recent);
            break;
        }

        defaultPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Pref.isPremiumPack()) {
                    // Pref moves the stored page on to the next one, and the row is then redrawn
                    // from the new value.
                    Pref.onDefaultPageNext();
                    initDefaultPage();
                } else {
                    // Non-premium users get only a notice and the preference stays unchanged.
                    Toast.makeText(mActivity, R.string.premium_pack_feature, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
