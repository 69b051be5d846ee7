/*
 * Lists the actors of the currently selected series and opens an actor's IMDb page on tap.
 * onActivityCreated sets the layout and calls initLayout, which hides the content, finds the views
 * and starts an asynchronous show fetch. The list gets its adapter only when that fetch returns a
 * non-null show; a tap logs a tracking event before launching the actor page.
 */
package com.lannefen.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.managers.SeriesManager;
import com.lannefen.managers.plexus.callbacks.PlexusCallback;
import com.lannefen.objects.Series;
import com.lannefen.types.Show;
import com.lannefen.ui.adapters.ActorAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class ActorListFragment extends BaseProgressFragment
{
   private Series    mSeries;
   protected JSONArray mActors;
   private ListView mListView;
   private View mNoConnection;

   /**
    * Takes no arguments; the series comes from SeriesManager's selection when the activity is
    * created.
    */
   public static BaseProgressFragment newInstance() {
      ActorListFragment actorList = new ActorListFragment();
      return actorList;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public void scrollToTop() {
      mListView.smoothScrollToPosition(0);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      setContentView(R.layout.fragment_actors);
      initLayout();
   }

   private void initLayout() {
      // Content stays hidden until onLoadDone runs.
      setContentShown(false);
      mListView = (ListView) getContentView().findViewById(R.id.actors);
      mNoConnection = getContentView().findViewById(R.id.noConnection);
      initData();
   }

   private void initData() {
      // A series must be selected before this fragment's activity is created, since its id drives
      // the fetch.
      mSeries = SeriesManager.getSelectedSeries(mApp);
      // Its actors come with the show's data, loaded as the newer screens load it.
      mPlexusManager.getShowAsync((long) mSeries.getSeriesId(), new PlexusCallback<Show>() {
         @Override
         public void onCallback(Show show) {
            // A null show leaves the content hidden and the list without an adapter.
            if (show == null) return;
            onLoadDone(show);
         }
      }, false);
   }

   private void onLoadDone(Show show) {
      setContentShown(true);
      try {
         // ActorAdapter can throw JSONException while reading the show's actors; then the trace is
         // printed and the list stays empty, although the content is already shown.
         final ActorAdapter adapter = new ActorAdapter(mActivity, show);
         mListView.setAdapter(adapter);
         mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
               String actor = adapter.getItem(i).name;
               // The event label joins series title and actor name as "Title - Name", with a value
               // of 0.
               mApp.trackEvent("UI Action", "Actor Click", mSeries.getTitle() + " - " + actor, 0L);
               App.launchIMDbActor(mActivity, actor);
            }
         });
      } catch (JSONException ignored) {
         ignored.printStackTrace();
      }
   }
}
