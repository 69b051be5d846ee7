/*
 * Keeps each show's episodes in a local SQLite table and answers date-based queries over them for
 * premieres, upcoming episodes and recent episodes. A caller first calls open(), which fetches the
 * writable database that every other method uses, and later releases it with close().
 * saveEpisodesData replaces one show's rows inside a transaction. The three query methods build
 * their WHERE clauses from the current time and from an optional preference that drops season 0.
 */
package com.lannefen.managers.plexus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lannefen.App;
import com.lannefen.Pref;
import com.lannefen.types.Show;
import com.lannefen.types.series.Episode;
import com.lannefen.types.series.Season;

import java.util.ArrayList;

public class EpisodeDataSource {

    private final App mApp;

    /**
     * Null until open() runs, and every write and query method dereferences it, so open() must
     * come first.
     */
    private SQLiteDatabase database;
    private PlexusDbHelper dbHelper;

    /**
     * Building the helper does not touch the disk; the database file is created or opened only
     * when open() runs.
     */
    public EpisodeDataSource(Context context) {
        super();
        mApp = App.getInstance(context);
        dbHelper = new PlexusDbHelper(mApp);
    }

    public void open() throws SQLException {
        // Each instance has its own helper; opening one at a time keeps two threads from both
        // creating the table of a new database.
        synchronized (EpisodeDataSource.class) {
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Closes the database the helper opened, so open() must run again before any further call.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Deletes the show's stored rows, then inserts one row per episode of every season, all within
     * a transaction. If an insert throws, the transaction ends without being marked successful,
     * and the work since its last start is rolled back. A show with no seasons returns at once and
     * keeps its old rows.
     */
    public void saveEpisodesData(Show show) {
        long id = show.getId();
        ArrayList<Season> seasons = show.getSeasons();

        if (seasons.size() > 0) {
            database.beginTransaction();
            // The show id is a long, so concatenating it gives plain digits, e.g. showId = 81189.
            database.delete(TABLE_EPISODE.getTableName(), TABLE_EPISODE.COL_SHOW_ID + " = " + id, null);
            try {
                for (int s = 0; s < seasons.size(); s++) {
                    Season season = seasons.get(s);
                    ArrayList<Episode> episodes = season.getEpisodes();
                    for (int i = 0; i < episodes.size(); i++) {
                        Episode episode = episodes.get(i);
                        ContentValues values = new ContentValues();
                        values.put(TABLE_EPISODE.COL_EPISODE_ID, episode.getTvdbId());
                        values.put(TABLE_EPISODE.COL_SHOW_ID, id);
                        values.put(TABLE_EPISODE.COL_SEASON, episode.getSeasonNumber());
                        values.put(TABLE_EPISODE.COL_EPISODE, episode.getEpisodeNumber());
                        values.put(TABLE_EPISODE.COL_ORIGINAL_DATE, episode.getFirstAiredFixed());
                        values.put(TABLE_EPISODE.COL_SHOW_TITLE, show.getTitle());
                        values.put(TABLE_EPISODE.COL_EPISODE_TITLE, episode.getTitle(mApp));
                        // insertOrThrow raises an exception on a failed insert instead of
                        // returning -1, which sends control to the catch below.
                        database.insertOrThrow(TABLE_EPISODE.getTableName(), null, values);
                    }
                    // If another thread is waiting, this commits everything written so far,
                    // including the delete, and starts a new transaction; a later failure then
                    // rolls back only the seasons after that point.
                    database.yieldIfContendedSafely();
                }
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                // Wrapping lets checked failures escape without a throws clause; the finally still
                // ends the transaction before the exception leaves.
                throw new RuntimeException(ex);
            } finally {
                database.endTransaction();
            }
        }

    }

    /**
     * Deletes every episode row of one show; a show with no rows deletes nothing and is not an
     * error.
     */
    public void removeEpisodesData(long id) {

        database.beginTransaction();
        try {
            database.delete(TABLE_EPISODE.getTableName(), TABLE_EPISODE.COL_SHOW_ID + " = " + id, null);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Durations in milliseconds, the unit of System.currentTimeMillis(). THREE_MONTHS is 90 days,
     * which is 7,776,000,000 ms, and ONE_YEAR ignores leap days.
     */
    public static final long ONE_MINUTE = 60000;
    public static final long ONE_HOUR = ONE_MINUTE * 60;
    public static final long ONE_DAY = ONE_HOUR * 24;
    public static final long THREE_MONTHS = ONE_DAY * 90;
    public static final long ONE_YEAR = ONE_DAY * (365);
    private static final long CONST_1980 = 315532800000L;

    public static class TABLE_EPISODE {
        public static String COL_ID = "_id";
        public static String COL_EPISODE_ID = "tvdbId";
        public static String COL_SHOW_ID = "showId";
        public static String COL_SEASON = "season";
        public static String COL_EPISODE = "episode";
        public static String COL_ORIGINAL_DATE = "originalDate";
        public static final String COL_SHOW_TITLE = "showTitle";
        public static final String COL_EPISODE_TITLE = "episodeTitle";

        public static String getTableName() {
            return "episodes";
        }

        /**
         * _id autoincrements, so re-saving a show gives its episodes new _id values. The numeric
         * columns default to 0, and the titles default to null.
         */
        public static String getCreateParams() {
            return "create table " + getTableName()
                    + "("
                    + COL_ID + " integer primary key autoincrement, "
                    + COL_EPISODE_ID + " long default 0, "
                    + COL_SHOW_ID + " long default 0, "
                    + COL_SEASON + " integer default 0, "
                    + COL_EPISODE + " integer default 0, "
                    + COL_ORIGINAL_DATE + " long default 0,"
                    + COL_EPISODE_TITLE + " text,"
                    + COL_SHOW_TITLE + " text"
                    + ");";
        }
    }

    /**
     * Future episodes numbered 1, soonest first; when ignore_specials is set, season 0 is left
     * out. The caller owns the returned cursor and must close it.
     */
    public Cursor getUpcomingPremieres() {
        // originalDate is compared against epoch milliseconds, so it must be stored in that unit.
        // Every part is joined by AND, so the place of the season clause has no effect.
        String where = TABLE_EPISODE.COL_ORIGINAL_DATE + " > " + (System.currentTimeMillis()) + checkIgnoreSpecialSeason()
                + " AND " + TABLE_EPISODE.COL_EPISODE + " = 1";
        String orderBy = TABLE_EPISODE.COL_ORIGINAL_DATE + " ASC";
        Cursor gallary = database.query(TABLE_EPISODE.getTableName(), null, where, null, null, null, orderBy);
        return gallary;
    }

    /**
     * Every future episode; episodes airing at the same time sort by show id and then by episode
     * number.
     */
    public Cursor getUpcomingEpisodes() {
        String where = TABLE_EPISODE.COL_ORIGINAL_DATE + " > " + (System.currentTimeMillis()) + checkIgnoreSpecialSeason();
        String orderBy = TABLE_EPISODE.COL_ORIGINAL_DATE + " ASC"
                + ", " + TABLE_EPISODE.COL_SHOW_ID + " ASC"
                + ", " + TABLE_EPISODE.COL_EPISODE + " ASC";
        Cursor c = database.query(TABLE_EPISODE.getTableName(), null, where, null, null, null, orderBy);
        return c;
    }

    public Cursor getRecentEpisodes() {
        // Episodes aired within the last 90 days: for example, now = 10,000,000,000 gives
        // 2,224,000,000 < originalDate < 10,000,000,000. The time is read twice, so the two bounds
        // can differ by a few ms.
        String where = TABLE_EPISODE.COL_ORIGINAL_DATE + " < " + (System.currentTimeMillis()) +
                " AND " + TABLE_EPISODE.COL_ORIGINAL_DATE + " > " + (System.currentTimeMillis() - THREE_MONTHS) + checkIgnoreSpecialSeason();
        String orderBy = TABLE_EPISODE.COL_ORIGINAL_DATE + " DESC"
                + ", " + TABLE_EPISODE.COL_SHOW_ID + " ASC"
                + ", " + TABLE_EPISODE.COL_EPISODE + " ASC";
        Cursor c = database.query(TABLE_EPISODE.getTableName(), null, where, null, null, null, orderBy);
        return c;
    }

    /**
     * Returns a clause that starts with AND, so callers can append it directly to an existing
     * condition, or an empty string, which adds nothing.
     */
    private String checkIgnoreSpecialSeason() {
        return (Pref.getPrefBoolean("ignore_specials")) ? (" AND " + TABLE_EPISODE.COL_SEASON + " != 0") : ("");
    }
}
