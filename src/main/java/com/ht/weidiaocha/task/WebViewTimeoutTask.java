package com.ht.weidiaocha.task;

import android.webkit.WebView;

import java.util.TimerTask;

public class WebViewTimeoutTask extends TimerTask {

	private WebView mWebView = null;
	private WebViewTimeoutListener timeoutListener = null;

	public WebViewTimeoutTask(WebView webView, WebViewTimeoutListener listener) {
		this.mWebView = webView;
		this.timeoutListener = listener;
	}

	@Override
	public void run() {
		// The timer thread must not touch the WebView; the check runs on its UI thread.
		mWebView.post(() -> {
			if (mWebView.getProgress() < 100 && null != timeoutListener) {
				timeoutListener.onTimeout();
			}
		});
	}

}
