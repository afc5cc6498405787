/*
 * Shows one server page in a WebView under a title bar with a refresh button. The URL and title
 * come from the arguments set by newInstance. Each load is a POST of the cached session string to
 * currentUrl, done by refreshData. The base class calls refreshData when the session changes, and
 * the refresh button, a retry touch on the error page and child-page results also trigger it. The
 * WebViewClient keeps the base URL inside this view and hands other links to MainActivity as child
 * pages, to the login screen when there is no id, or to an external app for alipays links. Load
 * errors swap in a bundled error page.
 */
package com.ht.weidiaocha.fragment;

import app.common.AppLogger;
import app.common.AppUtils;
import toast.ToastUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;

import com.ht.weidiaocha.R;
import com.ht.weidiaocha.activity.LoginActivity;
import com.ht.weidiaocha.activity.MainActivity;
import com.ht.weidiaocha.application.MyApplication;
import com.ht.weidiaocha.view.CustomTitleBar;
import com.ht.weidiaocha.view.ProgressWebView;

import org.apache.http.util.EncodingUtils;

public class SimpleWebFragment extends ItemBaseFragment {

	public CustomTitleBar titleBar;
	public RotateAnimation refreshAnimation;
	public ProgressWebView webView;
	public String baseUrl = "";
	public String title = "";
	public String currentUrl = "";
	/**
	 * Set when the bundled error page is loaded, and cleared after a touch has triggered a retry.
	 */
	public boolean showingError;
	/**
	 * Request code for child pages whose result may ask this page to reload; onActivityResult
	 * checks it.
	 */
	public final int refreshRequestCode = 10;

	public static SimpleWebFragment newInstance(String title, String url){
		SimpleWebFragment f = new SimpleWebFragment();
		f.setPageArguments(title, url);
		return f;
	}

	private void loadErrorPage() {
		webView.loadUrl("file:///android_asset/error.html");
		showingError = true;
	}

	@Override
	public void refreshData(boolean reloading) {
		// Needs an attached fragment with its WebView created, and loads nothing until onResume
		// has cached a non-empty session string.
		if (isAdded() && !isRemoving() && webView != null) {
			String dates = getSessionInfo();
			if (TextUtils.isEmpty(dates)) {
				return;
			}
			AppLogger.info("SimpleWeb", "refreshData(" + reloading + "): curl=" + currentUrl);
			String prefix = "https://mobile.example/c/usr";
			// Rewrites the user page URL so its path ends in the session's id. With id=42, the
			// bare prefix becomes prefix + "/42", and prefix + "/7" (a numeric tail) also becomes
			// prefix + "/42"; any other tail is left as it is.
			int pos = currentUrl.indexOf(prefix);
			if (pos >= 0 && pos < currentUrl.length() - 1) {
				String tail = currentUrl.substring(prefix.length());
				String uid = ItemBaseFragment.getQueryParam(dates, "id");
				if(tail.isEmpty()) {
					currentUrl = currentUrl + "/" + uid;
				} else {
					pos = tail.indexOf("/");
					if(pos == 0 && pos < tail.length()-1) {
						try {
							Integer.parseInt(tail.substring(pos+1));
							currentUrl = prefix + "/" + uid;
						} catch (NumberFormatException e) {
							AppLogger.error("SimpleWeb", "refreshData(" + reloading + "): " + e);
						}
					}
				}
				AppLogger.info("SimpleWeb", "refreshData(" + reloading + "): curl.after=" + currentUrl);
			}
			// The session string goes in the POST body of every load, including reloads of the
			// same URL.
			webView.postUrl(currentUrl, EncodingUtils.getBytes(dates,"BASE64"));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for refreshRequestCode with "refresh" set to true resets the
		// page to baseUrl and reloads it.
		if (refreshRequestCode == requestCode && Activity.RESULT_OK == resultCode && data != null) {
			if (data.getBooleanExtra("refresh", false)) {
				currentUrl = baseUrl;
				refreshData(true);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.web_single, container, false);
		Bundle bundle = this.getArguments();
		if(bundle != null){
			baseUrl = bundle.getString("url", "");
			title = bundle.getString("title", "");
		}
		initTitleBar(rootView);
		webView = rootView.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PageWebViewClient());
		webView.enableImages();
		// currentUrl starts at baseUrl; the first load comes when the base onResume calls
		// refreshData.
		currentUrl = baseUrl;
		// retry loading on touch once the error page is shown and the network is back
		webView.setOnTouchListener((v, event) -> {
			if (showingError && AppUtils.isNetworkConnected(getActivity())) {
				refreshData(true);
				showingError = false;
			}
			// Returning false lets the WebView handle the touch as usual.
			return false;
		});

		return rootView;
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			// The WebView is destroyed before the fragment is torn down so that it releases its
			// resources.
			webView.destroy();
		}
		super.onDestroy();
	}

