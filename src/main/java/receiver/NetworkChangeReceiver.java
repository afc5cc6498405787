/*
 * Reacts to a connectivity broadcast only when the network is found down: it shows a long warning
 * toast, changes stored download states through the dao it was given, then broadcasts a refresh so
 * that listeners redraw.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import db.DownloadDao;
import app.common.AppUtils;

public class NetworkChangeReceiver extends BroadcastReceiver{

	private DownloadDao dao;
	
	public NetworkChangeReceiver(DownloadDao dao) {
		this.dao = dao;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(!AppUtils.isNetworkConnected(context)){
			Toast.makeText(context, "网络连接异常，请检查手机是否连接到网络", Toast.LENGTH_LONG).show();
			// There are two updates, each passing "retry" with one of "loading" or "pause". With a
			// working network none of this runs, so stored rows keep their state.
			dao.updateStateByState(new Object[]{"retry", "loading"});
			dao.updateStateByState(new Object[]{"retry", "pause"});
			sendRefreshBroadcast(context);
		}
		
	}
	
	
	private void sendRefreshBroadcast(Context context) {
		Intent mIntent = new Intent();
		mIntent.setAction("android.intent.wdc.action.refresh");
		context.sendBroadcast(mIntent);
	}

}
