/*
 * Downloads an APK from the URL in the start intent, shows its progress in a custom notification,
 * then hands the finished file to the installer. onCreate builds the notification and starts a 500
 * ms timer, and onStartCommand picks the target path and runs downloadApk on a new thread. The
 * download thread writes the shared progress field as bytes arrive, the timer thread reads it and
 * posts message 102, and the handler applies it to the RemoteViews. Message 101 carries the
 * formatted total size, 103 means the file is written and starts the install, and 104 means the
 * download failed.
 */
package com.ht.weidiaocha.task;

import app.common.ApkCacheManager;
import app.common.AppUtils;
import app.common.UpdateUtils;
import app.constants.StorageUtils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ht.weidiaocha.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateApkService extends Service {

	public String url;
	public Notification notification;
	public NotificationManager notificationManager;
	/**
	 * Byte count from the response's Content-Length, read by writeStreamToFile to turn bytes
	 * written into a percentage.
	 */
	public double fileSize = 0;
	public String apkPath;
	public Timer timer;
	public TimerTask timerTask;
	/**
	 * Percentage written by the download thread and polled by the timer thread.
	 */
	public int progress;
	public static RemoteViews remoteViews;
	public int notificationId = 10;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service, so
	 * each notification update below runs there.
	 */
	public Handler handler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case 103:
					// Stopping the timer before cancelling the notification matters: a later 102
					// would call notify again and bring the cancelled notification back.
					if(timer != null && timerTask != null){
						timer.cancel();
						timerTask.cancel();
						timer = null;
						timerTask = null;
					}
					notificationManager.cancel(notificationId);
					UpdateUtils.installApkFromPath(getApplicationContext(), apkPath);
					stopSelf();
					break;
				case 102:
					remoteViews.setTextViewText(R.id.progress, "已下载" + msg.arg1 + "%");
					remoteViews.setProgressBar(R.id.progressBar, 100, msg.arg1, false);
					notificationManager.notify(notificationId, notification);
					// The percentage is truncated to int, so 100 arrives only once every byte has
					// been counted.
					if(msg.arg1 == 100){
						remoteViews.setTextViewText(R.id.progress, "下载完成！");
						remoteViews.setProgressBar(R.id.progressBar, 100, 100, false);
						notificationManager.notify(notificationId, notification);
					}
					break;
				case 101:
					// obj is the string built in downloadApk, such as "5M".
					remoteViews.setTextViewText(R.id.totalSize, "共" + msg.obj.toString());
					notificationManager.notify(notificationId, notification);
					break;
				case 104: // 下载失败
					notificationManager.cancel(notificationId);
					Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
					stopSelf();
					break;
			}
		}


	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate() {
		super.onCreate();
		createNotification();
		startProgressTimer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// On the failure path the handler never cancels the timer, so this is where it stops.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		AppUtils.openNotificationSettingsIfDisabled(this);
		if(intent != null) {
			url = intent.getStringExtra("url"); // 获取url
			// The file name is the last path segment of the URL, so a URL ending in /app.apk gives
			// app.apk.
			String[] split = url.split("/");
			String fileName = split[split.length -1];
			// Internal files directory by default; replaced by the external apks directory when
			// ensureApkDir reports success.
			apkPath = getFilesDir().getAbsolutePath() + File.separator +
				  fileName;
			if (ApkCacheManager.getInstance().ensureApkDir(this)) {
				apkPath = StorageUtils.getExternalStoragePath(this) + "/apks/" + fileName;
			}
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					downloadApk(new File(apkPath));
				}
			}).start();
		}
		return super.onStartCommand(intent, flag, startId);
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	public final void createNotification(){
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// This channel id must match the one passed to the builder below, or the notification
			// is not posted on API 26 and later.
			String default_notification_channel_id = "100";
			NotificationChannel channel = new NotificationChannel(default_notification_channel_id, "app_updating", NotificationManager.IMPORTANCE_LOW);
				channel.setSound(null,null);
				channel.enableVibration(false);
				channel.enableLights(false);
				notificationManager.createNotificationChannel(channel);
		}
		remoteViews = new RemoteViews(getPackageName(), R.layout.notification_update);
		// The bar stays indeterminate until the first 102 message sets a real value.
		remoteViews.setProgressBar(R.id.progressBar, 100, 0, true);
		notification = new NotificationCompat.Builder(this, "100")
				.setContent(remoteViews)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_download_small)
				.setTicker(getString(R.string.start_downloading))
				.setPriority(NotificationCompat.PRIORITY_LOW)
				.build();

		notificationManager.notify(notificationId, notification); // 启动下载提示
	}
	
	public final void downloadApk(File file){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			if(response.getStatusLine().getStatusCode() == 200){
				HttpEntity entity = response.getEntity();
				// Content-Length is negative when the server omits it; progress then never rises
				// above zero and the timer posts nothing.
				fileSize = entity.getContentLength();
				// Example: 5,242,880 bytes gives 5120 K, which exceeds 1024, so it is recomputed
				// as 5 M; exactly 1,048,576 bytes stays "1024K".
				long apkSize = Math.round(fileSize/1024);
				String unit = "K";
				if(apkSize > 1024){
					apkSize = Math.round(fileSize/1024/1024);
					unit = "M";
				}
				// 发送消息
				Message message = Message.obtain();
				message.what = 101;
				message.obj = apkSize + unit;
				handler.sendMessage(message);
				// Only a fully written file returns here; a non-200 status, an exception or a
				// failed write falls through to message 104.
				if (writeStreamToFile(entity.getContent(), file)) { // 写文件
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs before message 104 is sent, on success and failure alike.
			httpClient.getConnectionManager().shutdown();
		}
		handler.sendEmptyMessage(104);
	}
	
	/** 开启进度条更新检查的定时器*/
	public final void startProgressTimer(){
		timer = new Timer();
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				// Skips posts until the first bytes are counted, so the bar is not reset to 0.
				if(progress > 0){
					Message message = Message.obtain();
					message.what = 102;
					message.arg1 = progress;
					handler.sendMessage(message);
				}
			}
		};
		// First run after 500 ms, then every 500 ms until cancelled.
		timer.schedule(timerTask, 500, 500);
	}

	public final boolean writeStreamToFile(InputStream input, File file){
		FileOutputStream out = null;
		try{
			out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int count = 0;
			int size;
			while((size = input.read(buf)) != -1){
				count += size;
				// Float division keeps fractions; for example 512,000 of 1,024,000 bytes gives 50,
				// where int division would give 0.
				progress = (int) ((float)count / (float)fileSize * 100);
				out.write(buf, 0, size);
			}
			handler.sendEmptyMessage(103);
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(out != null){
				try{
					out.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		// Reached only after an exception; the caller then reports failure.
		return false;
	}
}