	public final void initTitleBar(View rootView) {
		titleBar = rootView.findViewById(R.id.tb_titleBar);
		titleBar.setCenterContent(title);
		titleBar.setRight(null, getResources().getDrawable(R.drawable.ic_refresh));
		// The button reloads only when the network is connected; otherwise it shows a toast and
		// loads nothing.
		titleBar.setOnRightClickListener(view -> {
			if (getActivity() != null) {
				if (AppUtils.isNetworkConnected(getActivity())) {
					refreshData(true);
				} else {
					ToastUtils.show(getActivity(), getString(R.string.net_disable));
				}
			}
		});
		refreshAnimation = AppUtils.createSpinAnimation();
	}

	public final void showShareDialog() {
		OnekeyShare oks = new OnekeyShare();
		oks.addHiddenPlatform(SinaWeibo.NAME);
		oks.addHiddenPlatform(Email.NAME);

		// The share link carries the session's "id" value as its r parameter, or an empty value if
		// the session has no id.
		String shareUrl = "http://www.share.example?r="+ItemBaseFragment.getQueryParam(getSessionInfo(), "id");

		oks.setTitle("微调查-答问卷赚酬金");
		oks.setTitleUrl(shareUrl);
		oks.setText("躺着轻松赚，现金进口袋。红利天天有，保证不白来。一传十传百，都是我的菜。不仅朋友圈，哪都可以爱。");
		oks.setUrl(shareUrl);
		oks.setSiteUrl(shareUrl);

		oks.setImagePath(MyApplication.getInstance().getSharedImagePath());

		oks.setSilent(true);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.show(getContext());
	}

	public class PageWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// onPageStarted disables the refresh button and spins its icon, and this reverses
			// both, so the button cannot start a second load while one is running.
			titleBar.clearRightAnimation();
			titleBar.setRightEnabled(true);
			webView.ensureImagesLoaded();
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			titleBar.startRightAnimation(refreshAnimation);
			titleBar.setRightEnabled(false);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Any load error swaps in the bundled error page and sets showingError, so the next
			// touch with a network connection retries.
			loadErrorPage();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load.
			handler.cancel();
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any URL other than baseUrl is handled outside this view and returns true. The base
			// URL is stored and posted again through refreshData so that it carries the session.
			if (!baseUrl.equals(url)) {
				String childTitle = "";
				int requestCode = 0;
				// Child titles and request codes depend on the tab, matched by its title. On the
				// publish tab, the two management links get refreshRequestCode so their results
				// can reload this page.
				if("发布".equals(title)) {
					if (url.contains("adminpublishercreate1")) {
						childTitle = getString(R.string.create_new_wenjuan);
						requestCode = refreshRequestCode;
					}else if (url.contains("enterfromclient")) {
						childTitle = getString(R.string.wenjuan_manage);
						requestCode = refreshRequestCode;
					}
				} else if("我的".equals(title)) {
					if (url.contains("triggersharepersonalreflink")) {
						showShareDialog();
						return true;
					}else if (url.contains("usreditpersonalinfo")) {
						childTitle = getString(R.string.personal_info);
					} else if (url.contains("/allcashout")) {
						childTitle = getString(R.string.cash_out_records);
					} else if (url.contains("/all")) {
						childTitle = getString(R.string.account_records);
					} else if (url.contains("usrcashout")) {
						childTitle = getString(R.string.cash_out);
					} else if(url.contains("viewtransref")) {
						childTitle = getString(R.string.my_recommend);
					} else if(url.contains("usrsetting")) {
						childTitle = getString(R.string.setting);
					} else if (url.contains("help")) {
						childTitle = getString(R.string.help);
					} else if (url.contains("aboutus")) {
						childTitle = getString(R.string.about);
					}
				}
				if(getActivity() instanceof MainActivity) {
					// With no id, the login screen opens instead of the link. alipays links go to
					// an external app. Every other link opens as a child page carrying the
					// session, the child title and the request code, which stays 0 unless it was
					// set above.
					if(isNoId())
						LoginActivity.launch(getActivity());
					else if(url.startsWith("alipays://")) {
						// An exception from starting the external app, such as no app handling the
						// link, is printed and the link is dropped.
						try {
							startActivity(new Intent("android.intent.action.VIEW",Uri.parse(url)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else
						((MainActivity)getActivity()).openPage(getSessionInfo(), url, childTitle, requestCode);
				}
				return true;
			} else {
				currentUrl = url;
				refreshData(false);
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

}
