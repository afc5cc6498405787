/*
 * Opens one SQLite database at schema version 1 and creates two tables on first open. One table
 * keeps a row per app with text fields and a state; the other keeps a row per download with its
 * size counters and URL. Upgrades do nothing, so raising VERSION alone leaves existing tables
 * unchanged.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	
	private static final int VERSION = 1;
	//数据库名
	private static final String DATABASE_NAME = "weidiaocha.db";

	public DatabaseHelper(Context context) {
		super(context,DATABASE_NAME,null,VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建app信息表
		db.execSQL("create table app_infos("
				+ "_id integer PRIMARY KEY AUTOINCREMENT,"
				+ "packagename char,"
				+ "id char,"
				+ "name char, "
				+ "icon_url char, "
				+ "count char,"
				+ "size char,"
				+ "apk_url char,"
				+ "state char,"
				+ "localfile char)");
		//创建下载信息表
		db.execSQL("create table download_info("
				+ "_id integer PRIMARY KEY AUTOINCREMENT,"
				+ "app_id integer,"
				+ "compelete_size integer,"
				+ "app_url char,"
				+ "fileSize integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
