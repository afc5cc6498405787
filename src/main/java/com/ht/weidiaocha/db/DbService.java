package com.ht.weidiaocha.db;

import java.util.List;
import java.util.Map;

/**
 * The storage contract the download code uses for the two tables. The app_infos operations take
 * positional bind arrays whose order must match the SQL in the implementation, while the
 * download_info operations are keyed by download URL. Boolean results report whether the statement
 * ran without an exception, not whether any row matched or changed.
 */
public interface DbService {

    // 关闭数据库链接
    public void releaseConn();


    // 新增下载应用信息
    public boolean insertAppInfos(Object[] bindArgs);

    // 根据名称更新应用状态
    public boolean updateAppInfos(Object[] bindArgs);

    // 将指定状态的app改为另一状态
    public boolean updateAppInfosLoadingToRetry(Object[] bindArgs);

    // 根据url删除应用信息
    public boolean deleteAppInfosByUrl(Object[] bindArgs);

    // 根据apk包名删除应用信息
    public boolean deleteAppInfosByPackage(Object[] bindArgs);

    // 根据名称查询应用信息
    public Map<String, String> querySimpleAppInfos(String[] selectionArgs);

    // 查询所有应用下载信息
    public List<Map<String, String>> queryMuitlAppInfos();

    // 查询所有未下载完成的应用
    public List<Map<String, String>> queryMuitlAppInfosNotCompelete();

    // 查询正在下载的app
    public List<Map<String, String>> queryDownloading();

    // 删除所有app下载信息
    public boolean deleteAll();

    // 根据包名查询对应记录
    public Map<String, String> querySimpleByPackagename(String[] selectionArgs);

    // 向数据库插入下载信息
    public boolean insertDownloadInfo(Object[] bindArgs);

    // 更新下载信息
    public boolean updateDownloadInfo(Object[] bindArgs);

    // 查询下载信息
    public Map<String, String> querySimpleDownloadInfo(String[] selectionArgs);


    // url没有下载记录时返回true
    public boolean isHasInfors(String url);
    //更新数据
    public boolean updataInfos(int compeleteSize,String urlstr);
    //删除操作
    public boolean deleteDownloadInfo(String url);
}
