package db;

import java.util.List;
import java.util.Map;

/**
 * Each array argument is bound to the ? placeholders in order, so its length and order must match
 * the implementation's SQL.
 */
public interface DownloadDao {
	
//**************app 信息相关***************** 
    /**
     * 插入app,一些必要数据，包名、url、状态
     */
    
    public boolean insertAppInfo(Object... bindArgs);
    
    /**
     * 根据原状态更新状态
     * @param bindArgs 新状态、原状态
     * @return
     */
    public boolean updateStateByState(Object[] bindArgs);
    
    /**
     * bindArgs: the new state, then the app name to match.
     */
    public boolean updateStateByName(Object... bindArgs);
    
    /**
     * 根据下载url删除app信息
     * @param bindArgs
     * @return 
     */
    public boolean deleteAppByApkUrl(Object[] bindArgs);
    
    /**
     * 根据包名删除app信息
     * @param bindArgs
     * @return
     */
    public boolean deleteAppByPackage(Object[] bindArgs);
    
    /**
     * 查询状态为loading的app
     * @return
     */
    public List getLoadingApps();
    
    
//**************app 信息相关****************    
    
//**************下载信息相关****************
    /**
     * 插入本地已下载的文件数和源文件数
     * @param bindArgs app_id、已下载大小、url、文件大小
     * @return
     */
    public boolean insertDownloadInfo(Object[] bindArgs);
    
    /**
     * 根据下载的url删除下载信息
     * @param url
     * @return
     */
    public boolean deleteDownloadByUrl(String url);
    
    /**
     * 根据应用名字查询app的详细信息
     * @param selectionArgs
     * @return appInfo
     */
    public Map queryAppByName(String... selectionArgs);

    /**
     * 根据包名查询app的详细信息
     */
    public Map queryAppByPackage(String... selectionArgs);
    
    
//**************下载信息相关****************    
    
	/**
	 * 关闭所有资源
	 */
	public void close();

}
