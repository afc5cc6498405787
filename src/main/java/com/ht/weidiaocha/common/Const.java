/*
 * App-wide constants for the file provider authority, the notification channel, ad ids, save
 * directories and the share image size limit. It also holds a storage root helper: getSavedRootDir
 * returns the app-specific external files directory only when external storage is mounted.
 * getSavedRootPath turns that directory into an absolute path, or returns an empty string when it
 * is unavailable.
 */
package com.ht.weidiaocha.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 常量存储器存储一些常量等
 */
public class Const {

    /**
     * 存储文件的authorities(与Manifest中保持一致)
     */
    public static final String FILE_AUTHORITIES = "com.ht.weidiaocha.FileProvider";

    /**
     * The channel id, the channel name and the notification id are used together when posting
     * survey notifications.
     */
    public static final String CHANNEL_ID_WENJUAN = "com.ht.weidiaocha.wenjuan";
    public static final String CHANNEL_NAME_WENJUAN = "问卷通知";
    public static final int NOTIFICATION_ID_WENJUAN = 32760;

    public static final String RESULT_FLAG_REFRESH = "refresh"; // 用于回调标记

    public static final String AD_Suyi_SPLASH_POS_ID = "YOUR_SUYI_SPLASH_POS_ID";

    /**
     * Both directories start and end with a slash so they can be appended to the root path and
     * then have a file name added.
     */
    public static final String SAVE_DIR_PHOTO = "/photos/";
    public static final String SAVE_DIR_APK = "/apks/";

    /**
     * 分享到微信的图片大小上限(KB)
     */
    public static final int SHARE_WEIXIN_IMG_KB = 32;

    public static final String AD_SUYI_APP_ID = "YOUR_SUYI_APP_ID";

    /**
     * 返回应用存储根目录(外部存储未挂载时返回null)
     *
     * @param context context
     * @return File
     */
    public static File getSavedRootDir(Context context) {
        // Without mounted external storage this returns null, and getExternalFilesDir itself may
        // also return null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // a path where only this app can read & write the files.
            return context.getExternalFilesDir(null);
        } else {
            return null;
        }
    }

    /**
     * 返回应用存储根目录路径(目录不可用时返回空字符串)
     *
     * @return String
     */
    public static String getSavedRootPath(Context context) {
        File file = getSavedRootDir(context);
        // A directory that is missing gives "" rather than a path, so callers should check for the
        // empty string before appending SAVE_DIR_PHOTO or SAVE_DIR_APK.
        if (file != null && file.exists()) {
            return file.getAbsolutePath();
        }
        return "";
    }
}
