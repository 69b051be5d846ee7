/*
 * Declares two sync mode codes; getSyncMode always returns SYNC_COLLECTION.
 */
package com.lannefen;

public class SyncManager {
    public static final int SYNC_COLLECTION = 0;
    public static final int SYNC_WATCHLIST = 2;

    public int getSyncMode() {
        return SYNC_COLLECTION;
    }
}
