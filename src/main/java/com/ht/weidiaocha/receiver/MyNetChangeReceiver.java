package com.ht.weidiaocha.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ht.weidiaocha.db.DbService;
import com.ht.weidiaocha.utils.Utils;

public class MyNetChangeReceiver extends BroadcastReceiver{

	private DbService dbService;
	
	public MyNetChangeReceiver(DbService dbService) {
		this.dbService = dbService;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(!Utils.isNetworkConnected(context)){
			Toast.makeText(context, "网络连接异常，请检查手机是否连接到网络", Toast.LENGTH_LONG).show();
			dbService.updateAppInfosLoadingToRetry(new Object[]{"retry", "loading"});
			dbService.updateAppInfosLoadingToRetry(new Object[]{"retry", "pause"});
			sendRefreshAdaapterBro(context);
		}
		
	}
	
	
	private void sendRefreshAdaapterBro(Context context) {
		Intent mIntent = new Intent();
		mIntent.setAction("android.intent.wdc.action.refresh");
		context.sendBroadcast(mIntent);
	}

}
