/*
 * Handles app versions and updates. It reads the installed version name and compares dotted
 * versions. It asks a server for the latest version on a background thread, shows a confirm dialog
 * that starts UpdateApkService with the download url, and hands an APK file to the system
 * installer through a FileProvider. checkUpdate returns nothing directly; its result arrives only
 * as the Handler message with the given what.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.ht.weidiaocha.common.Const;
import com.ht.weidiaocha.model.VersionInfoModel;
import com.ht.weidiaocha.task.UpdateApkService;
import com.ht.weidiaocha.utils.HttpUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 版本检查、更新提示与APK安装
 */
public abstract class UpdateUtils {
	private static final String TAG = "Update";

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty name means the package lookup failed, and checkUpdate then sends an empty
			// ver.
			return "";
		}
	}

	/**
	 * 逐段按数字比较点分版本号，如 1.9 < 1.10；缺少的段按 0 计
	 */
	public static int compareVersion(String a, String b) {
		// For example, compareVersion("1.9", "1.10") compares 1 with 1, then 9 with 10, and
		// returns -1. "2.0" against "2" returns 0, because the missing part counts as 0.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Long.compare(versionPart(x, i), versionPart(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static long versionPart(String[] parts, int i) {
		// Each part keeps only its leading digits: "3beta" gives 3, and "rc1" gives an empty
		// string and so 0.
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	/**
	 * 在后台线程查询最新版本，结果(无新版本信息时为null)作为 what 消息发给 handler
	 */
	public static void checkUpdate(final String url, final String chn, final Handler handler, final Activity activity, final int what) {
		final String ver = getVersionName(activity);
		new Thread(() -> {
			VersionInfoModel model = null;
			try {
				String params = "chn=" + URLEncoder.encode(chn, "UTF-8") + "&ver=" + URLEncoder.encode(ver, "UTF-8");
				String body = HttpUtils.request(url, "post", params, null);
				if (!AppUtils.isBlank(body)) {
					model = new Gson().fromJson(body, VersionInfoModel.class);
				}
			} catch (Exception e) {
				AppLogger.error(TAG, "checkUpdate: " + e);
			}
			// This is sent after a caught failure too, with obj null, so the handler gets one
			// reply for each call.
			Message.obtain(handler, what, model).sendToTarget();
		}).start();
	}

	/**
	 * 提示新版本，确认后由 UpdateApkService 下载
	 */
	public static void showUpdateDialog(String currentVersion, String newVersion, float sizeMb, String whatsNew, final Activity activity, final String url) {
		String message = "当前版本：" + currentVersion + "\n最新版本：" + newVersion + "\n安装包大小：" + sizeMb + "M\n\n更新内容：\n" + whatsNew;
		new AlertDialog.Builder(activity)
				.setTitle("发现新版本")
				.setMessage(message)
				.setPositiveButton("立即更新", (dialog, which) ->
						activity.startService(new Intent(activity, UpdateApkService.class).putExtra("url", url)))
				.setNegativeButton("以后再说", null)
				.show();
	}

	/** 用系统安装器打开APK */
	public static void installApkFromPath(Context context, String apkPath) {
		Uri uri = FileProvider.getUriForFile(context, Const.FILE_AUTHORITIES, new File(apkPath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// The read grant lets the installer open the content URI, and NEW_TASK allows starting
		// from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	public static List<String> getInstalledPackageNames(Context context) {
		List<String> names = new ArrayList<>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			names.add(info.packageName);
		}
		return names;
	}
}
