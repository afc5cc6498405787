/*
 * Downloads the file at a URL in the background and reports to the given Handler. doInBackground
 * takes the first parameter as the URL and saves under its last "/" segment, on external storage
 * when mounted. downloadFile then does an HTTP GET, sends the rounded size once, and calls
 * saveFile, whose per-chunk percentages onProgressUpdate forwards. onPostExecute reports the saved
 * path only on success. The fields filePath and fileLength carry state between these steps.
 */
package com.ht.weidiaocha.task;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * <p>Title: DownloadFileTask</p>
 * <p>Description: 下载任务</p>
 * 
 */
public class DownloadFileTask extends AsyncTask<String, Integer, Integer> {

	/** 下载地址 **/
	private String url = "";

	/**
	 * Set in doInBackground and read in onPostExecute, so the finish message carries the path
	 * actually chosen.
	 */
	private String filePath;

	/**
	 * Message codes: TOTAL_LENGTH puts size text in obj, UPDATE_PROGRESS a percent in arg1,
	 * FINISH_UPDATE the file path in obj.
	 */
	public static final int TOTAL_LENGTH = 10;
	public static final int UPDATE_PROGRESS = 11;
	public static final int FINISH_UPDATE = 12;

	private Handler handler;
	
	/**
	 * Response content length in bytes, the denominator saveFile uses for the percentage.
	 */
	private double fileLength = 0;

	public DownloadFileTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(String... params) {
		this.url = params[0];
		// Takes the last path segment as the file name, e.g. ".../dl/app.apk" gives "app.apk".
		String fileName = url.split("/")[(url.split("/").length) - 1];
		filePath = Environment.getDataDirectory().getAbsolutePath() + File.separator + fileName;
		if (isSDcardExist()) {
			filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName;
		}
		// 开始下载文件，1 表示成功
		return downloadFile(new File(filePath)) ? 1 : 0;
	}

	/***
	 * 判断SD卡是否存在
	 */
	private boolean isSDcardExist() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		} else {
			return false;
		}
	}

	/***
	 * 下载文件
	 * @param file 保存下载内容的文件
	 * @return 是否下载成功
	 */
	private boolean downloadFile(File file) {
		String pre = "";
		HttpClient mHttpClient = new DefaultHttpClient();
		try {
			HttpGet mHttpGet = new HttpGet(url);

			HttpResponse response = null;
			response = mHttpClient.execute(mHttpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity mHttpEntity = response.getEntity();
				fileLength = mHttpEntity.getContentLength();
				pre = "K";
				double fileSize = fileLength / (double) 1024;
				try {
					long roundFileSize = Math.round(fileSize);
					// Switches to megabytes above 1024 K, e.g. 3,500,000 bytes gives 3418 K, so
					// the text becomes "3M".
					if (roundFileSize > 1024) {
						pre = "M";
						fileSize = fileLength / (double) 1024 / (double) 1024;
						roundFileSize = Math.round(fileSize);
					}
					
					Message mMessage = Message.obtain();
					mMessage.what = TOTAL_LENGTH;
					mMessage.obj = roundFileSize + pre;
					handler.sendMessage(mMessage);
					
					return saveFile(mHttpEntity.getContent(), file);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after saveFile returns, so the whole body is written before the connection is
			// released.
			mHttpClient.getConnectionManager().shutdown();
		}
		return false;
	}

	/***
	 * 将下载的内容保存到文件中
	 * @param inputStream 下载内容
	 * @param file 保存的文件
	 * @return 是否保存成功
	 */
	private boolean saveFile(InputStream inputStream, File file) {
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length = 0;
			int count = 0;
			while ((length = inputStream.read(buffer)) != -1) {
				count += length;
				// Cumulative bytes over total length, e.g. 512,000 of 1,024,000 gives 50.
				publishProgress((int) ((float) count / (float) fileLength * 100));
				output.write(buffer, 0, length);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		Message mMessage = Message.obtain();
		mMessage.what = UPDATE_PROGRESS;
		// Percent computed in saveFile.
		mMessage.arg1 = values[0];
		handler.sendMessage(mMessage);

		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// 下载失败时不报告完成
		if (result != 1) {
			return;
		}

		Message mMessage = Message.obtain();
		mMessage.what = FINISH_UPDATE;
		mMessage.obj = filePath;
		handler.sendMessage(mMessage);

		super.onPostExecute(result);
	}
}
