/*
 * Downloads one URL into a local file in the background and reports progress. start makes sure the
 * local file exists, then ProbeTask runs on a pool thread. If the total size is still unknown, it
 * fetches and records that size; otherwise it reads how much is already cached. Back on the main
 * thread, ProbeTask launches a DownloadThread that requests the remaining byte range and writes it
 * at the matching file offset. The state field is shared across threads: pause and cancelDownload
 * set it, and the download loop checks it after each chunk.
 */
package download;

import db.DownloadDao;
import db.DownloadDaoImpl;

import app.common.ApkCacheManager;

import app.constants.StorageUtils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ht.weidiaocha.download.BreakDownloadService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download of url into localFile; progress goes to handler (what 3, 5, 4 and 2) and to a
 * broadcast action ending in id.
 */
public class DownloadTask {
	/**
	 * Kept per task. It starts at 0, so the first chunk always broadcasts, with a speed near 0.
	 */
	public long previousTime;      //上次统计网速的时间
    public long currentTime;      //改变后的时间
    public int downloadSpeed = 0;      //网速
    private static final int INIT = 1;   // 定义下载的几种状态  
    protected static final int DOWNLOADING = 2;  
    private static final int PAUSE = 3;  
    private static final int STOP = 4;  
    public int totalSize = 0;      //下载文件的总大小
    public int downloadedSize;     //已经下载的大小
    /**
     * Volatile because pause and cancelDownload write it from the caller's thread while the
     * download thread reads it on every chunk.
     */
    public volatile int state = INIT;      //标志当前的状态  
    /**
     * Set by start and cleared on pause, stop, failure or a missing size. After the loop, it alone
     * decides whether completion is reported.
     */
    public boolean running = false;  //是否正在下载
    public int id;             //应用的id,每个图标的appId与它对应  
    public Context context;    
    public String url;         //原始url
    public Handler handler;
    public DownloadDao dao ;
    public String localFile;
    public NotificationManager notificationManager;
    
    

	public DownloadTask(String url, String localFile, Context context,Handler handler,int id,NotificationManager nm) {    
        this.id = id;  
        this.url = url;  
        this.localFile = localFile;
        this.handler = handler;
        notificationManager = nm;
        this.context = context;  
        dao = new DownloadDaoImpl(context);
    }  
	
	//获得文件的长度  
    public final Integer getFileLength(String path) {
    	File file = new File(ApkCacheManager.getInstance().getApkPath(context, path));
        if (file.exists()) {
            // Cast to int, so lengths are only exact below 2^31 bytes.
            return (int) file.length();  
        }  
        return 0;  
    }  

