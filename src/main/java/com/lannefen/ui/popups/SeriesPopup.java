/*
 * Shows a centered popup card for one series with its poster, network, runtime, summary, rating,
 * air time and first air date, plus a button to follow or unfollow it. The constructor inflates
 * the layout and fills it through getCardContent, which also checks the local database to decide
 * whether the series is already followed; show must be called afterwards to display it. Following
 * either passes a series already stored locally to App.addSeries, or starts a worker thread that
 * fetches the full series, adds it to the remote collection and stores it locally, then posts a
 * main-activity refresh through mHandler once storing reaches 100 percent.
 */
package com.lannefen.ui.popups;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.DBAdapter;
import com.lannefen.R;
import com.lannefen.apibase.methods.GetSeries;
import com.lannefen.apibase.methods.user.AddToCollection;
import com.lannefen.objects.Series;
import com.lannefen.ui.views.AutoScaleTextView;

public class SeriesPopup extends PopupWindow implements View.OnClickListener {

  private FragmentActivity context;
  private App mApp;
  private DBAdapter mDB;
  private View view;
  private Series mSeries;
  private View parent;
  private int mDirection;
  private boolean mCallingServer;
  private TextView mAddSeries;
  /**
   * Whether the button currently acts as unfollow. It is set by getCardContent and read by
   * onClick.
   */
  private boolean mShowAdded;
  private View mBack;
  private final Handler mHandler = new Handler();
  /**
   * Created on the first follow of a series that is absent from the database, and reused
   * afterwards.
   */
  private Thread mThread;
  private GetSeries mGetSeriesAPI;

  public SeriesPopup(FragmentActivity context, Series tvShow, View parent) {
    super(new View(context));
    this.context = context;

    this.view = LayoutInflater.from(context).inflate(R.layout.popup_series, null);

    setContentView(view);

    mApp = App.getInstance(context);
    mDB = mApp.getDBAdapter();
    mSeries = tvShow;
    this.parent = parent;

    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    setOutsideTouchable(true);
    setFocusable(true);

    setBackgroundDrawable(new BitmapDrawable(context.getResources()));

    mGetSeriesAPI = new GetSeries(mApp, mSeries);
    getCardContent();
  }

  public void show() {
    showAtLocation(parent, Gravity.CENTER, 0, 0);
  }

  public void getCardContent() {
    ((AutoScaleTextView) view.findViewById(R.id.seriesName)).setText(mSeries.getSeriesName());

    ImageView banner = (ImageView) view.findViewById(R.id.poster);
    String bannerURL = mSeries.getPosterURL(true);

    if (!App.isEmpty(bannerURL) && !bannerURL.contains("null")) {
      mApp.setUrlDrawable(banner, bannerURL, context.getSupportFragmentManager());
    }
    else {
      banner.setVisibility(View.GONE);
    }

    ((TextView) view.findViewById(R.id.network)).setText(mSeries.getNetwork());
    ((TextView) view.findViewById(R.id.minutes)).setText(mSeries.getRuntime());
    ((TextView) view.findViewById(R.id.summary)).setText(mSeries.getSummary());
    ((TextView) view.findViewById(R.id.rating)).setText(mSeries.getRating());

    ((TextView) view.findViewById(R.id.votes)).setText(mSeries.getRatingCountFormatted() + " " + mApp.getString(R.string.votes));

    // Expects a two-character suffix, e.g. "8:00pm" splits into "8:00" and "pm". A string shorter
    // than two characters is shown as is, with no suffix.
    String airTime = mSeries.getAirTime();
    String ampm = "";
    if (airTime != null && airTime.length() >= 2) {
      ampm = airTime.substring(airTime.length() - 2);
      airTime = airTime.substring(0, airTime.length() - 2);
    }
    ((TextView) view.findViewById(R.id.airtime)).setText(airTime);
    ((TextView) view.findViewById(R.id.ampm)).setText(ampm);
    ((TextView) view.findViewById(R.id.firstAirDate)).setText(mSeries.getFirstEpisodeAirdate(mApp));

    mAddSeries = (TextView) view.findViewById(R.id.add_series);
    mBack = view.findViewById(R.id.back);
    mBack.setOnClickListener(this);

    // A series stored locally but not visible counts as not followed, so it gets the green follow
    // button.
    if (mDB.isTVShowInDB(mSeries.getSeriesId()) && mDB.isTVShowVisible(mSeries.getSeriesId())) {
      mShowAdded = true;
      mAddSeries.setBackgroundResource(R.drawable.tag_red_clickable);
      mAddSeries.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_cancel_small, 0, 0, 0);
      mAddSeries.setText(R.string.unfollow);
    }
    else {
      mShowAdded = false;
      mAddSeries.setBackgroundResource(R.drawable.tag_green_clickable);
      mAddSeries.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_add_small_white, 0, 0, 0);
      mAddSeries.setText(R.string.follow);
    }

    // Padding is set after setBackgroundResource because a new background's own padding replaces
    // any padding set earlier.
    int smallUnit = mApp.getResources().getDimensionPixelSize(R.dimen.small_unit);
    mAddSeries.setPadding(smallUnit, smallUnit, smallUnit, smallUnit);
    mAddSeries.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
    case R.id.back:
      dismiss();
      break;

    case R.id.add_series:
      if (mShowAdded) {
        // Remove
        if (mThread != null && mThread.isAlive()) {
          mThread.interrupt();
        }

        if (mDB.isTVShowInDB(mSeries.getSeriesId())) {
          mApp.removeSeries(mSeries, null);
          refreshApp(true);
        }
      }
      else {
        // A series that is stored but hidden goes straight to App.addSeries; only a series missing
        // locally goes through the worker thread.
        if (mDB.isTVShowInDB(mSeries.getSeriesId())) {
          mApp.addSeries(mSeries, null);
          refreshApp(true);
        }
        else {
          if (mThread == null) {
            mThread = new Thread(getThreadRunnable());
          }

          // A thread can be started only once, and checking for NEW keeps a repeated click from
          // starting it again, which would throw IllegalThreadStateException.
          if (mThread.getState() == Thread.State.NEW) {
            mThread.start();
          }

          // The popup closes at once; the worker keeps running after dismissal and triggers its
          // own refresh later.
          refreshApp(true);
        }
      }
      break;
    }
  }

  /**
   * Refreshes the main activity and optionally closes the popup. The worker passes false because
   * the click has already dismissed the popup.
   */
  private void refreshApp(boolean dismiss) {
    App.refreshMainActivity(true);
    if (dismiss) {
      dismiss();
    }
  }

  private Runnable getThreadRunnable() {
    return new Runnable() {
      @Override
      public void run() {
        mCallingServer = true;
        mGetSeriesAPI.call();
        mCallingServer = false;

        Series showToAdd = mGetSeriesAPI.getSeries();

        AddToCollection add = new AddToCollection(mApp, showToAdd, showToAdd.getEpisodes());
        add.call();

        // Set to 1 when the remote collection add succeeded and 0 otherwise; this flag is stored
        // with the series in the local database.
        int watchlistSeries = add.isSuccessful() ? 1 : 0;

        DBAdapter dbAdapter = mApp.getDBAdapter();
        dbAdapter.addSeries(showToAdd, new Series.OnProgress() {
          @Override
          public void onProgress(int progress) {
            // Progress is reported off the UI thread, so the refresh is posted to mHandler, and
            // only a report of 100 or more triggers it.
            if (progress >= 100) {
              mHandler.post(new Runnable() {
                @Override
                public void run() {
                  refreshApp(false);
                }
              });
            }
          }
        }, 0, watchlistSeries);
      }
    };
  }
}
