/*
 * Shows one page per trending Series. Each page is inflated when the pager asks for it, bound to
 * title, network and fanart, and opens the show on a tap. It is removed again when the pager drops
 * it.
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
import com.lannefen.objects.Series;

import java.util.List;

public class TrendingPagerAdapter extends PagerAdapter {

  private final App mApp;
  private final FragmentActivity mActivity;
  private final List<Series> mItems;

  public TrendingPagerAdapter(FragmentActivity activity, List<Series> items) {
    mApp = App.getInstance(activity);
    mActivity = activity;
    mItems = items;
  }

  @Override
  public int getCount() {
    // A null list gives an empty pager instead of failing.
    return mItems != null ? mItems.size() : 0;
  }

  @Override
  public boolean isViewFromObject(View arg0, Object arg1) {
    // Each page's key object is its own root view.
    return arg0 == (View) arg1;
  }

  @Override
  public View instantiateItem(final ViewGroup container, int position) {
    // Final because the click listener below reads it after this method returns.
    final Series series = mItems.get(position);
    View view = LayoutInflater.from(mActivity).inflate(R.layout.pager_item_trending, null);

    ((TextView) view.findViewById(R.id.title)).setText(series.getTitle());
    ((TextView) view.findViewById(R.id.subtitle)).setText(series.getNetwork());
    mApp.setUrlDrawable((ImageView) view.findViewById(R.id.image), series.getFanartURL(true), mActivity.getSupportFragmentManager());

    // A tap anywhere on the page opens the show.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The series id is sent as the event value, cast to long.
        mApp.trackEvent("UI Action", "trending", "more", (long) series.getSeriesId());
        App.startSeriesActivity(mActivity, series.getSeriesId());
      }
    });

    ((ViewPager) container).addView(view, 0);
    // This view is the key object that isViewFromObject and destroyItem receive back.
    return view;
  }

  /**
   * Removes the view added in instantiateItem.
   */
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    ((ViewPager) container).removeView((View) object);
  }
}
