/*
 * Records downloads in the load_download_info table opened through DownloadDbHelper. Each insert
 * writes one row with the url, the simple class name of the info's tag, an empty object column and
 * the save path, and rows are removed by url. All writes and deletes share one static lock, and
 * the helper is created lazily on first use.
 */
package com.bralerix.download.core;

import android.database.sqlite.SQLiteDatabase;

import com.bralerix.application.AppContext;
import com.bralerix.util2.LogUtil;

class DownloadDatabase {
    public static final String TAG = "e";

    private static final DownloadDatabase instance = new DownloadDatabase();

    public static synchronized DownloadDatabase getInstance(){
        return instance;
    }

    private static final Object lock = new Object();

    private DownloadDatabase() {
    }

    private static DownloadDbHelper dbHelper = null;
    public static String createTableSql() {
        return "create table load_download_info(_id integer PRIMARY KEY AUTOINCREMENT, url char,class_name char,object text,local_path)";
    }

    private synchronized DownloadDbHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = new DownloadDbHelper(AppContext.getContext());
        }
        return dbHelper;
    }

    public void insert(DownloadInfo downloadInfo) {
        synchronized (lock) {
            try {
                // A null tag stores an empty class name. Any exception, including one from opening
                // the database, goes to LogUtil.logErrorSampled and is not rethrown.
                SQLiteDatabase db = getHelper().getWritableDatabase();
                String className = "";
                if(downloadInfo.getTag() != null) {
                    className = downloadInfo.getTag().getClass().getSimpleName();
                }
                String sql = String.format("insert into %s(url,class_name,object,local_path) values (?,?,?,?)",
                        "load_download_info");
                String[] bindArgs = new String[]{downloadInfo.getUrl(), className, "", downloadInfo.getSavePath()};
                db.execSQL(sql, bindArgs);
            } catch (Exception e) {
                LogUtil.logErrorSampled(e, 1);
            }
        }
    }

    public void deleteByUrl(String url) {
        synchronized (lock) {
            try {
                SQLiteDatabase db = getHelper().getReadableDatabase();
                db.delete("load_download_info", "url=?", new String[]{url} );
            } catch (Exception e) {
                LogUtil.logErrorSampled(e, 1);
            }
        }
    }

    /**
     * This removes every row with the same url, not only one row for this info.
     */
    public void delete(DownloadInfo downloadInfo) {
        deleteByUrl(downloadInfo.getUrl());
    }
}
