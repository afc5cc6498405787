/*
 * Bound service that starts, pauses and cancels DownloadTask objects keyed by guid, and while
 * bound listens for package installs and connectivity changes. Clients bind, get the instance
 * through LocalBinder.getService and call these methods. The task maps are static, so they outlive
 * a single service instance. onCreate builds the notification manager and DAO, onBind registers
 * the receivers that use them, and onUnbind unregisters them.
 */
package com.ht.weidiaocha.download;

import db.DownloadDao;
import db.DownloadDaoImpl;

import receiver.NetworkChangeReceiver;
import receiver.PackageAddedReceiver;

import download.DownloadTask;

import app.common.ApkCacheManager;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "HandlerLeak", "UseSparseArrays" })
public class BreakDownloadService extends Service {
	// Keyed by the integer apk id, not the guid.
	public static Map downloadQueue = new HashMap();
	public static Map completedTasks = new HashMap();
	// guid 到下载任务的映射
	public static Map downloadTasks = new HashMap();
	public NotificationManager notificationManager;
	public DownloadDao downloadDao;
	public PackageAddedReceiver packageReceiver;
	public NetworkChangeReceiver networkReceiver;  // 网络变化监听

	public final LocalBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BreakDownloadService getService() {
			return BreakDownloadService.this;
		}
	}

	// Unknown guids are ignored; a cancelled task stays in downloadTasks.
	public void cancelDownload(String guid) {
		if (downloadTasks.get(guid) != null) {
			((DownloadTask) downloadTasks.get(guid)).cancelDownload(guid);
		}
	}

	// Must run on a thread with a Looper, because the handler below is created with new Handler()
	// on the calling thread.
	public void startDownload(String guid, String apkId, String packageName) {
		// A non-numeric apkId throws NumberFormatException before anything is stored.
		int id = Integer.parseInt(apkId);

		String fileDir = ApkCacheManager.getInstance().getApkPath(this, guid);
		// the task compares each new percentage with the last one kept here
		if (!downloadQueue.containsKey(id)) {
			downloadQueue.put(id, 0);
		}
		// Completion (2) and failure (4) are kept in the app's row, and the detail page refreshes
		// to install or retry.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				if (what == 2) {
					// Other message codes are ignored by this handler.
					downloadDao.updateStateByName("compelete", packageName);
					sendBroadcast(new Intent("android.intent.wdc.action.refresh"));
				} else if (what == 4) {
					downloadDao.updateStateByName("retry", packageName);
					sendBroadcast(new Intent("android.intent.wdc.action.refresh"));
				}
			}

		};
		// Reuses the task already stored for this guid. A task that is still downloading is not started
		// again.
		DownloadTask task = (DownloadTask) downloadTasks.get(guid);
		if (task == null) {
			// The handler, id and packageName are fixed when the task is first created; a later
			// call with the same guid but different apkId or packageName reuses the old task
			// unchanged.
			task = new DownloadTask(guid, fileDir, this, handler, id, notificationManager);
			downloadTasks.put(guid, task);
		}
		if (task.isDownloading()) {
			return;
		}
		task.start();
	}

	// Unknown guids are ignored.
	public void pauseDownload(String guid) {
		if (downloadTasks.get(guid) != null) {
			((DownloadTask) downloadTasks.get(guid)).pause();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Both receivers are created and registered on each onBind call.
		this.packageReceiver = new PackageAddedReceiver(this);
		IntentFilter packageAddedFilter = new IntentFilter();
		packageAddedFilter.addAction("android.intent.action.PACKAGE_ADDED");
		packageAddedFilter.addDataScheme("package");
		registerReceiver(this.packageReceiver, packageAddedFilter);

		// downloadDao is created in onCreate, which runs before onBind.
		this.networkReceiver = new NetworkChangeReceiver(this.downloadDao);
		IntentFilter networkChangeFilter = new IntentFilter();
		networkChangeFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(this.networkReceiver, networkChangeFilter);

		return this.binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// The receiver fields are not cleared after unregistering.
		if (this.packageReceiver != null) {
			unregisterReceiver(this.packageReceiver);
		}
		if (this.networkReceiver != null) {
			unregisterReceiver(this.networkReceiver);
		}
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here so the notification manager and DAO exist before any onBind call hands them
		// to the receivers and tasks.
		this.notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
		this.downloadDao = new DownloadDaoImpl(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Started-service requests do nothing extra; downloads are driven only through the binder
		// methods.
		return super.onStartCommand(intent, flags, startId);
	}
}
