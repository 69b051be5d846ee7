/*
 * Shows upcoming season premieres as hand-built pager pages rather than fragments. When the list
 * is empty, instantiateItem uses an empty-state layout. Otherwise inflatePremiere loads the show
 * from disk and fills the title, season subtitle, fanart and a button that opens the series, then
 * the air date and the days remaining. Each page's view also serves as its key object, which
 * isViewFromObject and destroyItem rely on.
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
import com.lannefen.types.EpisodeRow;
import com.lannefen.types.Show;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PremierePagerAdapter extends PagerAdapter {

  private final App mApp;
  private final PlexusManager mPlexusManager;
  private final FragmentActivity mActivity;
  private final List<EpisodeRow> mItems;
  
  public PremierePagerAdapter(FragmentActivity activity, List<EpisodeRow> items) {
    mApp = App.getInstance(activity);
    mPlexusManager = PlexusManager.getInstance(mApp);
    mActivity = activity;
    mItems = items;
  }

  @Override
  public int getCount() {
    // A null list gives no pages, and an empty list still gives one page so the empty layout has a
    // place to appear. Otherwise there is one page per row.
    return mItems != null ? mItems.size() > 0 ? mItems.size() : 1 : 0;
  }

  @Override
  public boolean isViewFromObject(View arg0, Object arg1) {
    return arg0 == (View) arg1;
  }

  @Override
  public View instantiateItem(final ViewGroup container, int position) {
    final EpisodeRow episode = getItem(position);
    
    View view = null;
    if (episode == null) {
      view = LayoutInflater.from(mActivity).inflate(R.layout.pager_item_premiere_empty, null);
    }
    else {
      view = LayoutInflater.from(mActivity).inflate(R.layout.pager_item_premiere_unwatched, null);
      view = inflatePremiere(view, episode);
    }
    ((ViewPager) container).addView(view, 0);
    
    return view;
  }

  private View inflatePremiere(View view, EpisodeRow episode) {
    View moreBtn = view.findViewById(R.id.btn_more);
    final ImageView imageView = (ImageView) view.findViewById(R.id.image);
    TextView title = (TextView) view.findViewById(R.id.title);
    TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        
    // An IOException stops the filling at that point, and the view is still returned with whatever
    // the layout shows by default.
    try {
      final Show show = mPlexusManager.getShowFromDisk(episode.getSeriesId());
      
      //fill in basic info
      title.setText(show.getTitle());
      subtitle.setText(mApp.getString(R.string.season) + " " + episode.getSeason() + " " + mApp.getString(R.string.premiere));
      
      mApp.setUrlDrawable(imageView, show.getFanart(), mActivity.getSupportFragmentManager());
      moreBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mApp.trackEvent("UI Action", "season_premiere", "more",  show.getId());
          App.startSeriesActivity(mActivity, show.getId());
        }
      });
      
      show.getEpisode(episode.getSeason(), episode.getEpisode());
      
      //fill out the calendar date
      Calendar cal = episode.getCalendar();
      ((TextView) view.findViewById(R.id.day_of_month)).setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
      ((TextView) view.findViewById(R.id.day_of_week)).setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
      ((TextView) view.findViewById(R.id.month)).setText(cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
      
      //fill out days left
      Calendar now = Calendar.getInstance();
      now.setTimeInMillis(System.currentTimeMillis());
      // Positive while the premiere is still ahead and negative once it has passed.
      long difference = cal.getTimeInMillis() - now.getTimeInMillis();
      long oneDay = 24 * 60 * 60 * 1000;
      // Any gap under 24 hours in either direction counts as today and hides the days label.
      if (Math.abs(difference) < oneDay) {
        ((TextView) view.findViewById(R.id.days_left)).setText(mApp.getString(R.string.today));
        ((TextView) view.findViewById(R.id.days_left_text)).setVisibility(View.INVISIBLE);
      }
      else {
        // Integer division truncates toward zero: 36 hours ahead gives 1, 60 hours ahead gives 2,
        // and 36 hours past gives -1.
        long value = difference / oneDay;
        ((TextView) view.findViewById(R.id.days_left)).setText(String.valueOf(value));
        ((TextView) view.findViewById(R.id.days_left_text)).setVisibility(View.VISIBLE);
      }
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    
    return view;
  }
  
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    ((ViewPager) container).removeView((View) object);
  }
  
  private EpisodeRow getItem(int i) {
    // Returns null only for an empty list, where position 0 is the single page getCount reports
    // and instantiateItem turns it into the empty layout.
    return mItems.size() > 0 ? mItems.get(i) : null;
  }
}
