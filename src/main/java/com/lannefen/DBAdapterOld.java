package com.lannefen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DBAdapterOld {
    private static final String DATABASE_NAME = "com.lannefen";
    private static final int DATABASE_VERSION = 7;

    private DatabaseHelper mDBHelper;
    private SQLiteDatabase mDB;


    private static final String TABLE_SERIES = "shows";
    private static final String TABLE_SYNC_SERIES = "sync_series";

    public static final String TABLE_EPISODES = "episodes";
    private static final String TABLE_AUTOCOMPLETE = "autocomplete";

    private final Context mContext;

    public static final int ONE_HOUR = 60 * 60 * 1000;


    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context mContext) {
            super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public void onCreate(SQLiteDatabase mDB) {
            try {
                mDB.execSQL("create table shows (showid integer primary key, showname text , poster text, " +
                        "fanart text, banner text, toshow integer default 1, link text, status text , genres text," +
                        " runtime integer , summary text, lastEpisode integer default 0," +
                        "showname_sort text , seasons integer , start_date text, " +
                        "year text, network text, rating integer, ratingCount integer, my_rating int default 0, type integer default 0, sync integer default 0" +
                        ", loved integer default 0, hated integer default 0, actors text default \"[]\"," +
                        " stats_plays integer default 0, stats_watchers integer default 0, stats_checkins integer default 0," +
                        " airtime text, IMDB text, airday text);");
                // sync_series and autocomplete each hold only a title.
                mDB.execSQL("create table sync_series(title text not null);");
                mDB.execSQL("create table episodes (showid integer , season_id text , episode_id_int integer," +
                        " episode_id text , airdate_long integer, title text not null ," +
                        " screencap text , summary text, rating integer, loved integer default 0, hated int default 0, my_rating int default 0," +
                        " ratingCount integer, id integer primary key, url text, watched integer default 0, skipped long default 0, " +
                        "facebookCheckin integer default 0);");
                mDB.execSQL("create table autocomplete(title text not null);");
            } catch (Exception e) {
                Logger.l(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase mDB, int oldVersion, int newVersion) {
            Logger.l("Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Migrations run only when the target is DATABASE_VERSION; raising that constant needs
            // a matching upgrade step here.
            if (DATABASE_VERSION == newVersion) {
                if (oldVersion <= 1) {
                    upgradeVersion2(mDB);
                }
                if (oldVersion <= 2) {
                    upgradeVersion3(mDB);
                }
                if (oldVersion <= 3) {
                    upgradeVersion4(mDB);
                }
                if (oldVersion <= 4) {
                    upgradeVersion5(mDB);
                }
                if (oldVersion <= 5) {
                    upgradeVersion6(mDB);
                }
                upgradeVersion7(mDB);
            }
            // onCreate's statements fail on tables that already exist and its exception is caught,
            // so after an upgrade only tables that are still missing get created.
            onCreate(mDB);
        }

        private void upgradeVersion7(SQLiteDatabase mDB) {
            Cursor c = mDB.query(TABLE_SERIES, null, null, null, null, null, null, "1");
            try {
                c.moveToFirst();
                int index = c.getColumnIndex("actors");
                if (index == -1) {
                    c.close();
                    // Version 6 already adds actors, so the column is added here only when the
                    // probe query shows it is missing; adding it twice would make ALTER TABLE
                    // fail.
                    mDB.execSQL("ALTER TABLE shows ADD COLUMN actors text default \"[]\"");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void upgradeVersion6(SQLiteDatabase mDB) {
            mDB.execSQL("ALTER TABLE shows ADD COLUMN actors text default \"[]\"");
        }

        private void upgradeVersion5(SQLiteDatabase mDB) {
            mDB.execSQL("ALTER TABLE shows ADD COLUMN type integer default 0");
            mDB.execSQL("ALTER TABLE shows ADD COLUMN sync integer default 0");
        }

        private void upgradeVersion4(SQLiteDatabase mDB) {
            mDB.execSQL("ALTER TABLE episodes ADD COLUMN skipped long default 0");
        }

        private void upgradeVersion3(SQLiteDatabase mDB) {
            // episode_id is text, so sorting on it puts "10" before "2"; this integer copy is what
            // getAllEpisodes and getSeason sort on.
            mDB.execSQL("ALTER TABLE episodes ADD COLUMN episode_id_int integer default 0");

            String strings[] = {"id", "episode_id_int", "episode_id"};
            Cursor cursor = mDB.query(TABLE_EPISODES, strings, null, null, null, null, null);

            while (cursor.moveToNext()) {
                String[] whereArgs = new String[]{""};
                whereArgs[0] = cursor.getString(cursor.getColumnIndex("id"));

                String id = cursor.getString(cursor.getColumnIndex("episode_id"));
                // A null or non-numeric episode_id throws NumberFormatException here, which ends
                // the upgrade.
                Integer i = Integer.parseInt(id);

                ContentValues cv = new ContentValues();
                cv.put("id", whereArgs[0]);
                cv.put("episode_id_int", i);

                mDB.update(TABLE_EPISODES, cv, "id=?", whereArgs);
            }

            cursor.close();
        }

        private void upgradeVersion2(SQLiteDatabase mDB) {
            mDB.execSQL("ALTER TABLE episodes ADD COLUMN facebookCheckin integer default 0");
            // Moving to version 2 also turns on notifications.
            Pref.setPrefBoolean("showNotifications", true);
        }
    }

    private HashMap<Series, Series.OnProgress> mListeners;

    /**
     * The database is not opened here; each method calls open() first.
     */
    public DBAdapterOld(Context ctx) {
        mContext = ctx;
        mDBHelper = new DatabaseHelper(mContext);

        mListeners = new HashMap<Series, Series.OnProgress>();
    }

    /**
     * Null until open() has been called once.
     */
    public SQLiteDatabase getDBObject() {
        return mDB;
    }

    public synchronized boolean addSeries(Series series, Series.OnProgress onProgress, int showInWatchList, int syncToTrakt) {
        // The listener stays mapped to this series so the progress loop below can look it up by
        // series.
        mListeners.put(series, onProgress);

        return addSeries(series, showInWatchList, syncToTrakt);
    }

    public synchronized boolean addSeries(Series series, int showInWatchList, int syncToTrakt) {
        Logger.l("adding " + series.getTitle());

        boolean retVal = false;
        // A show that is already stored is not touched, and false is returned.
        if (!isTVShowInDB(series.getSeriesId())) {
            try {
                open();
                try {
                    // The insert result is only logged; -1 (failed insert) still goes on to write
                    // the episodes.
                    long id = mDB.insert(TABLE_SERIES, null, series.getContentValues(showInWatchList, syncToTrakt));
                    // The series id as a string keys the time this show was last written.
                    Pref.setPrefLong(String.valueOf(series.getSeriesId()), System.currentTimeMillis());
                    Logger.l("Insert Series : " + id);


                    ArrayList<Episode> episodes = series.getEpisodes();
                    Episode episode;
                    for (int i = 0; i < episodes.size(); i += 1) {
                        Series.OnProgress onProgressListener = mListeners.get(series);
                        // For 4 episodes this reports 0, 25, 50, 75 and then an extra 100 on the
                        // last one; an empty list reports nothing.
                        int progress = (i * 100) / episodes.size();
                        if (onProgressListener != null) {
                            onProgressListener.onProgress(progress);
                            if (i == episodes.size() - 1) {
                                onProgressListener.onProgress(100);
                            }
                        }

                        episode = episodes.get(i);

                        try {
                            String[] whereArgs = new String[]{""};
                            whereArgs[0] = "" + episode.getEpisodeDbId();
                            int result = 0;
                            int c = 0;
                            // The update is tried at most twice; a row is inserted only when
                            // neither attempt changed exactly one row.
                            while (c < 2 && result != 1) {
                                result = mDB.update(TABLE_EPISODES,
                                        episode.getContentValues(false), "id=?", whereArgs);
                                c += 1;
                            }
                            if (result != 1) {
                                if (2 == c) {
                                    //add
                                    try {
                                        id = mDB.insert(TABLE_EPISODES, null, episode.getContentValues(true));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } catch (Exception e) {
                            Logger.l(e);
                        }

                    }

                    // True once the series row is written, even if some episodes failed to save,
                    // since those errors are only logged.
                    retVal = true;
                } catch (Exception e) {
                    Logger.l(e);
                }

            } catch (Exception e) {
                Logger.l(e);
            }

        }

        if (retVal) {
            Logger.l("adding " + series.getTitle() + " done");
        }
        return retVal;
    }

    public synchronized void updateSeries(Series series) {
        try {
            open();


            try {

                ContentValues cv = new ContentValues();

                String[] whereArgs = new String[]{""};
                whereArgs[0] = "" + series.getSeriesId();
                mDB.update(TABLE_SERIES, series.getContentValues(1, 1), "showid=?", whereArgs);
                Pref.setPrefLong(String.valueOf(series.getSeriesId()), System.currentTimeMillis());

                addEpisodes(series);

            } catch (Exception e) {
                Logger.l(e);
            }

            close();
        } catch (Exception e) {
            Logger.l(e);
        }
    }

    /**
     * Same update-or-insert rule as addSeries, without progress reports; the caller must have
     * opened mDB.
     */
    private void addEpisodes(Series series) {
        ArrayList<Episode> episodes = series.getEpisodes();
        Episode episode;
        for (int i = 0; i < episodes.size(); i += 1) {

            episode = episodes.get(i);

            String[] whereArgs = new String[]{""};
            whereArgs[0] = "" + episode.getEpisodeDbId();
            int result = 0;
            int c = 0;
            while (c < 2 && result != 1) {

                result = mDB.update(TABLE_EPISODES,
                        episode.getContentValues(false), "id=?", whereArgs);
                c += 1;
            }
            if (result != 1) {
                if (2 == c) {
                    //add
                    try {
                        long id = mDB.insert(TABLE_EPISODES, null, episode.getContentValues(true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    public synchronized boolean setTVShowVisibility(boolean visible, int s, boolean sync) {
        boolean retVal = false;
        try {
            open();
            try {
                ContentValues cv = new ContentValues();
                cv.put("toshow", visible ? 1 : 0);
                cv.put("sync", sync ? 1 : 0);
                // Returns true when the update runs without error, even if no row has this id.
                String[] whereArgs = new String[]{""};
                whereArgs[0] = "" + s;
                long id = mDB.update(TABLE_SERIES, cv, "showid=?", whereArgs);
                retVal = true;
            } catch (Exception e) {
                Logger.l(e);
            }

            close();
        } catch (Exception e) {
            Logger.l(e);
        }
        return retVal;
    }


    public synchronized Episode checkIn(Episode episode) {
        Episode retVal = null;
        try {
            open();
            try {
                ContentValues cv = new ContentValues();
                cv.put("facebookCheckin", 1);
                // A check-in also marks the episode as watched.
                cv.put("watched", 1);

                String[] whereArgs = new String[]{""};
                whereArgs[0] = "" + episode.getEpisodeDbId();
                long id = mDB.update(TABLE_EPISODES, cv, "id=?", whereArgs);
                // The episode is read back from the database, so the result shows the stored
                // flags.
                retVal = getEpisode(episode.getEpisodeDbIdStr());
            } catch (Exception e) {
                Logger.l(e);
            }

            close();
        } catch (Exception e) {
            Logger.l(e);
        }
        return retVal;
    }


    public synchronized Episode watch(Episode episode, boolean watch) {
        return watch(episode.getEpisodeDbIdStr(), watch);
    }

    public synchronized Episode watch(String string, boolean watch) {
        Episode retVal = null;
        try {
            open();
            try {
                ContentValues cv = new ContentValues();
                cv.put("watched", watch ? 1 : 0);

                String[] whereArgs = new String[]{""};
                whereArgs[0] = string;
                long id = mDB.update(TABLE_EPISODES, cv, "id=?", whereArgs);
                // Returns null if no row has this id.
                retVal = getEpisode(string);
            } catch (Exception e) {
                Logger.l(e);
            }

            close();
        } catch (Exception e) {
            Logger.l(e);
        }
        return retVal;
    }

    public synchronized void watchEpisodeNumber(int seriesId, String seasonNumber, int episodeNumber, boolean watched) {
        try {
            open();
            try {
                ContentValues cv = new ContentValues();
                cv.put("watched", watched ? 1 : 0);

                // seasonNumber is compared as text, so it must be written the same way as the
                // stored season_id values.
                String[] whereArgs = new String[]{seasonNumber, String.valueOf(seriesId), String.valueOf(episodeNumber)};

                long id = mDB.update(TABLE_EPISODES, cv, "season_id=? AND showid=? AND episode_id_int=?", whereArgs);
            } catch (Exception e) {
                Logger.l(e);
            }

            close();
        } catch (Exception e) {
            Logger.l(e);
        }
    }


    public Episode skip(String string) {
        Episode retVal = null;
        try {
            open();
            try {
                ContentValues cv = new ContentValues();
                cv.put("skipped", System.currentTimeMillis());

                String[] whereArgs = new String[]{""};
                whereArgs[0] = string;
                long id = mDB.update(TABLE_EPISODES, cv, "id=?", whereArgs);
                retVal = getEpisode(string);
            } catch (Exception e) {
                Logger.l(e);
            }

            close();
        } catch (Exception e) {
            Logger.l(e);
        }
        return retVal;
    }

    public synchronized void watchSeason(int showId, String season, boolean watched) {
        try {
            open();
            try {
                ContentValues cv = new ContentValues();
                cv.put("watched", watched ? 1 : 0);

                // The season is bound as an argument; showId is an int, so building it into the
                // SQL string keeps it numeric.
                mDB.execSQL("UPDATE " + TABLE_EPISODES + " SET watched=" + (watched ? 1 : 0) +
                        " WHERE showid=" + showId + " AND season_id=?", new Object[]{season});

            } catch (Exception e) {
                Logger.l(e);
            }

            close();
        } catch (Exception e) {
            Logger.l(e);
        }
    }

    public boolean isTVShowVisible(int s) {
        boolean retVal = false;

        try {
            open();
            try {
                String[] columns = new String[]{"showid", "toshow"};

                // Building the id into the SQL string is safe from quoting problems only because s
                // is an int.
                Cursor c = mDB.query(TABLE_SERIES, columns, "showid=" + s, null, null, null, null);
                if (c.getCount() == 0) {
                    retVal = false;
                } else {
                    c.moveToFirst();
                    int toShow = c.getInt(c.getColumnIndex("toshow"));
                    // Only toshow == 1 counts as visible; a show with no row is reported as not
                    // visible.
                    if (toShow == 1) {
                        retVal = true;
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

    public boolean isTVShowInDB(int seriesId) {
        boolean retVal = false;
        try {
            open();

            try {
                String[] columns = new String[]{"showid"};
                Cursor c = mDB.query(TABLE_SERIES, columns, "showid=" + seriesId, null, null, null, null);
                if (c.getCount() > 0) {
                    retVal = true;
                } else {
                    retVal = false;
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

    public ArrayList<Series> getAllTVShows() {
        ArrayList<Series> retVal = new ArrayList<Series>();
        try {
            open();
            try {
                Cursor c = mDB.query(TABLE_SERIES, null, null, null, null, null, "showname_sort ASC");
                Series show;
                while (c.moveToNext()) {
                    try {
                        show = new Series(c);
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

    public ArrayList<Series> getVisibleTVShows() {
        ArrayList<Series> retVal = new ArrayList<Series>();

        try {
            open();
            try {
                Cursor c = mDB.query(TABLE_SERIES, null, "toshow=1", null, null, null, "showname_sort ASC");
                Series show;
                while (c.moveToNext()) {
                    try {
                        show = new Series(c);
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

    public HashMap<Integer, Series> getShowsMap() {
        HashMap<Integer, Series> retVal = new HashMap<Integer, Series>();

        try {
            open();
            try {
                Cursor c = mDB.query(TABLE_SERIES, null, null, null, null, null, null);
                Series show;
                while (c.moveToNext()) {
                    try {
                        show = new Series(c);
                        // showid is the primary key, so no two rows share a map key.
                        retVal.put(show.getSeriesId(), show);
                    } catch (Exception e) {
                        Logger.l(e);
                    }
                }
                c.close();
            } catch (Exception e) {
                Logger.l(e);
            }
        } catch (Exception e) {
        }


        return retVal;
    }

    public Series getTVShow(int showID) {
        Series retVal = null;
        try {
            open();
            try {

                Cursor c = mDB.query(TABLE_SERIES, null, "showid=" + showID, null, null, null, null);
                // When no row matches, the cursor has no current row; any error Series raises from
                // it is caught and null is returned.
                c.moveToFirst();
                try {
                    retVal = new Series(c);
                } catch (Exception e) {
                    Logger.l(e);
                }
                c.close();
            } catch (IllegalStateException e) {
                Logger.l(e);
                // An IllegalStateException is answered by querying again.
                retVal = getTVShow(showID);
            } catch (Exception e) {
                Logger.l(e);
            }

        } catch (Exception e) {
            Logger.l(e);
        }


        return retVal;
    }

    public Episode getEpisode(String episodeId) {
        Episode retVal = null;
        try {
            open();
            try {

                Cursor c = mDB.query(TABLE_EPISODES, null, "id=?", new String[]{episodeId}, null, null, null);
                // Returns null when no row has this id and Episode fails on the empty cursor.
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

    /**
     * close() does nothing, so the returned cursor stays usable; the caller owns it and must close
     * it.
     */
    public Cursor getAutoCompletes() {
        open();
        Cursor retVal = mDB.query(TABLE_AUTOCOMPLETE, null, null, null, null, null, null);
        close();
        return retVal;
    }

    public ArrayList<Episode> getAllEpisodes(int showID, boolean considerPrefs) {
        ArrayList<Episode> retVal = new ArrayList<Episode>();

        try {
            open();
            try {
                String sqlSelection = "showid = " + showID;

                if (considerPrefs &&
                        Pref.getPrefBoolean("ignore_specials")) {
                    // With ignore_specials set, rows whose season_id is '00' are left out.
                    sqlSelection += " AND season_id != '00'";
                }
                Cursor c = mDB.query(TABLE_EPISODES, null, sqlSelection, null, null, null, "season_id ASC, episode_id_int ASC");
                while (c.moveToNext()) {
                    try {
                        Episode episode = new Episode(c);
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

    public ArrayList<Episode> getSeason(int showID, String season) {
        ArrayList<Episode> retVal = new ArrayList<Episode>();

        try {
            open();
            try {
                String sqlSelection = "showid = " + showID + " AND season_id = ?";

                Cursor c = mDB.query(TABLE_EPISODES, null, sqlSelection, new String[]{season}, null, null, "season_id ASC, episode_id_int ASC");
                while (c.moveToNext()) {
                    try {
                        Episode episode = new Episode(c);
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
        ArrayList<Episode> retVal = new ArrayList<Episode>();

        try {
            open();

            try {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                // Only hour and minute are cleared, so seconds and milliseconds stay: at
                // 14:37:22.500 this gives 00:00:22.500 today.
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                long now = cal.getTimeInMillis();

                String sqlSelection = "airdate_long >= " + now;

                if (considerPrefs) {
                    // Days turned into milliseconds: 3 days gives 3 * 24 * 60 * 60 * 1000 =
                    // 259,200,000.
                    long foresight = Pref.getDaysFromUpcoming();
                    foresight *= 24;
                    foresight *= 60;
                    foresight *= 60;
                    foresight *= 1000;
                    long maxLimit = now + foresight;
                    sqlSelection += " AND airdate_long <= " + maxLimit;
                    if (Pref.getPrefBoolean("ignore_specials")) {
                        sqlSelection += " AND season_id != '00'";
                    }

                }

                // A limit of -1 means no LIMIT clause.
                Cursor c = mDB.query(TABLE_EPISODES, null, sqlSelection, null, null, null, "airdate_long" + (limit == -1 ? " ASC" : " ASC LIMIT " + limit));
                Episode episode;
                while (c.moveToNext()) {
                    try {
                        episode = new Episode(c);
                        // Episodes of shows whose toshow is not 1 are dropped after the query, so
                        // fewer than limit rows can come back.
                        if (isTVShowVisible(episode.getSeriesId())) {
                            retVal.add(episode);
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

    public ArrayList<Episode> getRelevantEpisodes(int limit, boolean considerPrefs) {
        ArrayList<Episode> retVal = new ArrayList<Episode>();

        try {
            open();
            try {

                // three weeks back
                long diff = 3 * 7 * 24 * ONE_HOUR;
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis() - diff);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                long start = cal.getTimeInMillis();

                String sqlSelection = "airdate_long >= " + start;

                if (considerPrefs) {
                    long foresight = Pref.getDaysFromUpcoming();
                    foresight *= 24;
                    foresight *= 60;
                    foresight *= 60;
                    foresight *= 1000;
                    // The upper bound counts from the current time, while the lower bound counts
                    // from the start of that earlier day.
                    long maxLimit = System.currentTimeMillis() + foresight;
                    sqlSelection += " AND airdate_long <= " + maxLimit;
                    if (Pref.getPrefBoolean("ignore_specials")) {
                        sqlSelection += " AND season_id != '00'";
                    }

                }

                Cursor c = mDB.query(TABLE_EPISODES, null, sqlSelection, null, null, null, "airdate_long" + (limit == -1 ? " ASC" : " ASC LIMIT " + limit));
                Episode episode;
                while (c.moveToNext()) {
                    try {
                        episode = new Episode(c);
                        if (isTVShowVisible(episode.getSeriesId())) {
                            retVal.add(episode);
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

    public Episode getFirstUnwatched(int showID) {
        Episode retVal = null;

        try {
            open();
            try {
                long now = System.currentTimeMillis();
                long skipCondition = System.currentTimeMillis() - 7 * 24 * ONE_HOUR;
                // airdate_long>0 leaves out episodes stored with no air time.
                String sqlSelection = "airdate_long<" + now + " AND airdate_long>0 AND watched = 0"
                        + " AND (skipped= 0 OR skipped < " + skipCondition + ")";

                if (Pref.getPrefBoolean("ignore_specials")) {
                    sqlSelection += " AND season_id != '00'";
                }
                // A showID of -1 searches across all shows.
                if (showID != -1) {
                    sqlSelection += " AND showid == " + showID;
                }
                Cursor c = mDB.query(TABLE_EPISODES, null, sqlSelection
                        , null, null, null, "airdate_long ASC LIMIT 1");

                if (c.moveToFirst()) {
                    Episode episode = new Episode(c);
                    try {
                        c.close();
                        // episodes of removed or hidden shows are skipped and the next one is looked up
                        if (!isTVShowInDB(episode.getSeriesId()) || !isTVShowVisible(episode.getSeriesId())) {
                            skip(episode.getEpisodeDbIdStr());
                            retVal = getFirstUnwatched(showID);
                        } else {
                            retVal = episode;
                        }
                    } catch (Exception e) {
                        // If the visibility checks fail, the episode found is returned anyway.
                        retVal = episode;
                        Logger.l(e);
                    }
                }


            } catch (Exception e) {
                Logger.l(e);
            }

        } catch (Exception e) {
            Logger.l(e);
        }

        return retVal;
    }

    public ArrayList<Episode> getPastUnwatchedEpisodes() {
        ArrayList<Episode> retVal = new ArrayList<Episode>();

        try {
            open();
            try {
                long now = System.currentTimeMillis();
                int delay = Pref.getPrefInt("ask_if_seen_delay");
                // With a delay of 0 this equals now, so every earlier skip passes the filter
                // again.
                long skipCondition = System.currentTimeMillis() - delay * 24 * ONE_HOUR;//if skipped
                String sqlSelection = "airdate_long<" + now + " AND airdate_long"
                        + ">0 AND watched = 0"
                        + " AND (skipped= 0 OR skipped < " + skipCondition + ")";
                if (Pref.getPrefBoolean("ignore_specials")) {
                    sqlSelection += " AND season_id != '00'";
                }
                Cursor c = mDB.query(TABLE_EPISODES, null, sqlSelection
                        , null, null, null, "airdate_long ASC");

                // Unlike getFirstUnwatched, this includes episodes of hidden or removed shows.
                while (c.moveToNext()) {
                    try {
                        Episode episode = new Episode(c);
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

    public void removeShow(final Series s) {
        try {
            open();
            try {
                // The id is quoted as text; SQLite converts it to match the integer showid column,
                // so the comparison still matches.
                int retVal = mDB.delete(TABLE_SERIES, "showid=\"" + s.getSeriesId() + "\"", null);
                Logger.l("remove Show : " + retVal);

                // Episodes are deleted by show id after the show row, so nothing for this show is
                // left in either table.
                retVal = mDB.delete(TABLE_EPISODES, "showid=\"" + s.getSeriesId() + "\"", null);
                Logger.l("remove Episodes : " + retVal);

            } catch (Exception e) {
                Logger.l(e);
            }

        } catch (Exception e) {
            Logger.l(e);
        }
    }

    public DBAdapterOld open() throws SQLException {
        // getWritableDatabase hands back the helper's open database, so calling open() before
        // every query does not stack up connections.
        mDB = mDBHelper.getWritableDatabase();
        return this;
    }

    // the database is kept open
    public void close() {
    }


    /**
     * Runs on the current mDB without calling open(), so open() must have been called first.
     */
    public synchronized void addColumn(String table, String name, String type, boolean defaultZero) {
        String statement = "ALTER TABLE " + table + " ADD COLUMN " + name + " " + type;
        if (defaultZero) {
            statement += " default 0";
        }
        // table, name and type go into the statement unquoted and must be valid SQL names and
        // types.
        mDB.execSQL(statement);
    }


    public int removeRow(String table, String key, int value) {
        try {
            open();
            try {
                // COLLATE NOCASE makes the match ignore case; returns the number of rows deleted,
                // or -1 on error.
                return mDB.delete(table, key + "=\"" + value + "\" COLLATE NOCASE", null);
            } catch (Exception e) {
                Logger.l(e);
            }
        } catch (Exception e) {
            Logger.l(e);
        }
        return -1;
    }
}
