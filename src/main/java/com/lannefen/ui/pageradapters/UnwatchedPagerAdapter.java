/*
 * Pages through shows that have unwatched episodes, pairing each show with the count at the same
 * position in a parallel list. It reuses the premiere page layout, hides its days-left views, puts
 * the count in the subtitle, and wires the button to open the show's seasons screen. An empty list
 * yields one page with an empty-state layout, and each page's view serves as its own key object.
 */
package com.lannefen.ui.pageradapters;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.types.Show;

import java.util.ArrayList;

public class UnwatchedPagerAdapter extends PagerAdapter {

  private final App mApp;
  private final PlexusManager mPlexusManager;
  private final FragmentActivity mActivity;
  private final ArrayList<Show> mShows;
  /**
   * Must hold at least as many entries as mShows, because a page's count is read by that page's
   * position.
   */
  private final ArrayList<Integer> mCounts;
  
  public UnwatchedPagerAdapter(FragmentActivity activity, ArrayList<Show> shows, ArrayList<Integer> counts) {
    mApp = App.getInstance(activity);
    mPlexusManager = PlexusManager.getInstance(mApp);
    mActivity = activity;
    mShows = shows;
    mCounts = counts;
  }

  @Override
  public int getCount() {
    // Same rule as the premiere pager: null gives no pages, and an empty list gives one
    // empty-state page.
    return mShows != null ? mShows.size() > 0 ? mShows.size() : 1 : 0;
  }

  @Override
  public boolean isViewFromObject(View arg0, Object arg1) {
    return arg0 == (View) arg1;
  }

  @Override
  public View instantiateItem(final ViewGroup container, int position) {
    final Show show = getItem(position);
    
    View view = null;
    if (show == null) {
      view = LayoutInflater.from(mActivity).inflate(R.layout.pager_item_unwatched_empty, null);
    }
    else {
      view = LayoutInflater.from(mActivity).inflate(R.layout.pager_item_premiere_unwatched, null);
      view = inflatePremiere(position, view, show);
    }
    ((ViewPager) container).addView(view, 0);
    
    return view;
  }

  private View inflatePremiere(int position, View view, final Show show) {
    View moreBtn = view.findViewById(R.id.btn_more);
    final ImageView imageView = (ImageView) view.findViewById(R.id.image);
    TextView title = (TextView) view.findViewById(R.id.title);
    TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        
    //fill in basic info
    title.setText(show.getTitle());
    // With a count of 3, the subtitle reads 3, a space, then the unwatched-episodes text.
    subtitle.setText(String.valueOf(mCounts.get(position)) + " " + mApp.getString(R.string.unwatched_episodes));
    
    mApp.setUrlDrawable(imageView, show.getFanart(), mActivity.getSupportFragmentManager());
    //hide the days left views
    ((TextView) view.findViewById(R.id.days_left)).setVisibility(View.INVISIBLE);
    ((TextView) view.findViewById(R.id.days_left_text)).setVisibility(View.INVISIBLE);
    moreBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mApp.trackEvent("UI Action", "season_premiere", "more",  show.getId());
        // Opens the seasons screen for this show id, passing 1 as the third argument.
        App.startSeasonsActivity(mActivity, show.getId(), 1);
      }
    });
    
    return view;
  }
  
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    ((ViewPager) container).removeView((View) object);
  }
  
  private Show getItem(int i) {
    // Returns null only for an empty list, which instantiateItem turns into the empty layout.
    return mShows.size() > 0 ? mShows.get(i) : null;
  }
}
