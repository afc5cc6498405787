/*
 * Implements the download DAO by passing fixed SQL with ? placeholders to one DatabaseManager.
 * Writes return the manager's success flag, and reads return column-to-string maps. The caller's
 * argument arrays bind in placeholder order, so their length and order must match each statement.
 */
package db;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class DownloadDaoImpl implements DownloadDao {
	
	public DatabaseManager manager;
    
    public DownloadDaoImpl(Context context){
       this.manager = new DatabaseManager(context);
    }

    @Override
    public boolean deleteDownloadByUrl(String url) {
        return manager.execute("delete from download_info where app_url=?",
        		new Object[]{url});
    }
    
    /**
     * 插入app,一些必要数据，包名、url、状态
     */
    
    @Override
    public boolean insertAppInfo(Object... bindArgs){
    	// Needs nine arguments, in column order from package name through to local file path.
    	return manager.execute("insert into app_infos(packagename,id,name,icon_url,count,size,apk_url,state,localfile) values(?,?,?,?,?,?,?,?,?)",bindArgs);
    }
    
    /**
     * 根据原状态更新状态
     * @param bindArgs 新状态、原状态
     * @return
     */
    @Override
    public boolean updateStateByState(Object[] bindArgs){
    	// The first argument is the new state and the second is the state to match; every row in
    	// that state changes.
    	return manager.execute("update app_infos set state = ? where state = ? ",bindArgs);
    }
    
    @Override
    public boolean updateStateByName(Object... bindArgs){
    	// Matches by name, so all rows sharing one name are updated together.
    	return manager.execute("update app_infos set state = ? where name = ? ",bindArgs);
    }
    
    /**
     * 根据下载url删除app信息
     * @param bindArgs
     * @return 
     */
    @Override
    public boolean deleteAppByApkUrl(Object[] bindArgs){
    	return manager.execute("delete from app_infos where apk_url = ? ",bindArgs);
    }
    
    /**
     * 根据包名删除app信息
     * @param bindArgs
     * @return
     */
    @Override
    public boolean deleteAppByPackage(Object[] bindArgs){
    	return manager.execute("delete from app_infos where packagename = ? ",bindArgs);
    }
    
    /**
     * 查询状态为loading的app
     * @return
     */
	@Override
	public List getLoadingApps() {
		// The state is fixed to the literal "loading"; rows stored with any other value are not
		// returned.
		return manager.queryList("select * from app_infos where state = ?",
				new String[] { "loading" });
	}
    
    /**
     * 根据应用名字查询app的详细信息
     * @param selectionArgs
     * @return appInfo
     */
    @Override
    public Map queryAppByName(String... selectionArgs){
    	// queryMap keeps only the first row SQLite returns, so with duplicate names the other
    	// matches are dropped.
    	return manager.queryMap("select * from app_infos where name = ? ",selectionArgs);
    }

    @Override
    public Map queryAppByPackage(String... selectionArgs){
    	return manager.queryMap("select * from app_infos where packagename = ? ",selectionArgs);
    }
    
    /**
     * 插入本地已下载的文件数和源文件数
     * @param bindArgs app_id、已下载大小、url、文件大小
     * @return
     */
    @Override
    public boolean insertDownloadInfo(Object[] bindArgs){
    	// Expects four arguments: app id, downloaded size, URL and total size.
    	return manager.execute("insert into download_info(app_id,compelete_size,app_url,fileSize) values(?,?,?,?)",bindArgs);
    }
    
	@Override
	public void close() {
		manager.close();
		
	}

}
