/*
 * Downloads one file over HTTP into a local file and resumes from the bytes already on disk.
 * download() creates the apks directory and an empty target file on a first start, then an
 * AsyncTask either reads the content length (recording it in the database) or measures the
 * existing file. Back on the main thread, it starts a worker thread that requests a byte range and
 * writes it at the matching offset. The worker reports to the Handler by message code (3 progress,
 * 5 paused, 4 failed, 2 finished) and broadcasts percent and speed about once a second. pause()
 * and cancel() work through the volatile state, which the worker checks after each chunk.
 */
package com.ht.weidiaocha.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ht.weidiaocha.common.Const;
import com.ht.weidiaocha.db.DbService;
import com.ht.weidiaocha.db.DbServiceImp;
import com.ht.weidiaocha.utils.SDcardTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载器类: 解释：主要是配合BreakDownloadService类使用
 * 
 */
public class Downloader {
	// 线程状态
	private static final int INIT = 1, DOWNLOADING = 2, PAUSE = 3, CANCEL = 4;
	// 主线程handler
	private Handler mHandler;
	// 要下载的文件的地址
	private String urlstr;
	// 下载文件要存放的本地文件
	private String localfile;
	// 原始文件的大小
	private int fileSize = 0;
	// 已经完成的文件大小
	private int compelete_size;
	/**
	 * Written by the caller, the AsyncTask callback and the worker thread; volatile so the worker
	 * sees a pause or cancel set from another thread.
	 */
	private volatile int state = INIT;
	// 任务的id
	private int id;
	// notification实例
	private NotificationManager nm;
	private Context context;
	/**
	 * Set on every download() and cleared by the worker on pause or cancel, so code 2 is sent only
	 * when the read loop reached end of stream.
	 */
	private boolean canInstall = false;
	// 数据库接口
	private DbService dbService;
	// 下载速度
	public static int downloadSpeed;
	// 上一刻时间
	private static long priorTime;
	// 当前时间
	private long curTime;

	/**
	 * id serves as message arg1, notification id, broadcast action suffix and key in the
	 * BreakDownloadService collections.
	 */
	public Downloader(String urlstr, String localfile, Context context, Handler mHandler, int id,
					  NotificationManager nm) {
		this.id = id;
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.mHandler = mHandler;
		this.nm = nm;
		this.context = context;
		this.dbService = new DbServiceImp(context);
	}

