/*
 * Wraps one DBHelper. The constructor opens a writable database; upateTableBySQL and
 * deleteTableBySQL run SQL and report failure as false instead of throwing. The query methods
 * fetch the database through getReadableDatabase and either return the raw Cursor or copy rows
 * into maps of column name to string. The cursor field is shared: queryCursor leaves it open for
 * the caller, while the map queries close it themselves. releaseConn closes the helper, the
 * database and any remaining cursor.
 */
package com.ht.weidiaocha.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作类
 */
public class DBManager {

    private SQLiteDatabase database;
    private DBHelper helper;
    private Cursor cursor;

    public DBManager(Context context) {
        helper = new DBHelper(context);
        database = helper.getWritableDatabase();
    }

    /**
     * 关闭数据库连接
     */
    public void releaseConn() {
        if (null != helper) {
            helper.close();
        }
        if (null != database) {
            database.close();
        }
        if (null != cursor) {
            cursor.close();
        }
    }

    /**
     * 根据sql语句更新数据库
     *
     * @param sql       sql语句
     * @param bindArgs  参数
     * @return boolean
     */
    public boolean upateTableBySQL(String sql, Object[] bindArgs) {
        boolean success = true;
        try {
            // bindArgs fill the ? placeholders in order; any exception, such as a constraint or
            // syntax error, is printed and turned into false.
            database.execSQL(sql, bindArgs);
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 根据sql语句删除表
     *
     * @param sql 删除表的sql语句
     * @return 是否执行成功
     */
    public boolean deleteTableBySQL(String sql) {
        boolean success = true;
        try {
            // Runs the statement without bind arguments, so the SQL must already contain every
            // value.
            database.execSQL(sql);
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }


    /**
     * 查询数据库
     *
     * @param sql 查询sql
     * @return 返回游标(使用后调用releaseConn()释放连接)
     */
    public Cursor queryCursor(String sql, String[] selectionArgs) {
        database = helper.getReadableDatabase();
        // Kept in the field so releaseConn can close it; a later query overwrites the field, and
        // the previous cursor must have been closed first.
        cursor = database.rawQuery(sql, selectionArgs);
        return cursor;
    }

    /**
     * 根据给定sql语句查询所有记录
     *
     * @param sql 查询sql
     * @return 每行一个列名到值的映射
     */
    public List<Map<String, String>> queryMuitlMap(String sql, String[] selectionArgs) {
        List<Map<String, String>> list = null;
        Map<String, String> map;
        database = helper.getReadableDatabase();
        cursor = database.rawQuery(sql, selectionArgs);
        int len = cursor.getColumnCount();
        list = new ArrayList<Map<String, String>>();
        while (cursor.moveToNext()) {
            map = new HashMap<String, String>();
            for (int i = 0; i < len; i++) {
                String key = cursor.getColumnName(i);
                // getColumnIndex returns the first column with that name, so duplicate names, as
                // in "select a._id, b._id", collapse into one map key.
                String value = cursor.getString(cursor.getColumnIndex(key));
                // SQL NULL becomes "", so callers cannot tell a NULL from an empty string.
                if (value == null)
                    value = "";
                map.put(key, value);
            }
            list.add(map);
        }
        // The cursor is closed and cleared here so that releaseConn does not close it a second
        // time.
        if (null != cursor) {
            cursor.close();
            cursor = null;
        }
        return list;
    }

    /**
     * 查询获取一行记录
     *
     * @param sql 查询sql
     * @return 第一行的列名到值的映射，无记录时为空
     */
    public Map<String, String> querySimpleMap(String sql, String[] selectionArgs) {
        Map<String, String> map = new HashMap<String, String>();
        String key, value;
        database = helper.getReadableDatabase();
        cursor = database.rawQuery(sql, selectionArgs);
        int len = cursor.getColumnCount();
        // Only the first row is read; an empty result returns an empty map, never null.
        if (cursor.moveToNext()) {
            for (int i = 0; i < len; i++) {
                key = cursor.getColumnName(i);
                value = cursor.getString(cursor.getColumnIndex(key));
                if (value == null)
                    value = "";
                map.put(key, value);
            }
        }
        if (null != cursor) {
            cursor.close();
            cursor = null;
        }
        return map;
    }

}
