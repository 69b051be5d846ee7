/*
 * Common base for the app's activities. It sets the subclass's layout, caches the App and its
 * DBAdapter, reports screen views to Google Analytics, and brackets the activity's lifetime with
 * Logger calls. Subclasses supply only getLayoutRes and must call super.onCreate before touching
 * any views.
 */
package com.lannefen.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.lannefen.App;
import com.lannefen.DBAdapter;
import com.lannefen.Logger;
import com.lannefen.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Map;

public abstract class BaseActivity extends FragmentActivity {
	public static final String EPISODE_ID = "episodeId";
	public static final String SERIES_ID = "seriesId";

	protected App mApp;
	protected DBAdapter mDBAdapter;
	/**
	 * Value returned by Logger.onCreate and handed back to Logger.onDestroy.
	 */
	protected long mUnix;

	/**
	 * Created along with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	protected Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mUnix = Logger.onCreate(this);

		setContentView(getLayoutRes());
		initBasics();

		if(getActionBar() !=  null) {
			getActionBar().setIcon(R.drawable.ic_ab);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshed on every resume, so mApp and mDBAdapter follow App.getInstance's current
		// values.
		initBasics();
	}
	
    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this); 
        
        // Sends an app-view hit named by the activity's local class name.
        MapBuilder set = MapBuilder.createAppView().set("&cd", getLocalClassName());        
        Map<String, String> build = set.build();
        
        EasyTracker.getInstance(this).send(build);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this); 
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
		Logger.onDestroy(this, mUnix);
    }
    
    private void initBasics() {
        mApp = App.getInstance(this);
        mDBAdapter = mApp.getDBAdapter();
    }
	
	protected abstract int getLayoutRes();
}