    public void start() {  
        running = true;
        // A missing or empty cached file means a fresh download, so the apks directory and an
        // empty local file are created first.
        if (getFileLength(url) == 0) {
        	
        	// 创建空文件
    		File parentFile = new File(StorageUtils.getExternalStorageDir(context), "/apks/");
    		if (!parentFile.exists() && !parentFile.isDirectory()) {
    			// mkdir creates only this last directory level, not missing parents.
    			parentFile.mkdir();
    		}
    		File localFileObj = new File(localFile);
    		if (!localFileObj.exists()) {
    			try {
    				localFileObj.createNewFile();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
        // Runs on the thread pool executor, so probing doesn't queue behind other AsyncTasks on
        // the default serial executor.
        new ProbeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url });
    }  

	
	  public class ProbeTask extends AsyncTask<String, Void, Integer> {
	
		  @Override
		  public Integer doInBackground(String... params) { 
			  // A size of 0 means not yet known. Once a size is known, a later start resumes from
			  // the cached length instead of probing again.
			  if (totalSize == 0) {
					HttpURLConnection httpConnection = null;
					try {
						// 总大小未知,先获取文件长度
						URL url = new URL(DownloadTask.this.url);
						httpConnection = (HttpURLConnection) url.openConnection();
						httpConnection.setConnectTimeout(5000);  
						httpConnection.setRequestMethod("GET");  
						// getContentLength returns -1 when the server gives no length.
						totalSize = httpConnection.getContentLength();
						//将新文件信息添加到数据库中
						dao.insertDownloadInfo(
								new Object[] { id, 0, url, totalSize });
						downloadedSize = 0;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (httpConnection != null) {
							httpConnection.disconnect();
						}
					} 
				} else {//如果totalSize已获取则读取本地文件已下载的大小
					// Resume offset: with 300000 of 1000000 bytes cached, the next range request
					// starts at byte 300000.
					downloadedSize = getFileLength(url);
				}
			  
			  return downloadedSize;
		  }

		@Override
		public void onPostExecute(Integer tempDownloadSize) {  
            super.onPostExecute(tempDownloadSize);
            // Stops a second start from launching another thread while this task is downloading.
            if (state == DOWNLOADING) {
            	//如果正在下载就返回
            	return;
            }
            // 未取到文件大小：按下载失败处理，下次开始时重新获取
            if (totalSize == 0) {
                running = false;
                // Message 4 carries the id in arg1 and 0 in arg2, the same signal a failed
                // download sends.
                handler.sendMessage(handler.obtainMessage(4, id, 0));
                return;
            }
            state = DOWNLOADING;
            
            // Arguments go end first, then start: the total size, then the probed downloaded size.
            DownloadThread thread = new DownloadThread(totalSize, tempDownloadSize, url);
        	thread.start();
            
        }
	    
	    
	}
	
	/**
	 * 下载的线程类 开启线程
	 * @ClassName: DownloadThread 
	 */
	public class DownloadThread  extends Thread {

		public int startPosition;
		public String url;
		public int endPosition;
		
		public DownloadThread(int endPosition,int startPosition,String url) {
			this.startPosition = startPosition;
			this.url = url;
			this.endPosition = endPosition;
		}
		public void run() {
			HttpURLConnection  httpURLConnection = null;
			RandomAccessFile  randomAccessFile = null;
			InputStream inputStream = null;
			
			try {
                URL fileUrl = new URL(url);
		        httpURLConnection =(HttpURLConnection) fileUrl.openConnection();
		        httpURLConnection.setConnectTimeout(5000);  
		        httpURLConnection.setRequestMethod("GET");  
		        // Asks for the bytes from the resume offset up to the total size, so only the
		        // missing part is sent.
		        httpURLConnection.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);  
		        httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
		        // In "rwd" mode each write of file content is synchronously written to the storage
		        // device.
		        randomAccessFile = new RandomAccessFile(localFile,"rwd");  
			    // Writing starts where the requested range starts.
			    randomAccessFile.seek(startPosition); 
			    inputStream = httpURLConnection.getInputStream();
			    byte[] buffer = new byte[1024*4];
			    int len = 0;
			    
			    int buff = 0;  
			    double progress = 0; //进度
			    int percent;  
			    Message msg;
			    Intent intent;
			    while ((len = inputStream.read(buffer)) != -1) {
			    	randomAccessFile.write(buffer, 0, len);  
			    	// startPosition doubles as the running count of bytes on disk. For example,
			    	// 450000 of 1000000 gives progress 45.0, truncated to percent 45.
			    	startPosition += len;
			    	buff += len;
			    	progress = (startPosition/(double)endPosition)*100;
			    	percent = (int)progress;
			    	
			    	currentTime =  System.currentTimeMillis();
			    	// Whole seconds since the last broadcast. For example, 2097152 bytes over 2
			    	// seconds gives 1048576 bytes per second, then 1024 after the division by
			    	// 1024.
			    	int interval = (int) ((currentTime - previousTime)/1000);
			    	if (interval  >= 1) {
						   downloadSpeed = buff/interval;
						   downloadSpeed = downloadSpeed/1024;
						   intent = new Intent();  
						   intent.putExtra("pro",percent);
						   intent.putExtra("downloadSpeed",downloadSpeed);
						   intent.setAction("android.intent.wdc.action.progress"+id);
						   context.sendBroadcast(intent);
						   previousTime = currentTime;
							buff = 0;
						}
			    	// The queue must already hold an Integer for this id, or the unboxing throws
			    	// and the catch reports message 4. The handler hears only when the percent
			    	// rises by at least one point.
			    	if (percent - ((Integer) BreakDownloadService.downloadQueue.get(id)) >= 1) {  
			    		BreakDownloadService.downloadQueue.put(id, percent); 
			    		// 3: 刷新进度
		                msg = handler.obtainMessage(3, percent);  
		                Bundle b = new Bundle();
		                msg.setData(b);
		                msg.arg1 = id;
		                handler.sendMessage(msg);  
					}  
			    	// Checked after each chunk is written, so a pause or stop takes effect after
			    	// at most one more buffer.
			    	if (state == PAUSE) { 
		                running = false;  
		                // 5: 已暂停
		                msg = handler.obtainMessage(5, percent);  
		                Bundle b = new Bundle();
		                msg.setData(b);
		                msg.arg1 = id;
		                handler.sendMessage(msg);  
		                break;
		            } else if (state == STOP) {
		                running = false;  
		                break;
		            }
			    	
				}
			    
			    // Still true only when the stream ended without a pause or stop, so completion is
			    // sent with the local file path in the bundle.
			    if (running) {
			    	// 2: 下载完成
					Message threadMsg = handler.obtainMessage(2);
					Bundle bundle = new Bundle();
					bundle.putString("localfile", localFile);
					threadMsg.setData(bundle);
					threadMsg.arg1 = id;
					handler.sendMessage(threadMsg); 
				}

			} catch (Exception e) {
				e.printStackTrace();
				// 4: 下载失败，可重新开始
				state = PAUSE;
				running = false;
				handler.sendMessage(handler.obtainMessage(4, id, 0));
			}finally{
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		
	}
	

    public boolean isDownloading() {  
        return state == DOWNLOADING;  
    }  
      
    public void pause() {  
        // Only sets the flag. The download thread sees it at its next chunk, stops, and sends
        // message 5.
        state = PAUSE;  
    }  
      
    public void cancelDownload(String taskUrl) {
		// STOP makes a running thread break out at its next chunk. Meanwhile, the records,
		// notification and cached file are removed here on the calling thread.
		state = STOP;
		// 从数据库中删除下载记录
		dao.deleteDownloadByUrl(taskUrl); 
		dao.deleteAppByApkUrl(new Object[]{taskUrl});
		BreakDownloadService.completedTasks.remove(Integer.valueOf(id));
		notificationManager.cancel(id);
		// 删除文件
		File file = new File(ApkCacheManager.getInstance()
				.getApkPath(context, taskUrl));
		file.delete();
	}

}
