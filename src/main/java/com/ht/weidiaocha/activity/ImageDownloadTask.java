/*
 * Downloads one image on a background thread, recompresses it to the size limit in
 * Const.SHARE_WEIXIN_IMG_KB, and hands the resulting path to a callback on the UI thread. The
 * context is held weakly and checked before the download and again before the callback. If the
 * context is gone, the work stops or the result is dropped.
 */
package com.ht.weidiaocha.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ht.weidiaocha.common.Const;
import com.ht.weidiaocha.utils.HttpUtils;
import com.ht.weidiaocha.utils.ImgUtils;
import app.common.AppUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageDownloadTask extends AsyncTask<String, Void, String> {

    /**
     * Held weakly, so a running task does not keep the context from being collected.
     */
    private final WeakReference<Context> refer;
    private final ImageDownloadCallback callback;
    private final String outImgPath;
    private final String outImgName;

    public ImageDownloadTask(Context context, ImageDownloadCallback callback, String outImgPath, String outImgName) {
        refer = new WeakReference<>(context);
        this.callback = callback;
        this.outImgPath = outImgPath;
        this.outImgName = outImgName;
    }

    @Override
    protected String doInBackground(String... strings) {
        // A missing or blank url, or a context that is already gone, gives null. onPostExecute
        // still passes that null to the callback if the context is alive by then.
        if (strings == null || strings.length <= 0) {
            return null;
        }

        String shareImageUrl = strings[0];

        if (AppUtils.isBlank(shareImageUrl)) {
            return null;
        }

        if (!AppUtils.isContextAlive(refer)) {
            return null;
        }

        File file = HttpUtils.downloadFile(strings[0], outImgPath, outImgName); // 此操作会执行耗时缓慢，耗流量
        Bitmap bitmap;
        if (file != null) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // The compressed file is written under the same path and name as the download.
            return ImgUtils.compressToFileByQuality(bitmap, Const.SHARE_WEIXIN_IMG_KB, outImgPath, outImgName);
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (!AppUtils.isContextAlive(refer)) {
            return;
        }
        if (callback != null) {
            callback.onImageReady(s);
        }
    }

    public interface ImageDownloadCallback {
        void onImageReady(String imgPath);
    }
}
