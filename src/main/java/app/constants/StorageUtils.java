/*
 * Returns the app's external files directory only while external storage is mounted, and turns it
 * into an absolute path string. The path is empty when storage is unavailable or the directory
 * doesn't exist.
 */
package app.constants;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public abstract class StorageUtils {

	/**
	 * 取SD卡路径
	 * **/
	public static File getExternalStorageDir(Context context) {
		// 检查SD卡是否挂载
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return context.getExternalFilesDir(null);
		} else {
			return null;
		}
	}

	/**
	 * 取SD卡路径
	 * **/
	public static String getExternalStoragePath(Context context) {
		File exsternalFile = getExternalStorageDir(context);
		if ((null == exsternalFile) || (!exsternalFile.exists()))
			return "";
		return exsternalFile.getAbsolutePath();
	}

}
