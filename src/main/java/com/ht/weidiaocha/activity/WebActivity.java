/*
 * Shows one web page under a title bar, opened with the title and url extras. When loading fails,
 * the page is replaced by a bundled error page and showingError is set. The next touch on the
 * WebView while the network is up reloads the original url. With a blank title extra, the bar
 * shows the page's own title after each load, but not while the error page is shown.
 */
package com.ht.weidiaocha.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ht.weidiaocha.R;
import com.ht.weidiaocha.view.CustomTitleBar;
import com.ht.weidiaocha.view.ProgressWebView;

import app.common.AppUtils;

/**
 * 简单网页页面：标题栏 + 网页(如隐私政策、用户协议)
 */
public class WebActivity extends BaseActivity {

	public CustomTitleBar titleBar;
	public ProgressWebView webView;
	public boolean showingError = false;

	/** title 为空时显示网页自己的标题 */
	public static void start(Activity activity, String title, String url) {
		activity.startActivity(new Intent(activity, WebActivity.class).putExtra("title", title).putExtra("url", url));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_single);
		final String title = getIntent().getStringExtra("title");
		final String url = getIntent().getStringExtra("url");
		titleBar = findViewById(R.id.tb_titleBar);
		titleBar.setLeft(null, getResources().getDrawable(R.drawable.ic_return_white));
		titleBar.setOnLeftClickListener(v -> finish());
		titleBar.setCenterContent(title);
		webView = findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String pageUrl) {
				webView.ensureImagesLoaded();
				if (AppUtils.isBlank(title) && !showingError) {
					titleBar.setCenterContent(view.getTitle());
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// This is set before the error page loads, so that page's onPageFinished leaves
				// the title alone.
				showingError = true;
				view.loadUrl("file:///android_asset/error.html");
			}
		});
		// 出错页面上轻触且网络恢复后重新加载
		webView.setOnTouchListener((v, event) -> {
			if (showingError && AppUtils.isNetworkConnected(this)) {
				showingError = false;
				webView.loadUrl(url);
			}
			// Returning false lets the WebView still handle the touch normally.
			return false;
		});
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
