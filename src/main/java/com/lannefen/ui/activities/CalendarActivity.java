/*
 * Shows a swipeable day-by-day calendar: a ViewPager backed by CalendarPagerAdapter, with a
 * SlidingTabLayout strip that uses white indicators and transparent dividers (color 0).
 * NewBaseActivity.onCreate calls initLayout, and initData and onLoadDone have no work.
 */
package com.lannefen.ui.activities;

import android.graphics.Color;
import android.support.v4.view.ViewPager;

import com.lannefen.R;
import com.lannefen.ui.pageradapters.CalendarPagerAdapter;
import com.lannefen.ui.views.slidingtablayout.SlidingTabLayout;

public class CalendarActivity extends NewBaseActivity {
	private ViewPager mViewPager;
	private SlidingTabLayout mIndicator;
	
	private CalendarPagerAdapter mAdapter;
	
	@Override
	protected int getLayoutID() { return R.layout.activity_calendar; }
	
	@Override
	protected void initLayout() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mIndicator = (SlidingTabLayout) findViewById(R.id.indicator);
		
		mIndicator.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			public int getIndicatorColor(int position) {
				return Color.WHITE;
			}
			
			public int getDividerColor(int position) {
				return 0;
			}
		});
		
		mIndicator.setCustomTabView(R.layout.new_tab, R.id.textView);
		
		// The pager has 400 pages with index 200 as today, leaving 200 pages before it and 199
		// after.
		final int days = 400;
		final int today = days/2;
		
		mAdapter = new CalendarPagerAdapter(this, days, today);

		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
		
		// The jump to today is delayed 200 ms after the pager and strip are wired. mHandler
		// already exists because the base class creates it before calling initLayout.
		mHandler.postDelayed(new Runnable() { public void run() { mViewPager.setCurrentItem(today); } }, 200);
	}
	
	
	@Override
	protected void initData() {}
	
	@Override
	protected void onLoadDone() {
		
	}
}
