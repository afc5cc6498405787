/*
 * Opens the SQLite database weidiaocha.db at version 1. On first creation it builds two tables:
 * app_infos, with one row per app download and its state, and download_info, which records how
 * much of each download URL has been fetched for resuming. onUpgrade does nothing, so raising the
 * version number leaves the existing schema as it is.
 */
package com.ht.weidiaocha.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        // context 上下文环境
        // name 表示数据库的名字
        // factory 表示游标抽象对象
        // version 表示创建数据库版本
        super(context, "weidiaocha.db", null, 1);

    }

    /**
     * Android calls this once, when the database file is first created. Columns declared as char
     * get TEXT affinity in SQLite, so their lengths are not limited.
     */
    public void onCreate(SQLiteDatabase db) {
        // 这个表是为了存放下载的app信息
        String app_infos = "create table app_infos"
                + "(_id integer PRIMARY KEY AUTOINCREMENT,"
                + "packagename char,"
                + "id char,"
                + "name char, "
                + "icon_url char, "
                + "count char,"//下载的次数
                + "size char,"
                + "apk_url char,"//下载地址
                + "state char,"//下载的状态
                + "localfile char)";//app在本地的地址
        db.execSQL(app_infos);

        // 这个表是为了存放下载到哪儿了
        String download_info = "create table download_info"
                + "(_id integer PRIMARY KEY AUTOINCREMENT,"
                + "app_id integer,"//对应app_infos 表中的_id
                + "compelete_size integer,"//断点的位置
                + "app_url char,"//应用的下载地址
                + "fileSize integer)";
        db.execSQL(download_info);

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
