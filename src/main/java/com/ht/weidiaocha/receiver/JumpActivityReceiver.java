/*
 * Routes a push tap to a screen. jumpToActivity first stores tid and typ in MyApplication static
 * fields, then picks what to start from the app's current top activity. onReceive unpacks the
 * broadcast built by JPushMsgReceiver's notification and calls jumpToActivity with its extras.
 */
package com.ht.weidiaocha.receiver;

import app.common.AppLogger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ht.weidiaocha.activity.DetailActivity;
import com.ht.weidiaocha.activity.ForgetPwdActivity;
import com.ht.weidiaocha.activity.LoginActivity;
import com.ht.weidiaocha.activity.MainActivity;
import com.ht.weidiaocha.activity.RegisterActivity;
import com.ht.weidiaocha.activity.SplashActivity;
import com.ht.weidiaocha.application.MyApplication;

public class JumpActivityReceiver extends BroadcastReceiver {
	// for Logcat TAG.
	public static final String TAG = JumpActivityReceiver.class.getSimpleName();

	public static void jumpToActivity(Context context, String tid, int typ) {
		// Set before any navigation, so the pending tid and typ stay in MyApplication even on
		// branches that start no activity.
		MyApplication.pushTaskId = tid;
		MyApplication.pushType = typ;

		Activity cur = MyApplication.getInstance().getTopAppActivity();

		// With no top activity, the context may not be an activity, so NEW_TASK is required to
		// start SplashActivity.
		if (cur == null) {
			AppLogger.info(TAG, "cur=null");

			Intent si = new Intent(context, SplashActivity.class);
			si.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(si);
		} else {
			AppLogger.info(TAG, "cur=" + cur);

			Class<?> cls = cur.getClass();
			if (cls == SplashActivity.class || cls == LoginActivity.class) {
				// do nothing.
			} else if (cls == RegisterActivity.class || cls == ForgetPwdActivity.class) {
				LoginActivity.launch(cur);
			} else if (cls == MainActivity.class) {
				Intent mi = new Intent(context, MainActivity.class);
				cur.startActivity(mi);
			} else {
				// Without MainActivity in the app's activity list, the app restarts from
				// SplashActivity. Otherwise a top DetailActivity is relaunched only for types
				// MainActivity.isPageType accepts, and every other case goes to MainActivity.
				if (MyApplication.getInstance().findActivity(MainActivity.class) == null) {
					cur.startActivity(new Intent(context, SplashActivity.class));
				} else if (MainActivity.isPageType(typ) && cls == DetailActivity.class) {
					Intent di = new Intent(context, DetailActivity.class);
					cur.startActivity(di);
				} else {
					Intent mi = new Intent(context, MainActivity.class);
					cur.startActivity(mi);
				}
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.ht.weidiaocha.intent.JUMPACTIVITY".equals(intent.getAction())) {
			String tid = intent.getStringExtra("tid");
			// tid is null when the extra is absent and is passed on as null; a missing typ becomes
			// -1.
			int typ = intent.getIntExtra("typ", -1);

			jumpToActivity(context, tid, typ);
		}
	}
}
