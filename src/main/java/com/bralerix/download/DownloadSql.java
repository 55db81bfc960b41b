/*
 * Supplies the SQL that creates the load_download_info table of download records.
 */
package com.bralerix.download;

class DownloadSql {
    public static String createTableSql() {
        return "create table load_download_info(_id integer PRIMARY KEY AUTOINCREMENT, url char,class_name char,object text,local_path)";
    }
}
