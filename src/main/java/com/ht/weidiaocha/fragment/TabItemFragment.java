/*
 * Shows one list page in a WebView, keeping the list's own navigation inside the tab and handing
 * other links to the hosting activity. onCreateView reads the url and title arguments and sets
 * currentUrl, and refreshData later re-posts to currentUrl with the session info as the request
 * body. The WebView client reports page start and finish to the parent TabListFragment so it can
 * animate its refresh button. A load error swaps in a bundled error page and sets hasError, which
 * the next touch uses to retry.
 */
package com.ht.weidiaocha.fragment;

import app.common.AppUtils;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ht.weidiaocha.R;
import com.ht.weidiaocha.activity.LoginActivity;
import com.ht.weidiaocha.activity.MainActivity;
import com.ht.weidiaocha.view.ProgressWebView;

import org.apache.http.util.EncodingUtils;

public class TabItemFragment extends ItemBaseFragment {
	
	public ProgressWebView webView;
	
	public String title = "", url = "", currentUrl = "";
	public boolean hasError;
	
	public static TabItemFragment newInstance(String title, String url) {
		TabItemFragment tabItemFragment = new TabItemFragment();
		tabItemFragment.setPageArguments(title, url);
		return tabItemFragment;
	}
	
    @Override
    public void refreshData(boolean showLoading) {
        // Skips the reload while the fragment is detached or before onCreateView has made the
        // WebView, and posts nothing when the session info is empty.
        if (isAdded() && !isRemoving() && null != webView) {
        	if (!TextUtils.isEmpty(getSessionInfo())) {
        		webView.postUrl(currentUrl, EncodingUtils.getBytes(getSessionInfo(), "BASE64"));
        	}
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_tab_item, container, false);
		
		Bundle arguments = getArguments();
        if (arguments != null) {
        	url = arguments.getString("url");
            title = arguments.getString("title");
        }
        
        webView = rootView.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.enableImages();
		currentUrl = url;
        
        webView.setWebViewClient(new TabWebViewClient());
        webView.setOnTouchListener((view, event) -> {
            // Retry loading after an error once the network is back
            if (hasError && AppUtils.isNetworkConnected(getActivity())) {
                refreshData(true);
                hasError = false;
            }
            // Returning true consumes the touch, so the page ignores input while the activity
            // reports its menu open.
            return ((MainActivity) getActivity()).isMenuOpen();
        });
		
		return rootView;
	}
	
	public class TabWebViewClient extends WebViewClient {
	
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			((TabListFragment) getParentFragment()).onLoadStarted();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			((TabListFragment) getParentFragment()).onLoadFinished();
			webView.ensureImagesLoaded();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			loadErrorPage();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
		
		// List pages stay in this tab; any other link opens in a new page
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// These two titles are the ones TabListFragment gives its tabs for type 最新. Only they
			// keep the latest and free list URLs in place, and currentUrl follows them so a
			// refresh reloads the page being shown.
			if (title.equals("最新发布") || title.equals("已结束的")) {
				if (url.equals("https://survey.example/c/tlst/latest")
						|| url.startsWith("https://survey.example/c/tlst/free") || url.equals(TabItemFragment.this.url)) {
					currentUrl = url;
					if (url.startsWith("https://survey.example/c/tlst/free")) {
						// Free list pages are re-posted with the session info, and true is
						// returned because the load is already handled here.
						view.postUrl(url, EncodingUtils.getBytes(getSessionInfo(), "BASE64"));
						return true;
					}
					return super.shouldOverrideUrlLoading(view, url);
				}
			} else if (url.equals(TabItemFragment.this.url)) {
				return super.shouldOverrideUrlLoading(view, url);
			}

            // Any link not kept above is never loaded in this WebView: true is returned in every
            // case, and if the host is not a MainActivity the click does nothing.
            if (getActivity() instanceof MainActivity) {
                if (isNoId()) {
                    LoginActivity.launch(getActivity());
                } else {
                    ((MainActivity) getActivity()).openPage(getSessionInfo(), url, null, 0);
                }
            }
			return true;
		}
	}
	
	private void loadErrorPage() {
		webView.loadUrl("file:///android_asset/error.html");
		hasError = true;
	}

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }

        super.onDestroy();
    }
}
