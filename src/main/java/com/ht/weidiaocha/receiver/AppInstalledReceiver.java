package com.ht.weidiaocha.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ht.weidiaocha.db.DbService;
import com.ht.weidiaocha.db.DbServiceImp;
import com.ht.weidiaocha.download.AppOpenedService;

public class AppInstalledReceiver extends BroadcastReceiver {

	private DbService dbService;

	private NotificationManager nm;

	public AppInstalledReceiver(Context context) {
		dbService = new DbServiceImp(context);

		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			String packageName = intent.getDataString().replace("package:", "");// 去掉开头的"package:"前缀，得到包名
			if (packageName != null && !"".equals(packageName)) {
				new MyCancelTask(context, packageName).execute(packageName);
			}
		}
	}

	private class MyCancelTask extends AsyncTask<String, Void, String> {
		private String packageName;
		private Context context;

		public MyCancelTask(Context context, String packageName) {
			this.context = context;
			this.packageName = packageName;
		}

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (!TextUtils.isEmpty(result)) {
				AppOpenedService.startService(context, result, packageName);
			}

			// 更新数据库
			if (result != null) {
				dbService.deleteAppInfosByPackage(new Object[] { packageName });
			}

			sendRefreshAdaapterBro(context);
		}

	}

	private void sendRefreshAdaapterBro(Context context) {
		Intent mIntent = new Intent();
		mIntent.setAction("android.intent.wdc.action.refresh");
		context.sendBroadcast(mIntent);
	}

}
