/*
 * Shows a centered popup card with a series' details and a follow or unfollow button. The
 * constructor inflates the layout and fills it through getCardContent. getCardContent also checks
 * the database to decide whether the show counts as followed. A click unfollows through App,
 * re-adds a stored but hidden show through App, or starts a background thread. That thread fetches
 * the full series, sends it to the server's watchlist and stores it in the database. The popup
 * refreshes the main activity and closes right away; when the worker finishes storing, it posts
 * another refresh on the UI thread.
 */
package com.lannefen.ui.dialogs;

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
import com.lannefen.api.methods.GetSeries;
import com.lannefen.api.methods.user.AddToWatchlist;
import com.lannefen.objects.Series;
import com.lannefen.ui.views.AutoScaleTextView;

public class SeriesPopup extends PopupWindow implements View.OnClickListener{
	private View view;
	private App mApp;
	private TextView mAddSeries;
	private DBAdapter mDB;
	/**
	 * Created on the first add that needs a server fetch, and started only while still in the NEW
	 * state.
	 */
	private Thread mThread;
	private Series mSeries;
	private View mBack;
	private View parent;
	private boolean mCallingServer;
	/**
	 * Set by getCardContent and used by onClick to choose between unfollow and follow.
	 */
	private boolean mShowAdded;
	private final FragmentActivity context;
	/**
	 * Tied to the looper of the thread that builds the popup, so the worker uses it to run the
	 * refresh on that thread.
	 */
	private final Handler mHandler = new Handler();
	private int mDirection;
	private GetSeries mGetSeriesAPI;
	
	public SeriesPopup(FragmentActivity c, Series series, View parent)
	{
		super(new View(c));
	  		this.context = c;
	  		view = LayoutInflater.from(c).inflate(R.layout.popup_series, null);
	  		setContentView(view);
		  	mApp = App.getInstance(c);
		  	mDB = mApp.getDBAdapter();
		  	mSeries = series;
		  	this.parent = parent;
		  	setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		  	setOutsideTouchable(true);
		  	setFocusable(true);
		  	// An outside touch or the back key only dismisses a PopupWindow when a background is
		  	// set; an empty BitmapDrawable provides one without drawing anything.
		  	this.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		  	// Built once per popup and reused by the worker thread.
		  	mGetSeriesAPI = new GetSeries(mApp, mSeries);
		  	getCardContent();
	}
	
	public void show()
	{  		
		// Centered in the window that holds parent, with no offset.
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	public void getCardContent(){
		final AutoScaleTextView sName = (AutoScaleTextView)view.findViewById(R.id.seriesName);
		sName.setText(mSeries.getTitle());
		ImageView banner = (ImageView)view.findViewById(R.id.poster);
		String seriesBanner = mSeries.getPosterURL(true);
		
		// The poster is hidden when the URL is empty or contains the text "null", for example a
		// URL built from a missing path.
		if(!App.isEmpty(seriesBanner) && !seriesBanner.contains("null")){
			
			mApp.setUrlDrawable(banner, seriesBanner, context.getSupportFragmentManager());
		} else banner.setVisibility(View.GONE);
		
		((TextView)view.findViewById(R.id.network)).setText(mSeries.getNetwork());
		((TextView)view.findViewById(R.id.minutes)).setText(mSeries.getRuntime());
		((TextView)view.findViewById(R.id.summary)).setText(mSeries.getSummary());
		((TextView)view.findViewById(R.id.rating)).setText(mSeries.getRating());
		((TextView)view.findViewById(R.id.votes)).setText(mSeries.getRatingCountFormatted()
				+ " " + mApp.getString(R.string.votes));
		String time = mSeries.getAirTime();
		// The air time must end in a two-character suffix, e.g. "8:00PM" splits into "8:00" and
		// "PM". A string shorter than two characters is shown as is, with no suffix.
		String ampm = "";
		if (time != null && time.length() >= 2) {
			ampm = time.substring(time.length() - 2);
			time = time.substring(0, (time.length() - 2));
		}
		((TextView)view.findViewById(R.id.airtime)).setText(time);
		((TextView)view.findViewById(R.id.ampm)).setText(ampm);
		((TextView)view.findViewById(R.id.firstAirDate)).setText(mSeries.getFirstEpisodeAirdate(mApp));
		mAddSeries = (TextView)view.findViewById(R.id.add_series);
		mBack = view.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		
		// A show counts as followed only if it is both stored and visible. A stored but hidden
		// show gets the follow button.
		if(mDB.isTVShowInDB(mSeries.getSeriesId()) && 
				mDB.isTVShowVisible(mSeries.getSeriesId())){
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
		
		// Padding is set after setBackgroundResource because changing the background can replace
		// the view's padding with the drawable's.
		int p = mApp.getResources().getDimensionPixelSize(R.dimen.small_unit);
		mAddSeries.setPadding(p, p, p, p);
		mAddSeries.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			dismiss();
			break;
		case R.id.add_series:
			if(mShowAdded){
				// Unfollowing while an add is still running interrupts that thread first.
				if(mThread != null && mThread.isAlive()){
					mThread.interrupt();
				}
				if(mDB.isTVShowInDB(mSeries.getSeriesId())){
					mApp.removeFromWatchlist(mSeries, null);
					refreshApp(true);
				}
				
				break;
			}
			// A show already stored but hidden is made visible again through App, with no server
			// fetch.
			if(mDB.isTVShowInDB(mSeries.getSeriesId())){
				mApp.addToWatchlist(mSeries, null);
				refreshApp(true);
				break;
			}
			if(mThread == null)
				mThread = new Thread(getThreadRunnable());
				
			// Starting only a NEW thread keeps a second tap from calling start on a thread that
			// has already run.
			if(mThread.getState() == Thread.State.NEW)
				mThread.start();
			// The popup closes at once; the worker keeps running and refreshes again when storing
			// completes.
			refreshApp(true);
			break;
		}
	}

	private void refreshApp(boolean dismiss) {
		App.refreshMainActivity();
		// The worker passes false, because by then the popup has already been dismissed.
		if (dismiss) dismiss();
	}
	private Runnable getThreadRunnable() {
		
		return new Runnable(){

			@Override
			public void run() {
				mCallingServer = true;
				
				// Blocks this worker thread until the full series is fetched.
				mGetSeriesAPI.call();
				
				mCallingServer = false;
				
				// The freshly fetched series, not mSeries, is what gets sent to the server and
				// stored.
				Series showToAdd = mGetSeriesAPI.getSeries();
					
				final AddToWatchlist addAPI = new AddToWatchlist(mApp, showToAdd);
		        addAPI.call();
		        // 1 when the server accepted the show, 0 otherwise
		        int addedToServer = 0;
		        if (addAPI.isSuccessful()) addedToServer = 1;
		        
				final DBAdapter db = mApp.getDBAdapter();
		        // addSeries reports progress through this callback. Only values of 100 or more
		        // post a refresh, so a call at 50 is ignored and a call at 100 refreshes.
		        db.addSeries(showToAdd, new Series.OnProgress() {
					
					@Override
					public void onProgress(int progress) {
						if(progress >= 100)
							mHandler.post(new Runnable(){
								@Override
								public void run() {
									refreshApp(false);
								}
							});
					}
				}, 0, addedToServer);    
			}
			
 		};
	}
	

}
