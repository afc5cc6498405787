/*
 * Runs raw SQL against one helper's database. Queries come back as maps from column name to string
 * value, and writes report success as a boolean instead of throwing. The constructor opens a
 * writable database, which execute uses. Each query reopens a readable one into the same field and
 * shares the cursor field. close releases the helper, the database and any cursor left open.
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseManager {
	
	//数据库帮助类成员变量
	public DatabaseHelper helper;
	//数据库成员变量
	public SQLiteDatabase database;
	//结果集对象
	public Cursor cursor;

	public DatabaseManager(Context context) {
		helper = new DatabaseHelper(context);
		database = helper.getWritableDatabase();
	}
	
	/**
	 * 查询方法
	 * @param sql 
	 * @param selectionArgs
	 * @return 结果集
	 */
	public List queryList(String sql, String[] selectionArgs) {
		List list = new ArrayList();
		//执行查询，返回游标
		database = helper.getReadableDatabase();
		cursor = database.rawQuery(sql, selectionArgs);
		//把结果集转为List
		int columns = cursor.getColumnCount();
		while(cursor.moveToNext()) {
			Map map = new HashMap();
			for(int i=0; i<columns; i++) {
				String columnName = cursor.getColumnName(i);
				// Every value is read as a string, so integer columns come back as text: a size of
				// 1024 becomes "1024", and SQL NULL becomes "".
				String columnValue = cursor.getString(cursor.getColumnIndex(columnName));
				if(columnValue == null) {
					columnValue = "";
				}
				map.put(columnName, columnValue);
			}
			list.add(map);
		}
		if(cursor != null) {
			cursor.close();
			cursor = null;
		}
		return list;
	}
	
	/**
	 * 查询一条记录
	 * @param sql 
	 * @param selectionArgs
	 * @return 映射
	 */
	public Map queryMap(String sql, String[] selectionArgs) {
		Map map = new HashMap();
		//执行查询，返回游标
		database = helper.getReadableDatabase();
		cursor = database.rawQuery(sql, selectionArgs);
		//把第一条记录转为Map
		int columns = cursor.getColumnCount();
		// Only the first row is copied. With no rows the returned map is empty, not null.
		if(cursor.moveToNext()) {
			for(int i=0; i<columns; i++) {
				String columnName = cursor.getColumnName(i);
				String columnValue = cursor.getString(cursor.getColumnIndex(columnName));
				if(columnValue == null) {
					columnValue = "";
				}
				map.put(columnName, columnValue);
			}
		}
		if(cursor != null) {
			cursor.close();
			cursor = null;
		}
		return map;
	}

	/**
	 * 关闭所有资源
	 */
	public void close(){
		if(helper != null){
			helper.close();
		}
		if(database != null){
			database.close();
		}
		if(cursor != null){
			cursor.close();
		}
	}
	
	/**
	 * 执行增删改
	 * @param sql
	 * @param bindArgs
	 * @return boolean
	 */
	public boolean execute(String sql, Object[] bindArgs) {
		try {
			database.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
