/*
 * When a package is installed, this looks up the stored download for that package in an AsyncTask,
 * off the main thread. Back on the main thread it starts AppOpenedService tracking with the row's
 * id, deletes the row and broadcasts a refresh. The dao and the notification manager are built
 * once in the constructor from the given context, and every task shares them.
 */
package receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import db.DownloadDao;
import db.DownloadDaoImpl;
import com.ht.weidiaocha.download.AppOpenedService;

public class PackageAddedReceiver extends BroadcastReceiver {

	private DownloadDao dao;

	private NotificationManager nm;

	public PackageAddedReceiver(Context context) {
		dao = new DownloadDaoImpl(context);

		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// For example, "package:com.example.demoapp" becomes "com.example.demoapp".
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
			// 找到下载该包的App任务id
			Object id = dao.queryAppByPackage(params[0]).get("id");
			// When no row matches, the map has no "id", so result is null; tracking and deletion
			// are then skipped and only the refresh follows.
			return id == null ? null : id.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// An empty id skips tracking, but it is not null, so the row below is still deleted.
			if (!TextUtils.isEmpty(result)) {
				AppOpenedService.startTracking(context, result, packageName);
			}

			// 更新数据库
			if (result != null) {
				dao.deleteAppByPackage(new Object[] { packageName });
			}

			// The refresh is sent whether or not a row matched, so the broadcast also marks that
			// the lookup has finished.
			sendRefreshBroadcast(context);
		}

	}

	private void sendRefreshBroadcast(Context context) {
		Intent mIntent = new Intent();
		mIntent.setAction("android.intent.wdc.action.refresh");
		context.sendBroadcast(mIntent);
	}

}