	/**
	 * 下载方法：解释主要是开启任务
	 */
	public void download() {
		// canInstall为true表示下载完成后可以安装
		canInstall = true;
		// Nothing downloaded yet, so the directory and an empty file must exist before the worker
		// opens the file with RandomAccessFile.
		if (this.getCompleteSize(urlstr) == 0) {
			File file = new File(Const.getSavedRootDir(context), "/apks/");
			if (!file.exists() && !file.isDirectory()) {
				file.mkdir();
			}
			File file1 = new File(this.localfile);
			if (!file1.exists()) {
				try {
					file1.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		MyGetFileLengthTask myGetFileLengthTask = new MyGetFileLengthTask();
		// The thread pool executor keeps this lookup from waiting behind other AsyncTasks on the
		// default serial executor.
		myGetFileLengthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlstr);
	}

	/**
	 * 该下载任务是否正在下载
	 */
	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	/**
	 * 删除该下载任务在数据库里的下载记录
	 */
	public void delete(String url) {
		dbService.deleteDownloadInfo(url);
	}

	/**
	 * 暂停该下载任务
	 */
	public void pause() {
		// Takes effect at the worker's next chunk; the partial file stays on disk so a later
		// download() resumes from its length.
		state = PAUSE;
	}

	/**
	 * 取消这个下载任务，并且删除下载记录信息以及删除可能已经下载的APK*
	 */
	public void cancel(String url) {
		// Set first so a running worker stops at its next chunk without sending the finish
		// message.
		state = CANCEL;
		dbService.deleteDownloadInfo(url);
		dbService.deleteAppInfosByUrl(new Object[]{url});
		BreakDownloadService.completedTasks.remove(Integer.valueOf(id));
		nm.cancel(id);
		File file = new File(SDcardTools.getInstance().getLocalFile(context, url));
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 重置下载任务状态
	 */
	public void reset() {
		state = INIT;
	}

	/**
	 * 获取下载任务已经下载的进度*
	 */
	private Integer getCompleteSize(String url) {
		File file = new File(SDcardTools.getInstance().getLocalFile(context, url));
		int filesize = 0;
		if (file.exists()) {
			// This byte count is the offset a resumed download starts from.
			filesize = (int) file.length();
		}
		return filesize;
	}

	/**
	 * 异步获取文件的进度线程任务类
	 */
	private class MyGetFileLengthTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// fileSize stays 0 until a length lookup succeeds; afterwards the size already on disk
			// is used instead of asking the server again.
			if (fileSize == 0) {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(urlstr);
					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(5 * 1000);
					connection.setRequestMethod("GET");
					fileSize = connection.getContentLength();
					dbService.insertDownloadInfo(new Object[]{id, 0, url, fileSize});
					compelete_size = 0;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			} else {
				compelete_size = getCompleteSize(urlstr);
			}
			return compelete_size;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A worker is already running, so a repeated download() does not start a second
			// thread.
			if (state == DOWNLOADING) {
				return;
			}
			// 未取到文件大小：按下载失败处理，下次开始时重新获取
			if (fileSize == 0) {
				mHandler.sendMessage(mHandler.obtainMessage(4, id, 0));
				return;
			}
			state = DOWNLOADING;
			MyThread mythreads = new MyThread(fileSize, result, urlstr);
			mythreads.start();
		}
	}

	/**
	 * 下载线程类，由异步任务启动
	 */
	private class MyThread extends Thread {
		// 已经下载的文件大小,初值为0
		private int compeleteSize;
		private String urlstr;
		// 原始文件的大小
		private int fileSize;

		public MyThread(int fileSize, int compeleteSize, String urlstr) {
			this.compeleteSize = compeleteSize;
			this.urlstr = urlstr;
			this.fileSize = fileSize;
		}

		@Override
		public void run() {
			HttpURLConnection connection = null;
			RandomAccessFile randomAccessFile = null;
			InputStream inputStream = null;
			try {
				URL url = new URL(this.urlstr);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5 * 1000);
				connection.setRequestMethod("GET");
				// Resume point, e.g. 1000000 bytes on disk asks the server for bytes from 1000000
				// on, and seek below writes them at that same offset.
				connection.setRequestProperty("Range", "bytes=" + this.compeleteSize + "-" + this.fileSize);
				connection.setRequestProperty("Connection", "Keep-Alive");
				randomAccessFile = new RandomAccessFile(localfile, "rwd");
				randomAccessFile.seek(this.compeleteSize);
				inputStream = connection.getInputStream();
				byte[] b = new byte[1024 * 4];
				int len = 0;
				int length = 0;
				while ((len = inputStream.read(b)) != -1) {
					randomAccessFile.write(b, 0, len);
					length = length + len;
					this.compeleteSize = this.compeleteSize + len;
					// Percent of the total, e.g. 2500000 of 10000000 bytes gives 25.
					int pro = (int) (((double) compeleteSize / (double) fileSize) * 100);
					curTime = System.currentTimeMillis();
					// Whole seconds since the last broadcast; speed is bytes since then per second
					// in KB, e.g. 3145728 bytes over 2 s gives 1536, and length restarts the
					// count.
					int dealTime = (int) ((curTime - priorTime) / 1000);
					if (dealTime >= 1) {
						downloadSpeed = length / dealTime / 1024;
						length = 0;
						Intent intent = new Intent();
						intent.putExtra("pro", pro);//所有正在下载文件 下载的进度条 变化时,该广播发出
						intent.putExtra("downloadSpeed", downloadSpeed);//所有正在下载的文件的实时下载速度
						intent.setAction("android.intent.wdc.action.progress" + id);
						context.sendBroadcast(intent);//正在下载的文件 进度变化时,发送该广播;
						priorTime = curTime;
					}
					/*
					 * 进度每增加1%才通知一次
					 */
					if ((pro - (Integer) BreakDownloadService.downloadQueue.get(id)) >= 1) {
						BreakDownloadService.downloadQueue.put(id, pro);
						Message message = mHandler.obtainMessage(3, pro);
						message.setData(new Bundle());
						message.arg1 = id;
						mHandler.sendMessage(message);
					}
					// Checked after the chunk was written, so the bytes already read are kept for
					// resuming.
					if (state == PAUSE) {
						canInstall = false;
						Message message = mHandler.obtainMessage(5, pro);
						message.setData(new Bundle());
						message.arg1 = id;
						mHandler.sendMessage(message);
						break;
					} else if (state == CANCEL) {
						canInstall = false;
						break;
					}
				}
				if (canInstall) {
					Message message = mHandler.obtainMessage(2);
					Bundle bundle = new Bundle();
					bundle.putString("localfile", localfile);
					message.setData(bundle);
					message.arg1 = id;
					mHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 4: 下载失败，可重新开始
				state = PAUSE;
				mHandler.sendMessage(mHandler.obtainMessage(4, id, 0));
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
