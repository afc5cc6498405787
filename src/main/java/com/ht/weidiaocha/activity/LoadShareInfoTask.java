/*
 * Posts a JSON request body to a share URL on a background thread and turns the reply into a
 * ShareInfo, downloading the share image and compressing it into a file. doInBackground expects
 * the URL at index 0 and the request body at index 1. It keeps retrying the request until it gets
 * a non-blank reply or the Context is gone. onPostExecute passes the result, which is null on any
 * failure, to the Callback only if the Context is still alive. The Context is held through a
 * WeakReference, so the running task does not keep it from being collected.
 */
package com.ht.weidiaocha.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ht.weidiaocha.common.Const;
import com.ht.weidiaocha.model.ShareInfo;
import com.ht.weidiaocha.utils.HttpUtils;
import com.ht.weidiaocha.utils.ImgUtils;
import app.common.AppUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadShareInfoTask extends AsyncTask<String, Void, ShareInfo> {

    /**
     * Checked before each request attempt and again before the result is delivered.
     */
    private final WeakReference<Context> refer;
    private final Callback callback;
    private final String outImgPath;
    private final String outImgName;

    LoadShareInfoTask(Context context, Callback callback, String outImgPath, String outImgName) {
        refer = new WeakReference<>(context);
        this.callback = callback;
        this.outImgPath = outImgPath;
        this.outImgName = outImgName;
    }

    @Override
    protected ShareInfo doInBackground(String... strings) {
        // With fewer than two parameters the task yields null, and the callback still receives
        // that null.
        if (strings == null || strings.length < 2) {
            return null;
        }

        String shareUrl = strings[0];
        if (AppUtils.isBlank(shareUrl)) {
            return null;
        }


        String reqJson = strings[1];
        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("Content-Type", "application/json");

        // 在Context可用期间一直重试，直到得到响应
        String respJson = null;
        // The loop ends only when a non-blank reply arrives or the Context dies, so a server that
        // keeps failing keeps this thread busy.
        while (AppUtils.isContextAlive(refer) && AppUtils.isBlank(respJson)) {
            respJson = HttpUtils.request(shareUrl, "post", reqJson, headMap);
        }

        if (!AppUtils.isContextAlive(refer)) {
            return null;
        }

        if (AppUtils.isBlank(respJson)) {
            return null;
        }

        ShareInfo shareInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(respJson);
            // Only a ret_code of "1" builds a ShareInfo; any other code returns null, and a
            // missing key makes getString throw, which is handled below.
            if ("1".equals(jsonObject.getString("ret_code"))) {
                shareInfo = new ShareInfo();
                shareInfo.setShareUrl(jsonObject.getString("shareUrl"));
                shareInfo.setShareTitle(jsonObject.getString("shareTitle"));
                shareInfo.setShareContent(jsonObject.getString("shareContent"));

                File file = HttpUtils.downloadFile(jsonObject.getString("shareImageUrl"), outImgPath, outImgName); // 此操作会执行耗时缓慢，耗流量
                Bitmap bitmap;
                // If the download yields no file, the ShareInfo is still returned, just without an
                // image path.
                if (file != null) {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // The compressed image is written under the same path and name as the
                    // download, with Const.SHARE_WEIXIN_IMG_KB (32) as the size target.
                    shareInfo.setShareImagePath(ImgUtils.compressToFileByQuality(bitmap, Const.SHARE_WEIXIN_IMG_KB, outImgPath, outImgName));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing field discards the partly filled ShareInfo, so the callback gets null
            // rather than an incomplete object.
            shareInfo = null;
        }

        return shareInfo;
    }

    @Override
    protected void onPostExecute(ShareInfo shareInfo) {
        super.onPostExecute(shareInfo);

        // If the Context was collected while the task ran, the callback is skipped entirely.
        if (!AppUtils.isContextAlive(refer)) {
            return;
        }

        if (callback != null) {
            callback.onCompleted(shareInfo);
        }
    }

    /**
     * onCompleted runs on the main thread and receives either a filled ShareInfo or null.
     */
    public interface Callback {
        void onCompleted(ShareInfo shareInfo);
    }
}
