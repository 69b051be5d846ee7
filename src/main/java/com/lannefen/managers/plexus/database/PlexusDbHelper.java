/*
 * Opens or creates the plexus.db SQLite file for EpisodeDataSource. It builds the episodes table
 * on first use and rebuilds it when the schema version rises.
 */
package com.lannefen.managers.plexus.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PlexusDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "plexus.db";
    /**
     * Raising this makes the next open run onUpgrade, which drops the episodes table together with
     * every saved episode.
     */
    private static final int DATABASE_VERSION = 1;

    public PlexusDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(EpisodeDataSource.TABLE_EPISODE.getCreateParams());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(PlexusDbHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + EpisodeDataSource.TABLE_EPISODE.getTableName());
        onCreate(db);
    }
}
