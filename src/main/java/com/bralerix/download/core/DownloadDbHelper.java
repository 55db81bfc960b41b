/*
 * Opens the "download_db" database at schema version 2. A fresh database gets both
 * DownloadStorage's table and load_download_info. An upgrade from version 1 adds only
 * load_download_info, and any other version pair does nothing.
 */
package com.bralerix.download.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DownloadDbHelper extends SQLiteOpenHelper {
    public DownloadDbHelper(Context context) {
        super(context, "download_db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DownloadStorage.createTableSql());
        db.execSQL(DownloadDatabase.createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL(DownloadDatabase.createTableSql());
        }
    }
}
