/*
 * Implements DbService with fixed SQL run through one DBManager created in the constructor. Writes
 * go through upateTableBySQL or deleteTableBySQL, single-row reads through querySimpleMap and
 * multi-row reads through queryMuitlMap. The state values "loading" and "compelete" are written
 * into the queries, so stored states must use exactly that spelling. releaseConn closes the shared
 * connection when the caller is finished.
 */
package com.ht.weidiaocha.db;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * DbService接口实现
 */
public class DbServiceImp implements DbService {

    private DBManager manager = null;

    public DbServiceImp(Context context) {
        manager = new DBManager(context);
    }

    @Override
    public void releaseConn() {
        manager.releaseConn();
    }

    @Override
    public boolean insertAppInfos(Object[] bindArgs) {
        // bindArgs must hold nine values in the column order listed, and _id is assigned by
        // SQLite.
        String sql = "insert into app_infos(packagename,id,name,icon_url,count,size,apk_url,state,localfile) values(?,?,?,?,?,?,?,?,?)";
        return manager.upateTableBySQL(sql, bindArgs);
    }

    @Override
    public boolean updateAppInfos(Object[] bindArgs) {
        // bindArgs is {newState, name}; every row with that name gets the new state.
        String sql = "update app_infos set state = ? where name = ? ";
        return manager.upateTableBySQL(sql, bindArgs);
    }

    @Override
    public boolean updateAppInfosLoadingToRetry(Object[] bindArgs) {
        // bindArgs is {newState, oldState}; for example {X, "loading"} moves every loading row to
        // state X.
        String sql = "update app_infos set state = ? where state = ? ";
        return manager.upateTableBySQL(sql, bindArgs);
    }

    @Override
    public boolean deleteAppInfosByUrl(Object[] bindArgs) {
        // Removes every app_infos row with that apk_url; download_info rows are not touched.
        String sql = "delete from app_infos where apk_url = ? ";
        return manager.upateTableBySQL(sql, bindArgs);
    }

    @Override
    public boolean deleteAppInfosByPackage(Object[] bindArgs) {
        String sql = "delete from app_infos where packagename = ? ";
        return manager.upateTableBySQL(sql, bindArgs);
    }

    @Override
    public Map<String, String> querySimpleAppInfos(String[] selectionArgs) {
        String sql = "select * from app_infos where name = ? ";
        return manager.querySimpleMap(sql, selectionArgs);
    }

    @Override
    public List<Map<String, String>> queryMuitlAppInfos() {
        String sql = "select * from app_infos";
        // An empty argument array is passed because the query has no placeholders.
        return manager.queryMuitlMap(sql, new String[]{});
    }

    @Override
    public List<Map<String, String>> queryMuitlAppInfosNotCompelete() {
        String sql = "select * from app_infos where state <> ?";
        // Rows whose state is NULL are also excluded, because comparing NULL with <> is never
        // true.
        return manager.queryMuitlMap(sql, new String[]{"compelete"});
    }

    @Override
    public List<Map<String, String>> queryDownloading() {
        String sql = "select * from app_infos where state = ?";
        return manager.queryMuitlMap(sql, new String[]{"loading"});
    }

    @Override
    public boolean deleteAll() {
        String sql = "delete from app_infos";
        // Clears every row of app_infos but leaves download_info as it is.
        return manager.deleteTableBySQL(sql);
    }

    @Override
    public Map<String, String> querySimpleByPackagename(String[] selectionArgs) {
        String sql = "select * from app_infos where packagename = ? ";
        return manager.querySimpleMap(sql, selectionArgs);
    }

    public boolean insertDownloadInfo(Object[] bindArgs) {
        // bindArgs order is app_id, compelete_size, app_url, fileSize.
        String sql = "insert into download_info(app_id,compelete_size,app_url,fileSize) values(?,?,?,?)";
        return manager.upateTableBySQL(sql, bindArgs);
    }

    @Override
    public boolean updateDownloadInfo(Object[] bindArgs) {
        String sql = "update download_info set compelete_size = ? where app_name = ? ";
        return manager.upateTableBySQL(sql, bindArgs);
    }

    @Override
    public Map<String, String> querySimpleDownloadInfo(String[] selectionArgs) {
        String sql = "select * from download_info where app_url = ? ";
        return manager.querySimpleMap(sql, selectionArgs);
    }

    // url没有下载记录时返回true
    public boolean isHasInfors(String urlstr) {
        String sql = "select * from download_info where app_url=?";
        List<Map<String, String>> list = manager.queryMuitlMap(sql, new String[]{urlstr});
        // An empty result means no record exists for the URL, which is the case that returns true.
        return list.size() == 0;
    }

    //更新数据
    public boolean updataInfos(int compeleteSize, String urlstr) {
        String sql = "update download_info set compelete_size=? where app_url=?";
        // Every download_info row with that URL gets the new offset.
        return manager.upateTableBySQL(sql, new Object[]{compeleteSize, urlstr});
    }

    //删除操作
    public boolean deleteDownloadInfo(String urlstr) {
        String sql = "delete from download_info where app_url=?";
        // Only the resume records for the URL are removed; the matching app_infos row stays.
        return manager.upateTableBySQL(sql, new Object[]{urlstr});
    }
}
