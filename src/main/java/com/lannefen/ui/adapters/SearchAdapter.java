/*
 * Shows search results as rows of Series and lets each row's progress button add that series to
 * the watchlist or remove it. bindView fills in the text and fanart, then restores the button from
 * two sources: mProgressMap, which holds a listener for each add still running, and the database,
 * which decides whether the button is pinned. Toggling the button reaches onSeriesChecked, which
 * either runs an AddSeriesRunnable on a thread or asks App to remove the series. Progress and
 * removal callbacks post to the UI thread before touching views, and call notifyDataSetChanged so
 * recycled rows rebind with the new state.
 */
package com.lannefen.ui.adapters;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.api.APIMethod;
import com.lannefen.interfaces.OnSeriesClick;
import com.lannefen.managers.SeriesManager;
import com.lannefen.objects.Series;
import com.f2prateek.progressbutton.ProgressButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchAdapter extends BindingAdapter
   implements APIMethod.OnNetworkError
{
   private final App                        mApp;
   private final FragmentActivity           mActivity;
   /**
    * Series from the current data list keyed by series id, refilled by initData.
    */
   private HashMap<Integer, Series>         mShowMap;
   /**
    * Looked up by series id on each toggle: a stored thread is started again on check and
    * interrupted on uncheck.
    */
   private HashMap<Integer, Thread>         mThreadMap;
   /**
    * An entry here means an add is running for that series id; bindView uses it to restart the
    * button animation on a rebound row.
    */
   private HashMap<Integer, Series.OnProgress> mProgressMap;
   private OnSeriesClick                    onSeriesClick;

   /**
    * The three maps are not created here; initData creates any that are still null.
    */
   public SearchAdapter(
             FragmentActivity activity,
             ArrayList<Series> shows
   ) {
      super(activity, shows);
      mActivity = activity;
      mApp = App.getInstance(activity);
   }

   @Override
   public View newView(LayoutInflater inflater, int position, ViewGroup container) {
      // Inflated with no parent, so the inflater does not apply the row root's layout_ attributes;
      // the list assigns its own layout params.
      View v = inflater.inflate(R.layout.list_item_search_result, null);
      return v;
   }

   @Override
   public ViewHolder buildViewHolder(View v, int position) {
      ViewHolder viewHolder = new ViewHolder(v);
      return viewHolder;
   }

   @Override
   public void bindView(
             Object item,
             int position,
             View view,
             Object viewHolder
   ) {
      final Series series = (Series) item;
      final ViewHolder holder = (ViewHolder) viewHolder;
      holder.mSeriesTitle.setText(series.getTitle());
      // The status colour is a resource id, so it goes through setBackgroundResource.
      int color = series.getStatusColor(true);
      holder.mStatusContainer.setBackgroundResource(color);

      String status = series.getStatus();
      holder.mStatus.setText(status);
      // A null or empty status hides the whole coloured badge, not just the text.
      if (status != null && !status.isEmpty()) {
         holder.mStatusContainer.setVisibility(View.VISIBLE);
      } else {
         holder.mStatusContainer.setVisibility(View.GONE);
      }

      holder.mNetwork.setText(series.getNetwork());
      mApp.setUrlDrawable(
                holder.mFanart,
                series.getFanartURL(true),
                mActivity.getSupportFragmentManager()
      );
      // Clicks do nothing until setOnSeriesClick has supplied a listener; with one, the series is
      // marked selected before the listener gets it and its progress button.
      holder.mClickable.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (onSeriesClick != null) {
               SeriesManager.setSelected(series, null);
               onSeriesClick.onSeriesClick(series, holder.mProgress);
            }
         }
      });
      // A no-op listener goes in before the state restore below, because setPinned changes the
      // checked state and the previous listener would start an add or remove for the row being
      // rebound.
      holder.mProgress.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener()
                {
                   @Override
                   public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                   }
                }
      );
      // The tag is how onSeriesChecked and the progress callbacks find which series a recycled
      // button currently shows.
      holder.mProgress.setTag(series);
      // A listener present for this id means an add is still running, so a row scrolled back into
      // view keeps animating until progress reaches 100.
      Series.OnProgress onProgress = mProgressMap.get(series.getSeriesId());
      if (onProgress == null) {
         // Reset animator
         holder.mProgress.stopAnimating();
      } else {
         holder.mProgress.startAnimating();
      }
      // Database membership decides progress 100 and pinned against 0 and unpinned, whatever the
      // animation state.
      if (mApp.getDBAdapter().isTVShowInDB(series.getSeriesId())) {
         holder.mProgress.setProgress(100);
         holder.mProgress.setPinned(true);
      } else {
         holder.mProgress.setProgress(0);
         holder.mProgress.setPinned(false);
      }
      // The real listener is attached only after the state is restored, so only user toggles reach
      // onSeriesChecked.
      holder.mProgress.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener()
                {
                   @Override
                   public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                      onSeriesChecked(compoundButton, b);
                   }
                }
      );
   }

   /**
    * Reads the series from the button's tag. Checking animates the button and runs the add on a
    * thread. Unchecking also animates, interrupts any stored thread for the id, then resets the
    * button once App reports the removal done.
    */
   public void onSeriesChecked(
             CompoundButton compoundButton,
             boolean checked
   ) {
      final Series show = (Series) compoundButton.getTag();
      final ProgressButton progressBtn = (ProgressButton) compoundButton;
      final int seriesId = show.getSeriesId();
      if (checked) {
         progressBtn.startAnimating();
         Thread t;
         // A thread stored for this id is started again; otherwise a fresh thread runs an
         // AddSeriesRunnable for this series and button.
         if (mThreadMap.containsKey(seriesId)) {
            t = mThreadMap.get(seriesId);
         } else {
            t = new Thread(new AddSeriesRunnable(show, progressBtn));
         }
         t.start();
      } else {
         progressBtn.startAnimating();
         if (mThreadMap.containsKey(seriesId)) {
            Thread t = mThreadMap.get(seriesId);
            t.interrupt();
         }
         mApp.removeFromWatchlist(show, new Runnable() {
            @Override
            public void run() {
               // The removal callback may run off the UI thread, so the view and map updates are
               // posted to it.
               mActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     progressBtn.stopAnimating();
                     progressBtn.setProgress(0);
                     progressBtn.setPinned(false);
                     // Drops any leftover progress entry so the next bind stops the animation for
                     // this series.
                     mProgressMap.remove(seriesId);
                     notifyDataSetChanged();
                  }
               });
            }
         });
      }
   }

   @Override
   protected void initData() {
      // Maps are created only when null, so a repeated call keeps the entries of adds still
      // running.
      if (mShowMap == null) {
         mShowMap = new HashMap<>();
      }
      if (mProgressMap == null) {
         mProgressMap = new HashMap<>();
      }
      if (mThreadMap == null) {
         mThreadMap = new HashMap<>();
      }
      // A later series with the same id replaces the earlier one in mShowMap.
      for (Object show : dataList) {
         mShowMap.put(((Series) show).getSeriesId(), (Series) show);
      }
   }

   /**
    * All three network error callbacks show the same dialog; the service response text is not
    * displayed.
    */
   @Override
   public void onNetworkNotAvailable() {
      App.showNetworkErrorDialog(mActivity);
   }

   @Override
   public void onConnectionError() {
      App.showNetworkErrorDialog(mActivity);
   }

   @Override
   public void onServiceError(String response) {
      App.showNetworkErrorDialog(mActivity);
   }

   public void setOnSeriesClick(OnSeriesClick onSeriesClick) {
      this.onSeriesClick = onSeriesClick;
   }

   public OnSeriesClick getOnSeriesClick() {
      return onSeriesClick;
   }

   /**
    * Filters the items currently held, not the original results, so repeated calls narrow further:
    * after narrowDown("The"), narrowDown("Office") keeps only titles containing both. The match is
    * a case-sensitive substring test, and an empty string keeps every item.
    */
   public void narrowDown(String str) {
      List items = getItems();
      List newList = new ArrayList();
      for (Object item : items) {
         Series s = (Series) item;
         if (s.getTitle().contains(str)) {
            newList.add(s);
         }
      }
      setItems(newList);
   }

   /**
    * Holds the row's views, found once per inflated row, so bindView does no lookups.
    */
   private static class ViewHolder {

      private final View mClickable;
      public final TextView mSeriesTitle;
      private final TextView mNetwork;
      private final TextView mStatus;
      private final ImageView mFanart;
      private final ProgressButton mProgress;
      private final ViewGroup mStatusContainer;

      public ViewHolder(View v) {
         mClickable = v.findViewById(R.id.seriesContent);
         mSeriesTitle = (TextView) v.findViewById(R.id.seriesName);
         mNetwork = (TextView) v.findViewById(R.id.network);
         mStatus = (TextView) v.findViewById(R.id.status);
         mFanart = (ImageView) v.findViewById(R.id.fanart);
         mProgress = (ProgressButton) v.findViewById(R.id.progressBtn);
         mStatusContainer = (ViewGroup) v.findViewById(R.id.statusContainer);
      }

   }

   /**
    * Runs the watchlist add for one series and forwards its progress to the button that started
    * it, as long as that button still shows the series.
    */
   private class AddSeriesRunnable implements Runnable {
      private final Series mSeries;
      private final ProgressButton mProgressBtn;

      public AddSeriesRunnable(
                final Series show,
                final ProgressButton progressBtn
      ) {
         mSeries = show;
         mProgressBtn = progressBtn;
      }

      public void run() {
         Series.OnProgress onProgressListener = new Series.OnProgress() {
            // Progress may be reported off the UI thread, so every update is posted to it.
            public void onProgress(final int progress) {
               mActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     // At 100 the add is finished, so its entry goes even when the button now
                     // shows another series.
                     if (progress == 100) {
                        mProgressMap.remove(mSeries.getSeriesId());
                     }
                     // The button may have been recycled for another row while the add ran. Adding
                     // id 5 while the button's tag has become id 7 leaves the button alone and
                     // changes only the map.
                     if (mSeries.getSeriesId()
                               == ((Series) mProgressBtn.getTag()).getSeriesId()
                     ) {
                        if (mProgressBtn.isAnimating()){
                           mProgressBtn.stopAnimating();
                        }
                        mProgressBtn.setProgress(progress);


                        if (progress == 100) {
                           mProgressBtn.setPinned(true);
                        }
                        // Rebinding also updates other rows whose state depends on mProgressMap or
                        // the database.
                        notifyDataSetChanged();
                     }
                  }
               });

            }
         };
         // Registered before the add starts, so a row rebound during the add already sees it as
         // running.
         mProgressMap.put(mSeries.getSeriesId(), onProgressListener);
         mApp.addToWatchlist(mSeries, onProgressListener);
      }
   }
}
