/*
 * Service that records when tracked apps are found running. startTracking passes an apk id and
 * package name, onStartCommand queues them, and a timer polls running processes every 2 seconds.
 * Matching entries are saved through AppPrefs.saveAppStartIds and removed once the save succeeds,
 * and the service stops itself when nothing is left to track.
 */
package com.ht.weidiaocha.download;

import app.common.AppPrefs;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppOpenedService extends Service {

	/**
	 * Synchronized because the timer thread reads and removes entries while onStartCommand adds
	 * them on the main thread.
	 */
	public List<HashMap<String, String>> openedApps = Collections.synchronizedList(new ArrayList<HashMap<String, String>>());

	public Timer pollTimer;

	public TimerTask pollTask;

	/**
	 * Does nothing for a null context or an empty id or package name.
	 */
	public static void startTracking(Context context, String apkId, String pkgName) {
		if (context == null || TextUtils.isEmpty(apkId) || TextUtils.isEmpty(pkgName)) {
			return;
		}

		Intent intent = new Intent(context, AppOpenedService.class);
		intent.putExtra("apk_id", apkId);
		intent.putExtra("pkg_name", pkgName);
		context.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.pollTimer = new Timer();
		this.pollTask = new OpenedAppChecker(this);
		// First run is immediate, then every 2000 ms on the Timer's own thread.
		this.pollTimer.schedule(this.pollTask, 0, 2000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String apkId = intent.getStringExtra("apk_id");
			String pkgName = intent.getStringExtra("pkg_name");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("apk_id", apkId);
			map.put("pkg_name", pkgName);
			// Duplicates are not filtered: starting the same package twice queues two entries.
			this.openedApps.add(map);
		}
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		if (this.pollTask != null) {
			this.pollTask.cancel();
			this.pollTask = null;
		}
		if (this.pollTimer != null) {
			this.pollTimer.cancel();
			this.pollTimer = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public class OpenedAppChecker extends TimerTask {

		public Context context;
		public ActivityManager activityManager;

		public OpenedAppChecker(Context context) {
			this.context = context;
			this.activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
		}

		@Override
		public void run() {
			this.checkOpenedApps();
		}

		/**
		 * A tracked app counts as opened when a running process name exactly equals its package
		 * name. Entries whose save fails stay queued and are retried on the next tick.
		 */
		public final void checkOpenedApps() {
			if (openedApps.size() <= 0) {
				return;
			}

			List<HashMap<String, String>> openedList = new ArrayList<HashMap<String, String>>();

			List<ActivityManager.RunningAppProcessInfo> pids;

			// Collect tracked apps whose process is currently running
			for (int i = 0; i < openedApps.size(); i++) {
				// The process list is fetched again for each tracked entry.
				pids = this.activityManager.getRunningAppProcesses();
				for (ActivityManager.RunningAppProcessInfo pid : pids) {
					if (pid.processName.equals(openedApps.get(i).get("pkg_name"))) {
						openedList.add(openedApps.get(i));
						break;
					}
				}
			}

			// Holding the list's own lock keeps a concurrent add from slipping in between
			// removeAll and the empty check.
			synchronized (openedApps) {
				if (AppPrefs.saveAppStartIds(this.context, openedList)) {
					openedApps.removeAll(openedList);
				}
				// stopSelf leads to onDestroy, which cancels the task and the timer.
				if (openedApps.size() <= 0) {
					AppOpenedService.this.stopSelf();
				}
			}
		}
	}
}
