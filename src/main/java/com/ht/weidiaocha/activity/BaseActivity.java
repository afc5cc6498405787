/*
 * Base activity with shared runtime-permission helpers. checkAndRequestPermissions checks the
 * given permissions, may first show a rationale dialog, and then launches the request through the
 * caller's launcher. allPermissionsGranted folds a multi-permission result into one Boolean.
 * onPermissionResult is an empty hook that subclasses override.
 */
package com.ht.weidiaocha.activity;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ht.weidiaocha.R;

import java.util.Map;

/**
 * 所有页面的基类：统一的权限申请与结果分发
 */
public class BaseActivity extends AppCompatActivity {

	/** 权限申请结果，由子类按 launcher 区分处理 */
	public void onPermissionResult(ActivityResultLauncher launcher, Boolean granted) {
	}

	/** RequestMultiplePermissions 的结果是否全部允许 */
	public Boolean allPermissionsGranted(Map<String, Boolean> result) {
		// A null or empty result counts as not granted.
		if (result == null || result.isEmpty()) {
			return false;
		}
		for (Boolean granted : result.values()) {
			// A null value for a permission counts as denied.
			if (!Boolean.TRUE.equals(granted)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 申请权限，结果总是交给 launcher 的回调；需要说明时先弹出说明(rationaleResId 为 0 则不说明)
	 *
	 * @return 申请前是否已全部允许
	 */
	@SuppressWarnings("unchecked")
	public boolean checkAndRequestPermissions(final ActivityResultLauncher launcher, final String[] permissions, int rationaleResId) {
		boolean granted = true;
		boolean showRationale = false;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				granted = false;
				// The rationale dialog is shown if any denied permission needs one.
				showRationale |= shouldShowRequestPermissionRationale(permission);
			}
		}
		// Without a launcher this is only a check, and nothing is requested.
		if (launcher == null) {
			return granted;
		}
		if (!granted && showRationale && rationaleResId != 0) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.warm_hint)
					.setMessage(rationaleResId)
					.setPositiveButton(android.R.string.ok, (dialog, which) -> launcher.launch(permissions))
					.setNegativeButton(R.string.cancel, null)
					.show();
		} else {
			// The request is launched even when everything is already granted, so the launcher's
			// callback still receives a result.
			launcher.launch(permissions);
		}
		return granted;
	}
}
