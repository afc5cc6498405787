/*
 * Posts a JSON body to a URL on a background thread, retrying until a non-blank reply arrives or
 * the weakly held context is no longer alive. It then builds a ShareInfo from the reply and
 * downloads and compresses its image into the given cache directory and name. The result, which is
 * null on any failure, goes to the callback on the UI thread only while the context is still
 * alive. Callers execute it with the URL as the first param and the request body as the second.
 */
package com.ht.weidiaocha.activity;

import app.common.AppUtils;
import com.ht.weidiaocha.utils.ImgUtils;
import com.ht.weidiaocha.utils.HttpUtils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ht.weidiaocha.common.Const;
import com.ht.weidiaocha.model.ShareInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfoLoader extends AsyncTask<String, Void, ShareInfo> {

	public interface ShareInfoCallback {
		void onShareInfoReady(ShareInfo shareInfo);
	}

	/**
	 * Held weakly; every retry pass and the final delivery check whether it is still alive.
	 */
	public final WeakReference<Context> contextRef;
	public final ShareInfoCallback listener;
	public final String cacheDir;
	public final String cacheName;

	public ShareInfoLoader(Context context, ShareInfoCallback listener, String cacheDir, String cacheName) {
		this.contextRef = new WeakReference<>(context);
		this.listener = listener;
		this.cacheDir = cacheDir;
		this.cacheName = cacheName;
	}

	@Override
	public ShareInfo doInBackground(String... params) {
		return fetchShareInfo(params);
	}

	@Override
	public void onPostExecute(ShareInfo shareInfo) {
		deliverResult(shareInfo);
	}

	/**
	 * Returns null when there are fewer than two params, the URL is blank, the context is gone,
	 * ret_code is not "1", or any expected key is missing (getString throws a JSONException, which
	 * is caught).
	 */
	public ShareInfo fetchShareInfo(String... params) {
		if (params == null || params.length < 2) {
			return null;
		}

		String url = params[0];
		if (AppUtils.isBlank(url)) {
			return null;
		}

		String requestBody = params[1];
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");

		// Retry until a response arrives or the context is gone
		String responseStr = null;
		// Each pass issues a new POST straight away, with no count limit, so only a non-blank
		// reply or a failed context check ends it.
		while (AppUtils.isContextAlive(this.contextRef) && AppUtils.isBlank(responseStr)) {
			responseStr = HttpUtils.request(url, "post", requestBody, headers);
		}
		// Checked again because the loop can also end through context loss, leaving responseStr
		// blank.
		if (!(AppUtils.isContextAlive(this.contextRef) && !AppUtils.isBlank(responseStr))) {
			return null;
		}

		try {
			JSONObject responseObj = new JSONObject(responseStr);
			if ("1".equals(responseObj.getString("ret_code"))) {
				ShareInfo shareInfo = new ShareInfo();

				shareInfo.setShareUrl(responseObj.getString("shareUrl"));
				shareInfo.setShareTitle(responseObj.getString("shareTitle"));
				shareInfo.setShareContent(responseObj.getString("shareContent"));

				// If the download returns null, the image path stays unset but the ShareInfo is
				// still returned; compression writes to the same directory and name as the
				// download.
				File shareImageFile = HttpUtils.downloadFile(responseObj.getString("shareImageUrl"), this.cacheDir, this.cacheName);
				if (shareImageFile != null) {
					shareInfo.setShareImagePath(ImgUtils.compressToFileByQuality(BitmapFactory.decodeFile(shareImageFile.getAbsolutePath()), Const.SHARE_WEIXIN_IMG_KB, this.cacheDir, this.cacheName));
				}

				return shareInfo;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null result is still passed to the listener when the context is alive, so callbacks must
	 * handle null.
	 */
	public void deliverResult(ShareInfo shareInfo) {
		super.onPostExecute(shareInfo);
		if (AppUtils.isContextAlive(this.contextRef) && this.listener != null) {
			this.listener.onShareInfoReady(shareInfo);
		}
	}
}
