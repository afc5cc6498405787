/*
 * Opens the password recovery page in a WebActivity, with a fixed title and address, through
 * launch().
 */
package com.ht.weidiaocha.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * 忘记密码：打开后台的找回密码页面
 */
public class ForgetPwdActivity extends WebActivity {

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, ForgetPwdActivity.class)
				.putExtra("title", "忘记密码")
				.putExtra("url", "http://app.example/c/forgetpwd/frommobile"));
	}
}
