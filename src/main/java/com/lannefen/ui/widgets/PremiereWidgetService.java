/*
 * Supplies the rows of a collection app widget that lists upcoming season premieres from the local
 * database. The service builds a factory for each bind request. The factory loads the premiere
 * list in onCreate and reloads it in onDataSetChanged. For each position it builds one RemoteViews
 * with the series name, a season premiere subtitle and a fill-in intent carrying that position.
 */
package com.lannefen.ui.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.lannefen.App;
import com.lannefen.DBAdapter;
import com.lannefen.R;
import com.lannefen.objects.Episode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class PremiereWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
		// The application context keeps the factory from holding the service itself.
		return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
	}

	/* Class StackRemoteViewsFactory is an adapter which provides row items for the
	 upcoming season premieres stored in the local database. */
	class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
		private List< Episode > mWidgetItems = new ArrayList < Episode > ();
		private int mAppWidgetId;
		private final App mApp;
		private final DBAdapter mDBAdapter;
		private Context mContext;
		private ImageLoader imageLoader;
		
		public StackRemoteViewsFactory(Context context, Intent intent) {
			mContext = context;
			mAppWidgetId = intent.getIntExtra 
			(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			
			mApp = App.getInstance(context);
			mDBAdapter = mApp.getDBAdapter();
		}
		
		/*
		 * Loads the upcoming premieres and initializes the image loader with its default configuration
		 * @see android.widget.RemoteViewsService.RemoteViewsFactory#onCreate()
		 */
		@Override
		public void onCreate() {
			// Loaded once here; later updates come only through onDataSetChanged.
			mWidgetItems = mDBAdapter.getUpcomingPremieres();
			imageLoader = ImageLoader.getInstance(); 
			ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(mContext);
			imageLoader.init(config);
		}
		
		@Override
		public void onDestroy() {
			// Emptying the list makes getCount return 0 if the host asks again.
			mWidgetItems.clear();
		}
		
		@Override
		public int getCount() {
			return mWidgetItems.size();
		}
		
		/* Takes the episode at a particular position and shows its series name
		 and premiering season in the widget item */
		@Override
		public RemoteViews getViewAt(int position) {
			Episode episode = mWidgetItems.get(position);
			RemoteViews rv = new RemoteViews(mContext.getPackageName(), 
			R.layout.widget_item_premiere);
			rv.setTextViewText(R.id.title, episode.getSeriesName(mContext));
			
			// Query DB here for the series of the episode
			mDBAdapter.getSeries(episode.getSeriesId()).getFanartURL(true);
			String subTitleC = "";
			// Integer.parseInt drops leading zeros, so a season id of "03" shows as 3 between the
			// season and premiere strings.
			subTitleC+= getString(R.string.season) + " " + Integer.parseInt(episode.getSeasonID()) + " " 
				+ getString(R.string.premiere);
			rv.setTextViewText(R.id.subtitle, subTitleC);
			
			Bundle extras = new Bundle();
			// setOnClickFillInIntent is merged into the collection's pending-intent template, so a
			// tap on a row delivers its position under this extra key.
			extras.putInt("com.example.android.stackwidget.EXTRA_ITEM", position);
			Intent fillInIntent = new Intent();
			fillInIntent.putExtras(extras);
			rv.setOnClickFillInIntent(R.id.premiere, fillInIntent);
			
			try { 
				Thread.sleep(200); 
			} catch (InterruptedException e) { 
				e.printStackTrace();
			}
			return rv;
		}
		
		@Override
		public RemoteViews getLoadingView() {
			// Returning null makes the host use its default loading view.
			return null;
		}
		
		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
		@Override
		public long getItemId(int position) {
			// Ids are positions, so reported stable ids hold only while the list order stays the
			// same.
			return position;
		}
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		@Override
		public void onDataSetChanged() {
			// The host calls this on a binder thread after a data-changed notification, so a
			// synchronous database query is allowed here.
			mWidgetItems = mDBAdapter.getUpcomingPremieres();
		}
	}
}
