/*
 * Works out where downloaded APK files live under the app's saved root directory from Const,
 * creating the apks folder when a root exists. Also derives local file names from download URLs.
 */
package com.ht.weidiaocha.utils;

import android.content.Context;

import com.ht.weidiaocha.common.Const;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class SDcardTools {
    private static SDcardTools instance;
    public static int flag;

    private SDcardTools() {
    }

    public static SDcardTools getInstance() {
        if (instance == null) {
            instance = new SDcardTools();
        }
        return instance;
    }

    /**
     * Reports storage as available whenever Const returns a root directory, and creates the apks
     * subfolder as a side effect. A true result means only that a root directory was returned.
     */
    public boolean hasSdcard(Context context) {
        File savedRootDir = Const.getSavedRootDir(context);
        if (savedRootDir != null) {
            File apkDir = new File(savedRootDir, "/apks/");
            if (!apkDir.exists()) {
                apkDir.mkdirs();
            }
            return true;
        }
        return false;
    }

    public String getLocalFile(Context context, String netFileStr) {
        if (hasSdcard(context)) {
            String filePath;
            // The file name is the text between the last '/' before the query and its '?', e.g.
            // "dl/app.apk?v=2" gives "app.apk".
            if (netFileStr.contains("?")) {
                filePath = Const.getSavedRootPath(context) + "/apks/"
                        + netFileStr.substring(netFileStr.lastIndexOf("/", netFileStr.indexOf("?")) + 1,
                        netFileStr.indexOf("?"));
            } else {
                // Without a query, the name is everything after the last '/', or the whole string
                // when there is no '/', because lastIndexOf gives -1.
                filePath = Const.getSavedRootPath(context) + "/apks/"
                        + netFileStr.substring(netFileStr.lastIndexOf("/") + 1);
            }
            return filePath;
        } else {
            return null;
        }
    }

    public List<String> getApkFiles(Context context) {
        if (hasSdcard(context)) {
            File currentPath = new File(Const.getSavedRootPath(context) + "/apks/");
            List<String> apksList;
            if (currentPath.exists() && currentPath.isDirectory()) {
                // Returns bare file names, not full paths, in a fixed-size list from
                // Arrays.asList. Null means no storage or no apks directory.
                apksList = Arrays.asList(currentPath.list());
            } else {
                apksList = null;
            }
            return apksList;
        } else {
            return null;
        }
    }

    public String getPackagePath(Context context) {
        return context.getFilesDir().toString();
    }

    public String getImageName(String imgUrl) {
        if (imgUrl != null) {
            // "img/a/b.png" gives "b.png", and a URL ending in '/' gives "".
            return imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
        } else {
            return "";
        }
    }
}
