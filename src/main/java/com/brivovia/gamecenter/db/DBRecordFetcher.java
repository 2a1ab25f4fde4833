package com.brivovia.gamecenter.db;

import android.database.Cursor;

/**
 * Row callback of the DAOs' load methods: called once per row with the live cursor.
 */
public interface DBRecordFetcher {

    void fetch(Cursor cursor);
}
