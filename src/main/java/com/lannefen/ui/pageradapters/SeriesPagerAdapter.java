/*
 * Builds the pages for one show: info, ratings and comments fragments are created up front and
 * kept in an ordered list that getItem, getCount and the lookup helpers all read. The move methods
 * find a page by its fragment type and scroll the pager to it after a delay. The remove methods
 * shrink the list and notify the pager, and getItemPosition then lets it drop any fragment no
 * longer listed.
 */
package com.lannefen.ui.pageradapters;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.types.Show;
import com.lannefen.ui.activities.NewSeriesActivity;
import com.lannefen.ui.fragments.BaseFragmentNew;
import com.lannefen.ui.fragments.series.SeriesCommentsFragment;
import com.lannefen.ui.fragments.series.SeriesEpisodesFragment;
import com.lannefen.ui.fragments.series.SeriesInfoFragment;
import com.lannefen.ui.fragments.series.SeriesRatingsFragment;
import com.lannefen.ui.fragments.series.ToWatchFragment;

import java.util.ArrayList;

public class SeriesPagerAdapter extends FragmentStatePagerAdapter {

  private final App mApp;
  private final ArrayList<BaseFragmentNew> fragments;
  
	private final Show show;
	private float mPageWidth;
	
	//Main screens
	private final SeriesInfoFragment seriesInfoFragment;
  private SeriesCommentsFragment seriesCommentsFragment;
  private SeriesRatingsFragment seriesRatingsFragment; 
  private SeriesEpisodesFragment episodesFragment;
  
	public SeriesPagerAdapter(NewSeriesActivity activity, Show show, float pageWidth) {
		super(activity.getSupportFragmentManager());
		
		mApp = App.getInstance(activity);
		
		this.show = show;
		this.fragments = new ArrayList<BaseFragmentNew>();
		this.seriesInfoFragment = new SeriesInfoFragment(this.show);
		this.seriesInfoFragment.setListener(activity);
		this.fragments.add(this.seriesInfoFragment);
		this.seriesRatingsFragment = new SeriesRatingsFragment(this.show);
    this.fragments.add(this.seriesRatingsFragment);
    this.seriesCommentsFragment = new SeriesCommentsFragment(this.show);
    this.fragments.add(this.seriesCommentsFragment);
		
		mPageWidth = pageWidth;
	}
	
	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public BaseFragmentNew getItem(int i) {
		return this.fragments.get(i);
	}

	@Override
	public int getItemPosition(Object object) {
		// A fragment removed from the list reports POSITION_NONE, so after notifyDataSetChanged
		// the pager destroys its page; fragments still listed report their current index.
		int index = this.fragments.indexOf(object);
		return index == -1 ? POSITION_NONE : index;
	}
	
	@Override
	public float getPageWidth(int position) {
		return mPageWidth;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
	  CharSequence title;
	  
		// Titles are tied to positions, not to fragments, so after a removal the names stay on
		// positions 0 to 2 whatever fragment now sits there.
		switch(position) {
		case 0:
			title = mApp.getString(R.string.series);
			break;
		case 1:
			title = mApp.getString(R.string.rating);
			break;
		case 2:
			title = mApp.getString(R.string.comments);
			break;
		default:
			// Positions beyond 2 fall back to PagerAdapter's default title, which is null.
			title = super.getPageTitle(position);
			break;
		}
		
		return title;
	}
	
	public void moveToSeasons(final ViewPager viewpager) {
		int finalItem = 0;
		// The scan keeps the last matching index and stays at 0 when nothing matches, so the pager
		// then goes to the first page.
		for(int i=0; i<fragments.size(); i++) {
			if(fragments.get(i) instanceof SeriesEpisodesFragment) {
				finalItem = i;
			}
		}
		
		final int finalItemFinal = finalItem;
		// The page change runs 200 ms later through the pager's message queue, and passing true
		// animates the scroll.
		viewpager.postDelayed(new Runnable() {
			@Override
			public void run() {
				viewpager.setCurrentItem(finalItemFinal, true);	
			}	
		}, 200);
		
	}
	
	public void moveToRatings(final ViewPager viewpager) {
    int finalItem = 0;
    for(int i=0; i<fragments.size(); i++) {
      if(fragments.get(i) instanceof SeriesRatingsFragment) {
        finalItem = i;
      }
    }
    
    final int finalItemFinal = finalItem;
    viewpager.postDelayed(new Runnable() {
      @Override
      public void run() {
        viewpager.setCurrentItem(finalItemFinal, true); 
      } 
    }, 200);
    
  }
	
	public void removeLastFragment() {
		// Drops the page at the highest position, so the list must not be empty.
		fragments.remove(getCount()-1);
		
		notifyDataSetChanged();
	}
	
	public void moveToComments(final ViewPager viewPager) {
    int finalItem = 0;
    for(int i=0; i<fragments.size(); i++) {
      if(fragments.get(i) instanceof SeriesCommentsFragment) {
        finalItem = i;
      }
    }
    
    final int finalItemFinal = finalItem;
    viewPager.postDelayed(new Runnable() {
      @Override
      public void run() {
        viewPager.setCurrentItem(finalItemFinal, true); 
      } 
    }, 200);
    
  }

  public ToWatchFragment getNextFragment() {
    // Callers check hasNextEpisode first: with no ToWatchFragment the index stays -1 and the list
    // lookup throws.
    int finalItem = -1;
    for(int i=0; i<fragments.size(); i++) {
      if(fragments.get(i) instanceof ToWatchFragment) {
        finalItem = i;
      }
    }
    
    return (ToWatchFragment) getItem(finalItem);
  }
  
  public boolean hasNextEpisode() {
    return getNextToWatchPos() != -1;
  }
  
  public int getNextToWatchPos() {
    int finalItem = -1;
    for(int i=0; i<fragments.size(); i++) {
      if(fragments.get(i) instanceof ToWatchFragment) {
        finalItem = i;
      }
    }
    
    return finalItem;
  }

  public void removeFragment(int pos) {

    // Later fragments shift down one position, and getItemPosition reports their new indexes on
    // the notify that follows.
    this.fragments.remove(pos);
    
    notifyDataSetChanged();
  }

  public SeriesInfoFragment getMainFragment() {
    return this.seriesInfoFragment;
  }
  
  public void setPageWidth(float pWidth) {
    // Only stores the value and notifies nothing, so the pager sees it the next time it calls
    // getPageWidth.
    this.mPageWidth = pWidth;
  }
}
