package com.lannefen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannefen.managers.EpisodeBuilder;
import com.lannefen.managers.SeriesManager;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;
import com.lannefen.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DBAdapter {

	private static final long EPOCH_1980_MILLIS = 315532800000L;

	private static final String DATABASE_NAME = "database.sqlite";
	private static final String TABLE_SERIES = "series";
	public static final String TABLE_EPISODES= "episodes";
	private static final int DATABASE_VERSION = 3;
	public static final long ONE_YEAR=31536000000L;
	public static final long THREE_MONTHS=7776000000L;
	public static final long ONE_HOUR=1000*60*60;
	public static final long DAY= ONE_HOUR*24;
	public static final long ONE_MINUTE=1000*60;

	private final Context mContext;

	private HashMap<Series,Series.OnProgress> mListeners;
	private DatabaseHelper mDBHelper;
	private SQLiteDatabase mDB;

	public DBAdapter(Context ctx)  {
		mContext = ctx;
		mDBHelper = new DatabaseHelper(mContext);
		mListeners= new HashMap<Series,Series.OnProgress>();
	}


	public SQLiteDatabase getDBObject() {
		return mDB;
	}


	public ArrayList<Episode> getUpcomingEpisodes(){
		ArrayList<Episode> retVal= new ArrayList<Episode>();

		try {
			open();
			try {
				long unixStart = Utils.getTodaysTimestamp();					
				long upcomingDays = Pref.getDaysFromUpcoming() * 24L * 60L * 60L * 1000L;

				long unixEnd = unixStart + upcomingDays;

				String sqlSelection= "airdate_long"+" >= "+unixStart+
						" AND "+"airdate_long"+" <= "+unixEnd;

				sqlSelection = checkIgnoreSpecialSeason(sqlSelection);		

				String[] columns= {"showid","id", "airdate_long"};

				Cursor c= mDB.query(TABLE_EPISODES, columns, sqlSelection  ,null, null, null, "airdate_long"+" ASC");

				while(c.moveToNext()){
					try {
						Episode ep= EpisodeBuilder.buildEpisode(c);					
						if( isTVShowVisible(ep.getSeriesId())){
							retVal.add(ep);
						}

					} catch (Exception e) {
						Logger.l(e);
					}
				}
				c.close();

			} catch (Exception e) {
				Logger.l(e);
			}

		} catch (Exception e) {
			Logger.l(e);
		}


		return retVal;
	}
	
	public ArrayList<Episode> getUpcomingPremieres() {
		ArrayList<Episode> retVal= new ArrayList<Episode>();

		try {
			open();

			try {
				long unixStart = Utils.getTodaysTimestamp();
				String sqlSelection= "airdate_long"+" >= "+unixStart+" AND "+"episode_id_int"+" = 1";
				sqlSelection = checkIgnoreSpecialSeason(sqlSelection);
				Cursor c= mDB.query(TABLE_EPISODES, null, sqlSelection  ,null, null, null, "airdate_long"+" ASC");

				while(c.moveToNext()){
					try {
						Episode ep= new Episode(c);					
						if( isTVShowVisible(ep.getSeriesId())){
							retVal.add(ep);
						}

					} catch (Exception e) {
						Logger.l(e);
					}
				}
				c.close();

			} catch (Exception e) {
				Logger.l(e);
			}

		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}
		
	public Cursor getUpcomingEpisodesCursor(){
		Cursor cursor=null;
		try {
			open();
			try {
				long unixStart = Utils.getTodaysTimestamp();					
				long upcomingDays =  Pref.getDaysFromUpcoming() * 24L * 60L * 60L * 1000L;
				long unixEnd = unixStart + upcomingDays;

				String sqlSelection= "airdate_long"+" >= "+unixStart+
						" AND "+"airdate_long"+" <= "+unixEnd;
				sqlSelection = checkIgnoreSpecialSeason(sqlSelection);

				cursor= mDB.rawQuery("SELECT *, "+"id"+" AS _id FROM " + TABLE_EPISODES+" WHERE "+ sqlSelection  +" ORDER BY "+"airdate_long"+" ASC",null);
			
			} catch (Exception e) {
				Logger.l(e);
			}

		} catch (Exception e) {
			Logger.l(e);
		}
		return cursor;
	}

	public ArrayList<Episode> getRecentEpisodes(){				
		ArrayList<Episode> retVal= new ArrayList<Episode>();

		try {
			open();
			try {
				long todaysTimestamp = Utils.getTodaysTimestamp();
				long unixStart =todaysTimestamp-ONE_YEAR;				
				long unixEnd = todaysTimestamp;					

				String sqlSelection= "airdate_long"+" >= "+unixStart+
						" AND "+"airdate_long"+" <= "+unixEnd;
				sqlSelection = checkIgnoreSpecialSeason(sqlSelection);

				String[] columns= {"showid","id", "airdate_long"};

				Cursor c= mDB.query(TABLE_EPISODES, columns, sqlSelection  ,null, null, null, "airdate_long"+" ASC");

				while(c.moveToNext()){
					try {
						Episode ep= EpisodeBuilder.buildEpisode(c);					
						if( isTVShowVisible(ep.getSeriesId())){
							retVal.add(ep);
						}

					} catch (Exception e) {
						Logger.l(e);
					}
				}
				c.close();

			} catch (Exception e) {
				Logger.l(e);
			}

		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}
	
	public Cursor getRecentEpisodesCursor(){
		Cursor retVal=null;
		
		try {
			open();
			try {
				long todaysTimestamp = Utils.getTodaysTimestamp();
				long unixStart =todaysTimestamp-ONE_YEAR;				
				long unixEnd = todaysTimestamp;					

				String sqlSelection= "airdate_long"+" >= "+unixStart+
						" AND "+"airdate_long"+" <= "+unixEnd;
				sqlSelection = checkIgnoreSpecialSeason(sqlSelection);
				retVal= mDB.rawQuery("SELECT *, "+"id"+" AS _id FROM " + TABLE_EPISODES+" WHERE "+ sqlSelection  +" ORDER BY "+"airdate_long"+" DESC",null);
				
		
			} catch (Exception e) {
				Logger.l(e);
			}

		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}

	private String handleEpisodeSkipForQuery(String sqlSelection) {
		// don't show episodes that should be marked as skipped
		long todaysTimestamp = Utils.getTodaysTimestamp();
		
		int skipDelayInDays;
		
		try{
			Pref.getPrefInt("ask_if_seen_delay");
		}catch( ClassCastException e){
			// stored with the wrong type: reset to the default delay
			Pref.reset("ask_if_seen_delay");
			Pref.setPrefInt("ask_if_seen_delay", 7);
		}finally{
			skipDelayInDays = Pref.getPrefInt("ask_if_seen_delay");
		}
			
		
		long skipCondition = todaysTimestamp - (DAY*skipDelayInDays);

		return sqlSelection+" AND (skipped = 0 OR skipped < "+skipCondition+")";
	}

	private String checkSpecificSeries(int seriesId,String sqlSelection) {
		if( seriesId != -1){
			sqlSelection+=" AND showid = "+seriesId;
		}
		return sqlSelection;
	}

	private String checkIgnoreSpecialSeason(String sqlSelection) {
		if( Pref.getPrefBoolean("ignore_specials")){
			sqlSelection+=" AND season_id != '00'";
		}
		return sqlSelection;
	}

	public synchronized boolean addSeries(Series series,Series.OnProgress onProgressListener,int type,int sync){
		this.mListeners.put(series, onProgressListener);
		boolean rv = addSeries(series, type,sync);
		return rv;
	}

	public synchronized boolean addSeries(Series series,int type,int sync){
		Logger.l("adding "+series.getTitle());

		boolean retVal= false;
		if( !isTVShowInDB(series.getSeriesId())){
			try {
				open();
				try {
					// add into series table
					ContentValues initialValues= series.getContentValues(type,sync);
					long id= mDB.insert(TABLE_SERIES, null,initialValues);
					
					Pref.setPrefLong(String.valueOf(series.getSeriesId()), System.currentTimeMillis());
					
					Logger.l("Insert Series : "+id);

					// add Episodes
					// --------------------------------------------------------------
					ArrayList<Episode> episodes=series.getEpisodes();

					for(int i=0; i < episodes.size() ; i++){
						Series.OnProgress onProgressListener = mListeners.get(series);
						int progress= (i*100/episodes.size());

						if( onProgressListener != null ){
							onProgressListener.onProgress(progress);

							if( i == episodes.size()-1){
								onProgressListener.onProgress(100);
							}
						}

						Episode episode=episodes.get(i);
						try {
							// try updating up to twice, insert if no row was updated
							int c;
							int updated=0;
							for (c = 0; c < 2; c++) {
								if( updated == 1 ){
									break;
								}
								updated= mDB.update(TABLE_EPISODES,
										episode.getContentValues(false),
										"id"+"=?", new String[]{""+episode.getEpisodeDbId()});
							}

							if (updated != 1 && 2 == c) {
								try{								
									mDB.insert(TABLE_EPISODES,
											null,
											episode.getContentValues(true));
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							Logger.l(e);
						}
					}

					retVal= true;

				} catch (Exception e) {
					Logger.l(e);
				}
			} catch (Exception e) {
				Logger.l(e);
			}			
		}

		if( retVal){
			Logger.l("adding "+series.getTitle()+" done");
		}

		return retVal;
	}

	public synchronized void updateEpisode(Episode episode){
		try {
			open();
			try {
				mDB.update(TABLE_EPISODES,
						episode.getContentValues(true),
						"id"+"=?", new String[]{episode.getEpisodeDbIdStr()});
			} catch (Exception e) {
				Logger.l(e);
			}
			close();
		} catch (Exception e) {
			Logger.l(e);
		}		
	}

	public synchronized void updateSeries(Series series){
		try {
			open();
			try {
				ContentValues initialValues=new ContentValues();

				mDB.update(TABLE_SERIES,
						series.getContentValues(1,1),
						"showid"+"=?", new String[]{""+series.getSeriesId()});

				Pref.setPrefLong(String.valueOf(series.getSeriesId()), System.currentTimeMillis());
				
				addEpisodes(series);
				

				Pref.setPrefBoolean(Pref.getRefreshPrefName(series.getSeriesId()), true);
				SeriesManager.setRefreshSeries(series.getSeriesId());

			} catch (Exception e) {
				Logger.l(e);
			}
			close();
		} catch (Exception e) {
			Logger.l(e);
		}		
	}

	public synchronized void updateSeriesRating(Series series){
		try {
			open();
			try {
				ContentValues initialValues=new ContentValues();

				mDB.update(TABLE_SERIES,
						series.getUpdatingContentValues(),
						"showid"+"=?", new String[]{""+series.getSeriesId()});


				// add Episodes
				// --------------------------------------------------------------
				addEpisodes(series);
				
				Pref.setPrefBoolean(Pref.getRefreshPrefName(series.getSeriesId()), true);
				SeriesManager.setRefreshSeries(series.getSeriesId());

			} catch (Exception e) {
				Logger.l(e);
			}
			close();
		} catch (Exception e) {
			Logger.l(e);
		}		
	}

	private void addEpisodes(Series series) {
		ArrayList<Episode> episodes=series.getEpisodes();

		for(int i=0; i < episodes.size() ; i++){

			Episode episode=episodes.get(i);
			int c;
			int updated=0;
			for (c = 0; c < 2; c++) {
				if( updated == 1 ){
					break;
				}
				updated= mDB.update(TABLE_EPISODES,
						episode.getContentValues(false),
						"id"+"=?", new String[]{""+episode.getEpisodeDbId()});
			}

			if (updated != 1 && 2 == c) {
				try{
					mDB.insert(TABLE_EPISODES,
							null,
							episode.getContentValues(true));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	public synchronized boolean setTVShowVisibility(boolean b,int id,boolean sync){
		boolean retVal=false;
		try {
			open();
			try {

				ContentValues initialValues= new ContentValues();

				initialValues.put("toshow", b?1:0);
				initialValues.put("sync", sync?1:0);


				long updatedRows= mDB.update(TABLE_SERIES, initialValues, "showid"+"=?", new String[]{""+id});

				retVal= true;

			} catch (Exception e) {
				Logger.l(e);
			}
			close();
		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}

	public synchronized Episode checkIn(Episode episode){
		Episode retVal=null;

		try {
			open();
			try {

				ContentValues initialValues= new ContentValues();

				initialValues.put("facebookCheckin", 1);
				initialValues.put("watched", 1);


				long updatedRows= mDB.update(TABLE_EPISODES, initialValues, "id"+"=?", new String[]{""+episode.getEpisodeDbId()});

				retVal= getEpisode(episode.getEpisodeDbId());


			} catch (Exception e) {
				Logger.l(e);
			}
			close();
		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}

	public void watchEpisodes(ArrayList<Episode> episodes, boolean b) {

		for (Episode e : episodes) {
			watch(e, b);
		}
	}

	public Episode watch(Episode episode,boolean b){		
		return watch(episode.getEpisodeDbId(), b);
	}

	public Episode watch(int episodeId,boolean b){
		Episode retVal=null;
		try {
			open();
			try {

				ContentValues initialValues= new ContentValues();

				initialValues.put("watched", b?1:0);

				long updatedRows= mDB.update(TABLE_EPISODES, initialValues, "id"+"=?", new String[]{episodeId+""});
				
				retVal= getEpisode(episodeId);

			} catch (Exception e) {
				Logger.l(e);
			}
			close();
		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}
	public void watchEpisodeNumber(int showId,String seasonId,int episodeId,boolean b){
		try {
			open();
			try {

				ContentValues initialValues= new ContentValues();

				initialValues.put("watched", b?1:0);

				long updatedRows= mDB.update(TABLE_EPISODES, initialValues, "season_id"+"=? AND "+"showid"+"=? AND "+"episode_id_int"+"=?", new String[]{seasonId,""+showId,""+episodeId});

			} catch (Exception e) {
				Logger.l(e);
			}
			close();
		} catch (Exception e) {
			Logger.l(e);
		}
	}

	public Episode skipEpisode(int episodeId){
		Episode retVal=null;
		try {
			open();
			try {

				ContentValues initialValues= new ContentValues();

				initialValues.put("skipped", System.currentTimeMillis());

				long updatedRows= mDB.update(TABLE_EPISODES, initialValues, "id"+"=?", new String[]{episodeId+""});
				
				retVal= getEpisode(episodeId);

			} catch (Exception e) {
				Logger.l(e);
			}
			close();
		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}

	public synchronized void watchSeason(int showid, String seasonid,
			boolean b) {
		try {
			open();

			try {

				ContentValues initialValues= new ContentValues();

				initialValues.put("watched", b?1:0);

				mDB.execSQL("UPDATE "+TABLE_EPISODES+" SET "+"watched"+"="+ (b?1:0) +" WHERE "+"showid"+"="+showid + " AND "+"season_id"+"='"+seasonid+"'");


			} catch (Exception e) {
				Logger.l(e);
			}
			close();
		} catch (Exception e) {
			Logger.l(e);
		}
	}

	public synchronized void watchSeries(int showid, boolean b) {
		try {
			open();

			try {
				ContentValues initialValues= new ContentValues();
				initialValues.put("watched", b?1:0);

				mDB.execSQL("UPDATE "+TABLE_EPISODES+" SET "+"watched"+"="+ (b?1:0) +" WHERE "+"showid"+"="+showid);
			} catch (Exception e) {
				Logger.l(e);
			}
			close();
		} catch (Exception e) {
			Logger.l(e);
		}
	}

	public boolean isTVShowVisible(int s) {
		boolean retVal=false;		

		try {
			open();
			try {

				String [] columns= new String [] {"showid","toshow"};
				Cursor c= mDB.query(TABLE_SERIES, columns , "showid"+"="+s,  null, null, null, null);

				if (c.getCount() == 0){
					retVal= false;
				} else {

					c.moveToFirst();
					int yes= c.getInt(c.getColumnIndex("toshow"));
					if( yes == 1){	
						retVal= true;
					}
				}

				c.close();

			} catch (Exception e) {
				Logger.l(e);
			}
		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}

	public boolean isTVShowInDB(int seriesId){
		boolean retVal= false;
		try {
			open();
			try {
				Cursor c= mDB.query(TABLE_SERIES, new String[]{"showid"} , "showid"+"="+seriesId,  null, null, null, null);

				if( c.getCount() > 0){
					retVal= true;
				} else {
					retVal= false;
				}

				c.close();

			} catch (Exception e) {
				Logger.l(e);
			}
		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}

	public ArrayList<Series> getAllTVShows(){
		ArrayList<Series> retVal= new ArrayList<Series>();

		try {
			open();

			try {


				Cursor c=  mDB.query(TABLE_SERIES, null , null,  null, null, null, "showname_sort"+" ASC");
				while (c.moveToNext()){
					try {
						Series show= new Series(c);
						retVal.add(show);
					} catch (Exception e) {
						Logger.l(e);
					}
				}						

				c.close();

			} catch (Exception e) {
				Logger.l(e);
			}

		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}

	public int getShowCount(){
		int count=0;
		try {
			open();

			try {
				Cursor c= mDB.query(TABLE_SERIES, new String[] {"toshow","showid"} , "toshow"+"=1", null, null, null, null);
				count= c.getCount();

				c.close();

			} catch (Exception e) {
				Logger.l(e);
			}

		} catch (Exception e) {
			Logger.l(e);
		}

		return count;
	}
	
	public int getEpisodeCount(){
		int count=0;
		try {
			open();

			try {
				Cursor c= mDB.query(TABLE_EPISODES, new String[] {"id"} , null, null, null, null, null);
				count= c.getCount();

				c.close();

			} catch (Exception e) {
				Logger.l(e);
			}

		} catch (Exception e) {
			Logger.l(e);
		}

		return count;
	}

	public int getUnwatchedAiredEpisodesCount(int seriesId) {
		int retVal=0;
		try {
			open();

			try {

				String sqlSelection= "airdate_long"+"<"+Utils.getTodaysTimestamp()+

						" AND "+"airdate_long"+">"+EPOCH_1980_MILLIS +

						" AND "+"watched"+" = 0";

				sqlSelection = checkSpecificSeries(seriesId, sqlSelection);
				sqlSelection = checkIgnoreSpecialSeason(sqlSelection);
				
				Cursor c= mDB.query(TABLE_EPISODES, 
						null, 
						sqlSelection  ,
						null, null, null,
						"airdate_long"+" ASC");	

				retVal= c.getCount();

				c.close();

			} catch (Exception e) {
				Logger.l(e);
			}

		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;

	}

	public ArrayList<Series> getVisibleTVShows(){
		ArrayList<Series> retVal= new ArrayList<Series>();

		try {
			open();

			try {

				Cursor c=  mDB.query(TABLE_SERIES, null , "toshow"+"=1",  null, null, null, "showname_sort"+" ASC");
				while (c.moveToNext()){
					try {
						Series show= new Series(c);
						retVal.add(show);
					} catch (Exception e) {
						Logger.l(e);
					}
				}						

				c.close();

			} catch (Exception e) {
				Logger.l(e);
			}

		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}

	public ArrayList<Series> searchShows(String searchQuery) {
		
		ArrayList<Series> retVal= new ArrayList<Series>();

		try {
			open();

			try {

				Cursor c=  mDB.query(TABLE_SERIES, null , "showname"+" LIKE ?",  new String[]{"%"+searchQuery+"%"}, null, null, "showname_sort"+" ASC");
				while (c.moveToNext()){
					try {
						Series show= new Series(c);
						retVal.add(show);
					} catch (Exception e) {
						Logger.l(e);
					}
				}						

				c.close();

			} catch (Exception e) {
				Logger.l(e);
			}

		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}

	public HashMap<Integer,Series> getShowsMap(){
		HashMap<Integer,Series> retVal= new HashMap<Integer,Series>();

		try{
			open();

			try {
				Cursor c=  mDB.query(TABLE_SERIES, null , null, null, null, null, null);
				while (c.moveToNext()){
					try {
						Series show= new Series(c);
						retVal.put(show.getSeriesId(), show);
					} catch (Exception e) {
						Logger.l(e);
					}
				}						

				c.close();
			} catch (Exception e) {
				Logger.l(e);
			}
		}catch(Exception e){
		}

		return retVal;
	}

	public Series getSeries(int seriesId) {
		Series retVal=null;
		try {			
			open();

			try {
				Cursor c=  mDB.query(TABLE_SERIES, null , "showid"+"="+seriesId, null, null, null, null);
				c.moveToFirst();
				try {
					retVal = new Series(c);
				} catch (Exception e) {
					Logger.l(e);
				}

				c.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;
	}
	
	public Episode getEpisode(int episodeDbId) {
		Episode retVal=null;
		try {			
			open();

			try {
				Cursor c=  mDB.query(TABLE_EPISODES, null , "id"+"="+episodeDbId, 
						null, null, null, null);
				c.moveToFirst();
				try {
					retVal = new Episode(c);
				} catch (Exception e) {
					Logger.l(e);
				}

				c.close();

			} catch (Exception e) {
				Logger.l(e);
			}
		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}
	
	public ArrayList<Episode> getAllEpisodes(final int seriesId,final boolean considerPrefs){
		ArrayList<Episode> retVal= new ArrayList<Episode>();

		try {
			open();
			try{
				String sqlSelection= "showid"+" = "+seriesId ;
				if( considerPrefs){
					sqlSelection = checkIgnoreSpecialSeason(sqlSelection);
				}
				
				Cursor c= mDB.query(TABLE_EPISODES, null,sqlSelection ,
						null, null, null,
						"season_id"+" ASC, "+"episode_id_int"+" ASC");	
				while(c.moveToNext()){
					try {
						Episode episode= new Episode(c);
						retVal.add(episode);
					} catch (Exception e) {
						Logger.l(e);
					}
				}
				c.close();

			} catch (Exception e) {
				Logger.l(e);
			}
		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}
	
	public ArrayList<Episode> getSeason(final int seriesId,final String season){
		ArrayList<Episode> retVal= new ArrayList<Episode>();

		try {
			open();
			try{
				String sqlSelection= "showid"+" = "+seriesId +" AND "+"season_id"+" = \""+season+"\"";

				Cursor c= mDB.query(TABLE_EPISODES, null,sqlSelection ,
						null, null, null,
						"season_id"+" ASC, "+"episode_id_int"+" ASC");	
				while(c.moveToNext()){
					try {
						Episode episode= new Episode(c);
						retVal.add(episode);
					} catch (Exception e) {
						Logger.l(e);
					}
				}
				c.close();

			} catch (Exception e) {
				Logger.l(e);
			}
		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}

	public ArrayList<Episode> getFutureEpisodes(int limit, boolean considerPrefs) {
		ArrayList<Episode> retVal= new ArrayList<Episode>();

		try {
			open();
			try{
				Calendar cal= Calendar.getInstance();				
				cal.setTimeInMillis(System.currentTimeMillis());
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);

				long now= cal.getTimeInMillis();

				String sqlSelection= "airdate_long"+" >= "+now;
				if( considerPrefs){
					long foresight = Pref.getDaysFromUpcoming() * 24L * 60L * 60L * 1000L;
					long maxLimit = now + foresight;
					sqlSelection+= " AND "+"airdate_long"  +" <= "+maxLimit;
					sqlSelection = checkIgnoreSpecialSeason(sqlSelection);
				}

				Cursor c= mDB.query(TABLE_EPISODES, null,sqlSelection ,
						null, null, null,
						"airdate_long"+""+(limit == -1 ? " ASC" : " ASC LIMIT "+limit)  );	
				while(c.moveToNext()){
					try {
						Episode ep= new Episode(c);
						retVal.add(ep);
					} catch (Exception e) {
						Logger.l(e);
					}
				}
				c.close();

			} catch (Exception e) {
				Logger.l(e);
			}
		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}
	
	public ArrayList<Episode> getRelevantEpisodes(int limit, boolean considerPrefs) {
		ArrayList<Episode> retVal= new ArrayList<Episode>();

		try {
			open();
			try{				
				// start 21 days back
				long diff=1814400000L;
				Calendar cal= Calendar.getInstance();				
				cal.setTimeInMillis(System.currentTimeMillis()-diff);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				long start= cal.getTimeInMillis();

				String sqlSelection= "airdate_long"+" >= "+ start ;
				// futures
				if( considerPrefs){
					long foresight = Pref.getDaysFromUpcoming() * 24L * 60L * 60L * 1000L;
					long maxLimit = System.currentTimeMillis()  + foresight;
					sqlSelection += " AND "+"airdate_long" +" <= "+maxLimit;
					sqlSelection = checkIgnoreSpecialSeason(sqlSelection);
				}

				Cursor c= mDB.query(TABLE_EPISODES, null,sqlSelection ,
						null, null, null,
						"airdate_long"+""+(limit == -1 ? " ASC" : " ASC LIMIT "+limit)  );	
				while(c.moveToNext()){
					try {
						Episode ep= new Episode(c);
						if( isTVShowVisible( ep.getSeriesId())){
							retVal.add(ep);
						}
					} catch (Exception e) {
						Logger.l(e);
					}
				}

				c.close();

			} catch (Exception e) {
				Logger.l(e);
			}
		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}
	
	public ArrayList<Episode> getUnwatchedEpisodes(int seriesId){
		ArrayList<Episode> retVal= new ArrayList<Episode>();
		try {
			open();
			try{								

				long todaysTime=System.currentTimeMillis();

				String sqlSelection= "airdate_long"+">"+EPOCH_1980_MILLIS +
						" AND "+"watched"+" = 0 ";

				sqlSelection= handleEpisodeSkipForQuery(sqlSelection);
				sqlSelection =checkIgnoreSpecialSeason(sqlSelection);
				sqlSelection = checkSpecificSeries(seriesId, sqlSelection);

				Cursor c= mDB.query(TABLE_EPISODES, 
						null, 
						sqlSelection  ,
						null,
						null, null,
						"airdate_long"+" ASC");	
				while(c.moveToNext()){
					retVal.add(new Episode(c));
				}
				c.close();

			} catch (Exception e) {
				Logger.l(e);

			}
		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}	

	public ArrayList<Episode> getUnwatchedAiredEpisodes(int seriesId){
		ArrayList<Episode> retVal= new ArrayList<Episode>();
		try {
			open();
			try{								
				String sqlSelection= "airdate_long"+"<"+Utils.getTodaysTimestamp()+

						" AND "+"airdate_long"+">"+EPOCH_1980_MILLIS +

						" AND "+"watched"+" = 0";

				sqlSelection= handleEpisodeSkipForQuery(sqlSelection);
				sqlSelection = checkSpecificSeries(seriesId, sqlSelection);
				sqlSelection = checkIgnoreSpecialSeason(sqlSelection);

				Cursor c= mDB.query(TABLE_EPISODES, 
						null, 
						sqlSelection  ,
						null, null, null,
						"season_id"+" ASC, "+"episode_id_int"+" ASC");	
				while(c.moveToNext()){
					try {
						Episode ep= new Episode(c);
						retVal.add(ep);

					} catch (Exception e) {
						Logger.l(e);

					}
				}
				c.close();

			} catch (Exception e) {
				Logger.l(e);

			}
		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}

	public ArrayList<Episode> getUnairedEpisodes(int seriesId) {
		ArrayList<Episode> retVal= new ArrayList<Episode>();
		try {
			open();

			try{								

				long todaysTime=System.currentTimeMillis();
				long skipCondition = System.currentTimeMillis() - (DAY*7);

				String sqlSelection= "airdate_long"+">"+todaysTime+
						" AND "+"watched"+" = 0"+
						" AND (skipped= 0 OR skipped < "+skipCondition+")";

				sqlSelection = checkIgnoreSpecialSeason(sqlSelection);
				sqlSelection = checkSpecificSeries(seriesId, sqlSelection);

				Cursor c= mDB.query(TABLE_EPISODES, 
						null, 
						sqlSelection  ,
						null,
						null, null,
						"airdate_long"+" ASC");	
				while(c.moveToNext()){
					retVal.add(new Episode(c));
				}
				c.close();

			} catch (Exception e) {
				Logger.l(e);

			}
		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}	

	public ArrayList<Episode> getWatchedEpisodes(int seriesId){
		ArrayList<Episode> retVal= new ArrayList<Episode>();
		try {
			open();
			try {								

				long todaysTime=System.currentTimeMillis();
				long skipCondition = System.currentTimeMillis() - (DAY*7);

				String sqlSelection= "airdate_long"+"<"+todaysTime+
						" AND "+"airdate_long"+">0"+
						" AND "+"watched"+" = 1"+
						" AND (skipped= 0 OR skipped < "+skipCondition+")";

				sqlSelection = checkIgnoreSpecialSeason(sqlSelection);
				sqlSelection = checkSpecificSeries(seriesId, sqlSelection);

				Cursor c= mDB.query(TABLE_EPISODES, 
						null, 
						sqlSelection  ,
						null,
						null, null,
						"airdate_long"+" ASC");	
				while(c.moveToNext()){
					retVal.add(new Episode(c));
				}
				c.close();

			} catch (Exception e) {
				Logger.l(e);

			}
		} catch (Exception e) {
			Logger.l(e);
		}

		return retVal;
	}

	public void removeShow(Series s){
		try {
			open();

			try {
				int retVal=mDB.delete(TABLE_SERIES,  "showid"+"=\""+s.getSeriesId()+"\"", null);
				Logger.l("remove Show : "+retVal);

				retVal=mDB.delete(TABLE_EPISODES,  "showid"+"=\""+s.getSeriesId()+"\"", null);
				Logger.l("remove Episodes : "+retVal);

			} catch (Exception e) {
				Logger.l(e);
			}
		} catch (Exception e) {
			Logger.l(e);
		}

	}

	public synchronized void addColumn(String table,String column, String prop,boolean willAddDefault){
		String sqlString= "ALTER TABLE " + table + " ADD COLUMN " + column+" "+prop ;

		if( willAddDefault){
			sqlString+= " default 0";
		}

		mDB.execSQL(sqlString);
	}

	/**
	 * open method for the database
	 * 
	 * @return this adapter
	 * @throws SQLException
	 */
	public DBAdapter open() throws SQLException {
		mDB = mDBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Does nothing; the database stays open.
	 */
	public void close() {
	}

	/**
	 * Remove a row from table based on key-value
	 * 
	 * @return number of deleted rows, or -1 on error
	 */
	public int removeRow(String table,String key,int value){
		int retVal=-1;
		try {
			open();

			try {
				retVal=mDB.delete(table,  key+"=\""+value+"\" COLLATE NOCASE", null);
			} catch (Exception e) {
				Logger.l(e);
			}
		} catch (Exception e) {
			Logger.l(e);
		}
		return retVal;

	}


	/**
	 * Remove a row from table based on key-value
	 * 
	 * @return number of deleted rows, or -1 on error
	 */
	public int removeRow(String table,String key,String value){
		int retVal=-1;
		try {
			open();

			try {
				retVal=mDB.delete(table,  key+"=\""+value+"\" COLLATE NOCASE", null);
			} catch (Exception e) {
				Logger.l(e);
			}
		} catch (Exception e) {
			Logger.l(e);
		}
		return retVal;

	}

	public void deleteAll(){
		mDB.execSQL("DROP TABLE IF EXISTS "+TABLE_SERIES);
		mDB.execSQL("DROP TABLE IF EXISTS "+TABLE_EPISODES);
		mDBHelper.onCreate(mDB);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {


		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}


		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL("create table "+TABLE_SERIES+" (" +
						"showid" + " integer primary key, " +
						"showname" + " text , " +
						"poster" + " text, " +
						"fanart" + " text, " +
						"banner" + " text, " +
						"toshow" + " integer default 1, " +
						"link" + " text, " +
						"status" + " text , " +
						"genres" + " text, " +
						"runtime" + " integer , " +
						"summary" + " text, "+      
						"lastEpisode" + " integer default 0,"+      
						"showname_sort"+" text , "+
						"seasons"+" integer , "+
						"start_date"+" text, "+
						"year"+ " text, "+
						"network"+ " text, "+
						"rating"+ " integer, "+
						"ratingCount"+ " integer, "+	
						"my_rating"+ " int default 0, "+	
						"type" + " integer default 0, "+
						"sync" + " integer default 0, "+
						"loved"+ " integer default 0, "+	
						"hated"+ " integer default 0, "+	
						"actors"+" text default \"[]\", "+
						"stats_plays"+ " integer default 0, "+	
						"stats_watchers"+ " integer default 0, "+
						"stats_checkins"+" integer default 0, "+
						"airtime" +" text, "+
						"IMDB" +" text, "+
						"airday" +" text"+

						");");

				db.execSQL("create table "+TABLE_EPISODES+" ("
						+"showid"+" integer , "
						+"season_id"+" text , "
						+"episode_id_int"+" integer, "
						+"episode_id" +" text , "
						+"airdate_long" +" integer, "
						+"title" +" text not null , "
						+"screencap" +" text , "
						+"summary"+" text, "
						+"rating"+" integer, "
						+"loved" +" integer default 0, "
						+"hated" +" int default 0, "
						+"my_rating" + " int default 0, "		
						+"ratingCount" +" integer, "
						+"id" +" integer primary key, "
						+"url" +" text, "	
						+"watched" +" integer default 0, "
						+"skipped" +" long default 0, "
						+"facebookCheckin" +" integer default 0"
						+");");		
			} catch (Exception e) {
				Logger.l(e);
			}
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.l("Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");

			if( newVersion == 2 && oldVersion ==1 ){
				upgradeTo2(db);
			}
			
			if( newVersion == 3){
				if( oldVersion == 1){
					upgradeTo2(db);
				}
				upgradeTo3(db);
			}
			
			if( newVersion == 4){
				if( oldVersion == 1){
					upgradeTo2(db);
				}				
				if( oldVersion == 2){
					upgradeTo3(db);
				}

				upgradeTo4(db);
			}

		    onCreate(db);
		}
		
		public synchronized void addColumn(SQLiteDatabase db,String table,String column, String prop,boolean willAddDefault){
			String sqlString= "ALTER TABLE " + table + " ADD COLUMN " + column+" "+prop;

			if( willAddDefault){
				sqlString+= " default 0";
			}

			db.execSQL(sqlString);
		}

		private void upgradeTo2(SQLiteDatabase db) {			
			addColumn(db, TABLE_EPISODES, "my_rating", "INTEGER", true);
			addColumn(db, TABLE_SERIES, "my_rating", "INTEGER", true);
		}		
		
		private void upgradeTo3(SQLiteDatabase db) {			
			addColumn(db, TABLE_SERIES, "stats_plays", "INTEGER", true);
			addColumn(db, TABLE_SERIES, "stats_checkins", "INTEGER", true);
			addColumn(db, TABLE_SERIES, "stats_watchers", "INTEGER", true);
		}
		
		private void upgradeTo4(SQLiteDatabase db) {			
			addColumn(db, TABLE_SERIES, "last_udates", "LONG", true);
		}
	}

}
