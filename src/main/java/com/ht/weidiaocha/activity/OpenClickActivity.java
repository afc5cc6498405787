/*
 * Handles a tapped push notification without showing a screen of its own. An intent carrying a
 * data URI is passed on to MainActivity. Otherwise the notification JSON is parsed, its tid and
 * typ are handed to JumpActivityReceiver, and the open is reported to JPush. onCreate finishes the
 * activity in both branches.
 */
package com.ht.weidiaocha.activity;

import app.common.AppLogger;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ht.weidiaocha.receiver.JumpActivityReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenClickActivity extends Activity {

	private final static String TAG = "OpenClickActivity";

	/**
	 * Maps the rom_type byte to a channel name that is used only in the log. Unknown values,
	 * including 7, give jpush.
	 */
	public final String platform(byte pf) {
		String value;
		switch (pf) {
		case 1:
			value = "xiaomi";
			break;
		case 2:
			value = "huawei";
			break;
		case 3:
			value = "meizu";
			break;
		case 4:
			value = "oppo";
			break;
		case 5:
			value = "vivo";
			break;
		case 6:
			value = "asus";
			break;
		case 8:
			value = "fcm";
			break;
		default:
			value = "jpush";
			break;
		}
		return value;
	}

	/**
	 * 获取通知并且处理跳转逻辑
	 */
	public final void processCustomMessage() {
		AppLogger.debug(TAG, "用户点击打开了通知");

		String handledData = null;
		// The data URI is read first; the JMessageExtra string from the extras is the fallback.
		if (getIntent().getData() != null) {
			handledData = getIntent().getData().toString();
		}
		if (TextUtils.isEmpty(handledData)) {
			if (getIntent().getExtras() != null) {
				handledData = getIntent().getExtras().getString("JMessageExtra");
			}
		}
		if (TextUtils.isEmpty(handledData)) {
			AppLogger.info(TAG, "msg content is null");
			return;
		} else {
			try {
				JSONObject json = new JSONObject(handledData);
				// 消息id
				String msgId = json.optString("msg_id");
				// 推送通道类型
				byte platform = (byte) json.optInt("rom_type");
				// 推送消息标题
				String title = json.optString("n_title");
				// 推送消息内容
				String content = json.optString("n_content");
				// 扩展字段
				String extras = json.optString("n_extras");

				String printLog = "msgId:" + msgId + "\ntitle:" + title + "\ncontent:"
						+ content + "\nextras:" + extras + "\nplatform:" + platform(platform);
				AppLogger.info(TAG, printLog);

				// 有扩展字段时跳转到对应页面
				if (!"".equals(extras)) {
					JSONObject jsonObject = new JSONObject(extras);
					// A missing or null tid becomes an empty string, and a missing or null typ
					// becomes -1.
					String tid = jsonObject.isNull("tid") ? "" : jsonObject.getString("tid");
					int typ = jsonObject.isNull("typ") ? -1 : jsonObject.getInt("typ");
					JumpActivityReceiver.jumpToActivity(this, tid, typ);
				}
				JPushInterface.reportNotificationOpened(this, msgId, platform);
			} catch (JSONException e) {
				AppLogger.error(TAG, "parse notification error");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uriData = getIntent().getData();
		AppLogger.info(TAG, "onCreate: data=" + uriData);
		if (uriData != null) {
			Intent mainIntent = new Intent(this, MainActivity.class).setData(uriData);
			startActivity(mainIntent);
		} else {
			processCustomMessage();
		}

		finish();
	}
}
