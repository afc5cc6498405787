/*
 * Receives push SDK callbacks and turns those that name a task into app actions. A custom message
 * with a msg plus a tid or non-negative typ in its extra JSON becomes a local notification;
 * tapping it broadcasts to JumpActivityReceiver. A tapped SDK notification with tid or typ in its
 * extras calls JumpActivityReceiver.jumpToActivity directly. Alias, tag, tag-check and
 * mobile-number results go to the shared PushResultHandler singleton; the other callbacks only
 * log.
 */
package com.ht.weidiaocha.receiver;

import app.common.AppLogger;
import app.common.PushResultHandler;
import app.common.AppUtils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.ht.weidiaocha.R;
import com.ht.weidiaocha.common.Const;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushMsgReceiver extends JPushMessageReceiver {
	// for Logcat TAG.
	private static final String TAG = "JPushMsgReceiver";

	// 显示通知
	private void showNotification(Context context, String tid, int typ, String msg) {
		AppLogger.debug("", "showNotification(" + msg + ")");

		// On Android 8.0 and later the notification appears only if a channel with this fixed id
		// exists. setAutoCancel removes it from the shade when tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.ht.weidiaocha.wenjuan").setTicker(msg)
				.setSmallIcon(R.drawable.ic_launcher_min).setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(msg)
				.setAutoCancel(true);

		// The tap goes through a broadcast to JumpActivityReceiver rather than straight to an
		// activity, so the target screen is chosen at tap time from whatever is then on top.
		Intent notificationIntent = new Intent(context, JumpActivityReceiver.class);
		notificationIntent.putExtra("tid", tid);
		notificationIntent.putExtra("typ", typ);
		notificationIntent.setAction("com.ht.weidiaocha.intent.JUMPACTIVITY");
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code and notification id are both NOTIFICATION_ID_WENJUAN, so a new message
		// replaces the visible one and FLAG_UPDATE_CURRENT swaps in its tid and typ. Only the
		// latest message stays reachable.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Const.NOTIFICATION_ID_WENJUAN, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(pendingIntent);

		NotificationManagerCompat manager = NotificationManagerCompat.from(context);
		manager.notify(Const.NOTIFICATION_ID_WENJUAN, builder.build());
	}

	@Override
	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		PushResultHandler.getInstance().onAliasResult(context, jPushMessage);
	}

	@Override
	public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
		PushResultHandler.getInstance().onCheckTagResult(context, jPushMessage);
	}

	@Override
	public void onCommandResult(Context context, CmdMessage cmdMessage) {
		AppLogger.info(TAG, "[onCommandResult] " + cmdMessage);

		// 10000: 厂商通道 token 获取结果
		if (cmdMessage != null && cmdMessage.cmd == 10000) {
			if (cmdMessage.extra != null) {
				String token = cmdMessage.extra.getString("token");
				// If the extra lacks "platform", Bundle.getInt yields 0, which matches no case
				// below.
				int platform = cmdMessage.extra.getInt("platform");

				// Values without a case, such as 0 or 7, are logged as "unknown".
				String platFormStr = "unknown";

				switch (platform) {
					case 1:
						platFormStr = "小米";
						break;
					case 2:
						platFormStr = "华为";
						break;
					case 3:
						platFormStr = "魅族";
						break;
					case 4:
						platFormStr = "OPPO";
						break;
					case 5:
						platFormStr = "VIVO";
						break;
					case 6:
						platFormStr = "ASUS";
						break;
					case 8:
						platFormStr = "FCM";
						break;
				}

				AppLogger.info(TAG, "获取到 " + platFormStr + " 的token:" + token);
			}
		}
	}

	@Override
	public void onConnected(Context context, boolean isConnected) {
		AppLogger.info(TAG, "[onConnected] isConnected=" + isConnected);
	}

	@Override
	public void onMessage(Context context, CustomMessage customMessage) {
		AppLogger.info(TAG, "[onMessage] " + customMessage);

		if (customMessage != null) {
			String msg = "";
			String tid = "";
			// -1 means no type, because the check below accepts only typ values of 0 or more.
			int typ = -1;

			// 解析自定义消息内容。
			try {
				String data = customMessage.extra;

				// A null or blank extra skips parsing and leaves the defaults, so no notification
				// is shown.
				if (!AppUtils.isBlank(data)) {
					JSONObject jo = new JSONObject(data);

					if (!jo.isNull("tid")) {
						tid = jo.getString("tid");
					}

					if (!jo.isNull("typ")) {
						typ = jo.getInt("typ");
					}

					if (!jo.isNull("msg")) {
						msg = jo.getString("msg");
					}
				}
			} catch (JSONException e) {
				// Keys are read in the order tid, typ, msg, so a failure keeps what was read
				// before it. For example, a non-integer typ throws after tid is set, msg stays "",
				// and nothing is shown.
				e.printStackTrace();
			}

			// A non-empty msg and at least one target are both required: {"typ":0,"msg":"x"} shows
			// a notification, while {"tid":"5"} or {"msg":"x"} alone does not.
			if ((!tid.equals("") || typ >= 0) && !msg.equals("")) {
				showNotification(context, tid, typ, msg);
			}
		}
	}

	@Override
	public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
		PushResultHandler.getInstance().onMobileNumberResult(context, jPushMessage);
	}

	@Override
	public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
		AppLogger.info(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
	}

	@Override
	public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
		AppLogger.info(TAG, "[onNotifyMessageArrived] " + notificationMessage);
	}

	// 点击通知
	@Override
	public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
		AppLogger.info(TAG, "[onNotifyMessageOpened] " + notificationMessage);

		// 解析自定义跳转内容。
		if (notificationMessage != null) {
			String tid = "";
			int typ = -1;

			try {
				String jsonExtra = notificationMessage.notificationExtras;

				if (!AppUtils.isBlank(jsonExtra)) {
					JSONObject jo = new JSONObject(jsonExtra);

					if (!jo.isNull("tid")) {
						tid = jo.getString("tid");
					}

					if (!jo.isNull("typ")) {
						typ = jo.getInt("typ");
					}
				}
			} catch (JSONException e) {
				AppLogger.error(TAG, e.toString());
			}

			// Same target rule as onMessage but without a msg: an empty tid together with typ -1,
			// for example after a parse error, means no jump.
			if (!tid.equals("") || typ >= 0) {
				JumpActivityReceiver.jumpToActivity(context, tid, typ);
			}
		}
	}

	@Override
	public void onRegister(Context context, String s) {
		AppLogger.info(TAG, "[onRegister] registrationId=" + s);
	}

	@Override
	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
		PushResultHandler.getInstance().onTagResult(context, jPushMessage);
	}
}
