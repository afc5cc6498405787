/*
 * Base class for the pages shown in the main pager. On each resume it reads the session string
 * from MainActivity and compares it with the cached one. When the cached value is empty or
 * differs, it stores the new value, calls the subclass's refreshData(false) and sets noId from the
 * session's "id" parameter. Subclasses read the cached session through getSessionInfo and isNoId,
 * and other fragments use getQueryParam to pick single values out of that string.
 */
package com.ht.weidiaocha.fragment;

import app.common.AppLogger;
import app.common.AppUtils;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ht.weidiaocha.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

public abstract class ItemBaseFragment extends Fragment {

	public String tag = "";
	public String sessionInfo = "";
	public boolean noId = true;

	public abstract void refreshData(boolean reloading);

	// Returns the value of a key in an "&"-separated list of key=value pairs, or "" if absent
	public static String getQueryParam(String query, String param) {
		if(!AppUtils.isBlank(query)){
			for(String kv : query.split("&")){
				int i = kv.indexOf("=");
				// Pairs with no key or no value are skipped, so for "id=&uid=7" a lookup of "id"
				// falls through to "".
				if(i > 0 && i < kv.length()-1 && param.equals(kv.substring(0, i))){
					return kv.substring(i+1);
				}
			}
		}
		return "";
	}

	public String getSessionInfo() {
		return this.sessionInfo;
	}

	public boolean isNoId() {
		return this.noId;
	}

	public void setPageArguments(String title, String url){
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		setArguments(args);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		tag = this.getClass().getSimpleName();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
		String newSessionInfo = getActivity() instanceof MainActivity ?
				((MainActivity)getActivity()).getDates() : null;
		if(sessionInfo.isEmpty() || !sessionInfo.equals(newSessionInfo)){
			//session info missing or changed, need reloading
			sessionInfo = AppUtils.trim(newSessionInfo);
			refreshData(false);
			noId = "-1".equals(getQueryParam(newSessionInfo, "id"));
			AppLogger.info(tag, "onResume: refreshData(false)");
		}
	}

}
