/*
 * Turns JPush custom messages into notifications for this app. onReceive passes the message extras
 * to handleMessageExtras, which reads tid, typ and msg from the extras JSON and calls
 * showNotification only when there is text plus a tid or a non-negative typ. Tapping the
 * notification sends a broadcast carrying tid and typ to JumpActivityReceiver. All notifications
 * share one ID, so a new one replaces the last one shown.
 */
package com.ht.weidiaocha.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.ht.weidiaocha.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于接收极光推送的通知，决定是否显示在通知栏中
 */
public class JPushReceiver extends BroadcastReceiver {

	/**通知ID，同时作为PendingIntent的请求码*/
	private static final int NOTIFICATION_ID = 1024 * 32 - 8;
	
	/**
	 * 构建点击通知时发送给JumpActivityReceiver的广播PendingIntent
	 */
	private PendingIntent buildContentIntent(Context context, String tid, int typ) {

        Intent jumpIntent = new Intent(context,JumpActivityReceiver.class);
        
        jumpIntent.putExtra("tid", tid);
        jumpIntent.putExtra("typ", typ);
        jumpIntent.setAction("com.ht.weidiaocha.intent.JUMPACTIVITY");
        
        // Because the request code is fixed and FLAG_UPDATE_CURRENT is set, the pending broadcast
        // is reused with its extras replaced by the latest tid and typ.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, jumpIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        return pendingIntent;
    }
	
	/**
	 * 处理message的extra对象，获取对应的键值
	 */
	private void handleMessageExtras(Context context, Bundle bundle) {
		
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		
		// An empty string and -1 mark a key that is absent or null in the JSON.
		String tid = "";
		int typ = -1;
		String msg = "";
		
		if(null != extras && !extras.equals("")) {
			try {
				JSONObject jsonObj = new JSONObject(extras);
				
				if(!jsonObj.isNull("tid")) {
					tid = jsonObj.getString("tid");
				}
				
				if(!jsonObj.isNull("typ")) {
					typ = jsonObj.getInt("typ");
				}
				
				if(!jsonObj.isNull("msg")) {
					msg = jsonObj.getString("msg");
				}
				
			} catch (JSONException e) {
				// Parsing stops at the failing key, so a non-numeric typ leaves msg empty and
				// nothing is shown.
				e.printStackTrace();
			}
		}
		
		// Requires text plus some target: {"typ":2,"msg":"hi"} is shown, while
		// {"tid":"","msg":"hi"} is dropped.
		if( (tid.equals("") && typ < 0) || msg.equals("") ) {
			return ;
		}
		
		showNotification(context, tid, typ, msg);
	}
	
	private void showNotification(Context mContext, String tid, int typ, String msg){
		
		
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification mNotification = new Notification();
        
        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(mContext);
		mNotificationBuilder.setTicker(msg);
        mNotificationBuilder.setSmallIcon(R.drawable.icon_24);
        mNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher));
        mNotificationBuilder.setContentTitle(mContext.getResources().getString(R.string.app_name));
        mNotificationBuilder.setContentText(msg);
        mNotificationBuilder.setContentIntent(buildContentIntent(mContext, tid, typ));
        mNotificationBuilder.setAutoCancel(true);
        mNotificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        mNotification = mNotificationBuilder.build();
        // The fixed ID makes each new message overwrite the previous notification instead of
        // stacking.
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		// Only custom messages are handled, and every other JPush action is ignored.
		if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			handleMessageExtras(context, bundle);
         }
	}

}
