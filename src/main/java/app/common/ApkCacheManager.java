package app.common;

import app.constants.StorageUtils;

import android.content.Context;

import java.io.File;

/**
 * 
 * apk下载文件管理类
 * 
 */
public class ApkCacheManager {
	public static ApkCacheManager instance;

	public static ApkCacheManager getInstance() {
		if (instance == null) {
			instance = new ApkCacheManager();
		}

		return instance;
	}

	/**
	 * The file name runs from the last "/" before the query to its "?". For example,
	 * ".../dl/app.apk?v=2" becomes "<storage>/apks/app.apk". Returns null when the storage
	 * directory is unavailable.
	 */
	public String getApkPath(Context context, String apkUrl) {
		if (ensureApkDir(context)) {
			String string;
			if (apkUrl.contains("?")) {
				string = StorageUtils.getExternalStoragePath(context)
						+ "/apks/"
						+ apkUrl.substring(apkUrl.lastIndexOf("/", apkUrl.indexOf("?")) + 1,
								apkUrl.indexOf("?"));
			} else {
				string = StorageUtils.getExternalStoragePath(context)
						+ "/apks/"
						+ apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
			}
			return string;
		}
		return null;
	}

	/**
	 * The result depends only on the storage directory being present. The apks folder is created
	 * when absent, and the mkdirs result is not checked.
	 */
	public boolean ensureApkDir(Context context) {
		// 判断存储目录是否可用
		File picDir = StorageUtils.getExternalStorageDir(context);
		boolean sdCardExist = picDir != null;

		if (sdCardExist) {
			File file = new File(picDir, "/apks/");
			if (!file.exists()) {
				file.mkdirs();
			}

			return true;
		}
		return false;
	}
}
