/*
 * Callback run when a WebView page load times out.
 */
package com.ht.weidiaocha.task;

public interface WebViewTimeoutListener {
	public void onTimeout();
}
