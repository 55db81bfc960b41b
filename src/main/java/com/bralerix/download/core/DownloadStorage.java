package com.bralerix.download.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralerix.download.core.log.DownloadLog;

/**
 * Keeps the progress of unfinished downloads in "download_db", one row per url, so a task created
 * again for the same url and save path resumes where the last one ended.
 */
class DownloadStorage {
    private static final String TABLE = "download_progress";

    private static final DownloadStorage instance = new DownloadStorage();

    private DownloadDbHelper dbHelper;

    private DownloadStorage() {
    }

    static DownloadStorage getInstance() {
        return instance;
    }

    static String createTableSql() {
        return "create table " + TABLE + "(_id integer PRIMARY KEY AUTOINCREMENT, url text, "
                + "save_path text, file_size integer, complete integer, status integer)";
    }

    synchronized void init(Context context) {
        if (dbHelper == null) {
            dbHelper = new DownloadDbHelper(context);
        }
    }

    /**
     * The stored progress for url, or null when there is none or it was saved for another path.
     */
    synchronized DownloadInfo query(String url, String savePath) {
        try (Cursor c = dbHelper.getReadableDatabase().rawQuery("select file_size,complete,status from "
                + TABLE + " where url=? and save_path=?", new String[]{url, savePath})) {
            if (c.moveToFirst()) {
                return new DownloadInfo(c.getInt(0), c.getInt(1), url, savePath, c.getInt(2));
            }
        } catch (Exception e) {
            DownloadLog.log("query failed: " + e);
        }
        return null;
    }

    synchronized void save(DownloadInfo info) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("url", info.getUrl());
            values.put("save_path", info.getSavePath());
            values.put("file_size", info.getFileSize());
            values.put("complete", info.getComplete());
            values.put("status", info.getStatus());
            if (db.update(TABLE, values, "url=?", new String[]{info.getUrl()}) == 0) {
                db.insert(TABLE, null, values);
            }
        } catch (Exception e) {
            DownloadLog.log("save failed: " + e);
        }
    }

    synchronized void delete(String url) {
        try {
            dbHelper.getWritableDatabase().delete(TABLE, "url=?", new String[]{url});
        } catch (Exception e) {
            DownloadLog.log("delete failed: " + e);
        }
    }
}
