/*
 * Backs a day-by-day pager in which each position stands for a date offset from now by its
 * distance from mToday. getItem and getPageTitle both get that date through getCalendarForDay, so
 * a page's fragment and its short weekday title share one cached Calendar.
 */
package com.lannefen.ui.pageradapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lannefen.ui.fragments.CalendarDayFragment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class CalendarPagerAdapter extends FragmentStatePagerAdapter {

	final private int mDays;
	final private int mToday;
	
	/**
	 * Held per instance, so a position keeps the Calendar first computed for it from this
	 * adapter's mToday.
	 */
	private HashMap<Integer, Calendar> mHashmap = new HashMap<Integer, Calendar>();
	
	public CalendarPagerAdapter(FragmentActivity activity,  int days, int today) {
		super(activity.getSupportFragmentManager());
		
		mDays = days;
		mToday  = today;
	}

	@Override
	public Fragment getItem(int position) {
		Calendar calendar = getCalendarForDay(position);
		return new CalendarDayFragment(calendar);
	}


	private Calendar getCalendarForDay(int position) {
		if(!mHashmap.containsKey(position) | 
				mHashmap.get(position) == null) {
			// Together with the next line this gives position minus mToday: with mToday 7 and
			// position 5 it yields -2, two days before now.
			int dayDiff = mToday - position;
			dayDiff = dayDiff * -1;
			// The date starts from the moment a position is first asked for, and the cache keeps
			// it fixed after that.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_YEAR, dayDiff);
			mHashmap.put(position, cal);
		}
		
		return mHashmap.get(position);
	}

	@Override
	public int getCount() {
		return mDays;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Calendar calendar = getCalendarForDay(position);
		
		return generateDayTitle(calendar);
	}
	
	private String generateDayTitle(Calendar cal) {
		return ""+cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
	}
}
