/*
 * Shows trending series that are not already visible in the local database as a grid, with a
 * heading shown only in wizard mode. Loading runs on a background thread: it reuses the list that
 * App holds under "trending", calls GetTrending only when that list is missing or empty, filters
 * it, stores the filtered list back and then builds or refreshes the ShowAdapter on the UI thread.
 * Tapping a grid item opens a SeriesPopup for that series.
 */
package com.lannefen.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.lannefen.R;
import com.lannefen.api.APIMethod;
import com.lannefen.api.methods.GetTrending;
import com.lannefen.objects.Series;
import com.lannefen.ui.adapters.ShowAdapter;
import com.lannefen.ui.dialogs.SeriesPopup;
import com.lannefen.ui.views.appmsg.AppMsg;

import java.util.ArrayList;

public class DiscoveryFragment extends BaseProgressFragment
      implements ShowAdapter.IShowClick
{
   /**
    * Points at the live instance from onCreate until onDestroy, and is null outside that span.
    */
   public static DiscoveryFragment sThis;
   private Typeface  mRobotoCondensed;
   private GridView mGridView;
   /**
    * Static, so each newInstance call sets it for every instance; initLayout reads whatever the
    * last call wrote.
    */
   private static  boolean mIsWizard;
   private ArrayList<Series>  mTrending;
   private ArrayList<ImageView> mImagesArray = new ArrayList<ImageView>();
   private ShowAdapter mAdapter;

   public static BaseProgressFragment newInstance(boolean isWizard) {
      mIsWizard = isWizard;
      DiscoveryFragment searchShow = new DiscoveryFragment();
      return searchShow;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      sThis = this;
      mRobotoCondensed = Typeface.createFromAsset(mActivity.getAssets(), "Roboto-Light.ttf");
   }

   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      setContentView(R.layout.fragment_discovery);
      setContentShown(false);
      initLayout();
   }

   public void onDestroy() {
      super.onDestroy();
      sThis = null;
   }

   /**
    * Reruns the whole load; when App still holds the list no network call is made, but shows that
    * became visible are filtered out again.
    */
   public void updateDisplay() {
      initData();
   }

   private void initLayout() {
      if (mIsWizard) {
         getContentView().findViewById(
                   R.id.add_series_title
         ).setVisibility(View.VISIBLE);
      } else {
         getContentView().findViewById(
                   R.id.add_series_title
         ).setVisibility(View.GONE);
      }

      mGridView = (GridView) getContentView().findViewById(
                R.id.gridView
      );

      initData();
   }

   private void initData() {
      final GetTrending get = new GetTrending(mApp);
      // Network-unavailable and connection errors post empty runnables and show nothing; only a
      // service error shows its response text as an alert.
      get.setOnNetworkError(new APIMethod.OnNetworkError() {
         @Override
         public void onNetworkNotAvailable() {
            mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {

               }
            });
         }

         @Override
         public void onConnectionError() {
            mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {

               }
            });
         }

         @Override
         public void onServiceError(final String response) {
            mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  AppMsg.makeText(mActivity, response, AppMsg.STYLE_ALERT).show();
               }
            });
         }
      });

      new Thread(new Runnable() {
         @Override
         public void run() {
            // Runs off the UI thread, so the network call below can block without freezing the
            // screen.
            mTrending = (ArrayList<Series>) mApp.getObject("trending");

            if (mTrending == null || mTrending.isEmpty()) {
               // The call runs synchronously on this thread, and its results are then read from
               // GetTrending's static store.
               get.call();
               mTrending = GetTrending.getSearchResults();
            }

            // Removing in place shifts later items down. With ids [3, 5, 8] and 3 and 5 visible:
            // at i 0, 3 goes, giving [5, 8], and i drops to -1 then returns to 0, where 5 goes,
            // giving [8]; then 8 is checked and kept.
            for (int i = 0; i < mTrending.size(); i++) {
               int id = mTrending.get(i).getSeriesId();
               if (mDBAdapter.isTVShowVisible(id)) {
                  mTrending.remove(i);
                  // Stay on the same index, the next item has shifted into it
                  i--;
               }
            }
            addTrendingShowsToAutoComplete();
            // Adapter and view work must happen on the UI thread.
            mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  onLoadDone();
               }
            });
         }
      }).start();
   }

   private void onLoadDone() {
      // The first load creates the adapter and sets this fragment as its click handler; later
      // loads only swap in the new list.
      if (mAdapter == null ) {
         mAdapter = new ShowAdapter(mActivity, mTrending);
         mAdapter.setShowClickInterface(DiscoveryFragment.this);
         mGridView.setAdapter(mAdapter);
      } else {
         mAdapter.setItems(mTrending);
      }

      // Any exception from showing the content is swallowed, so the grid still keeps its new
      // items.
      try {
         setContentShown(true);
      } catch (Exception e) {
      }
   }

   private void addTrendingShowsToAutoComplete() {
      // Stores the filtered list, so the next load reuses it without calling GetTrending.
      mApp.setObject("trending", mTrending);
   }

   @Override
   public void scrollToTop() {
      mGridView.scrollTo(0, 0);
   }

   @Override
   public void onClick(Series series) {
      try {
         // The popup is anchored on this fragment's content view; any failure building or showing
         // it is printed and the tap does nothing.
         SeriesPopup popup = new SeriesPopup(
                   getActivity(),
                   series,
                   getContentView()
         );
         popup.setAnimationStyle(R.style.AnimationPopup);
         popup.show();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
