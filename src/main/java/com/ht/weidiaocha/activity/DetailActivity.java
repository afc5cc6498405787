/*
 * Shows a survey page in a WebView and routes every link the page opens: matching configured
 * keywords keeps it in the WebView or a native screen, matching forbidden keywords drops it, and
 * anything else goes to an external viewer. Once loaded, page script reports hidden field values
 * through the JsBridge object, which fills the share data, the app-download model and the
 * parameters for the scan and upload screens. When the page describes an app to install, the
 * installed-package list is sent to the server, and the reply decides whether the bottom download
 * bar appears. That bar is a label-driven state machine fed by a bound download service, a local
 * database and progress and refresh broadcasts.
 */
package com.ht.weidiaocha.activity;

import app.common.ApkCacheManager;
import app.common.AppLogger;
import app.common.AppPrefs;
import app.common.AppUtils;
import app.common.UpdateUtils;

import app.constants.StorageUtils;
import app.constants.StringConstants;

import app.menu.ResultCallback;

import db.DownloadDao;
import db.DownloadDaoImpl;

import network.HttpManager;

import toast.ToastUtils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.ht.weidiaocha.R;
import com.ht.weidiaocha.application.MyApplication;
import com.ht.weidiaocha.download.BreakDownloadService;
import com.ht.weidiaocha.model.AppModel;
import com.ht.weidiaocha.model.ResultMessageModel;
import com.ht.weidiaocha.model.ShareInfo;
import com.ht.weidiaocha.model.UserModel;
import com.ht.weidiaocha.task.ConfigTask;
import com.ht.weidiaocha.view.CustomTitleBar;
import com.ht.weidiaocha.view.ProgressWebView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = DetailActivity.class.getSimpleName();
	/**
	 * datesParam is the request body posted with survey pages; lastUrl is set once in onCreate and
	 * is later compared with each intercepted link to decide whether the download bar is hidden.
	 */
	private String datesParam = "", currentUrl = "", originalUrl = "", lastUrl = "";
	/**
	 * Keyword lists from the saved user config; a link is in-site or forbidden when it contains
	 * any entry as a substring. With no saved user both stay empty, so every link goes to the
	 * external viewer.
	 */
	private List insiteUrls = new ArrayList<>();
	private List forbiddenUrls = new ArrayList<>();

	//app跳转相关参数
	private String titleFirst = "",taskId = "",link = "",outMajorId = "",outMinorId = "",openId = "",refId = "",
			pay4Transfer2Pc ="";

	// 主线程Handler
	private final Handler mainHandler=new Handler();
	//下载相关
	private DownloadDao downloadManager;
	private LinearLayout downloadLayout;
	private Button downloadButton;
	private Map downloadProgressMap;
	private BreakDownloadService downloadService;
	private AppModel appModel;
	private String downloadPath;
	private ProgressBar downloadProgressBar;
	private RefreshReceiver refreshReceiver;
	private ProgressReceiver progressReceiver;
	private AnimationSet slideInAnimation, slideOutAnimation;
	private ProgressWebView webView;
	private CustomTitleBar titleBar;

	/**
	 * Set from page script and trimmed; when not empty, onPageFinished runs it again as a
	 * javascript: URL after every page load.
	 */
	private String hideLogoScript=""; //网页js脚本，是用来隐藏问卷用的
	private ShareInfo shareInfo;
	private String zhongchuanKeyword;		//从保存的用户配置中读取
    private String zhongchuanServerUrl;	//从保存的用户配置中读取
	private String cacheDir;				//缓存存储的目录
	//上传用
	private String uploadedQid="",uploadedTid="";
    /**
     * True once bindService succeeds or the connection arrives; onDestroy unbinds only when it is
     * true.
     */
    private boolean bound = false; // 标记是否已绑定服务
	/**
	 * needsInitialLoad limits reading the hidden page fields to the first finished page; loadError
	 * marks that the local error page is showing, so the next touch retries the current link.
	 */
	private boolean needsInitialLoad, loadError;
	
	// 添加绑定服务的代码
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName classname, IBinder service) {
			// downloadService stays null until this callback runs, so the download button relies
			// on the binding from initViews having connected first.
			downloadService = ((BreakDownloadService.LocalBinder) service).getService();
			bound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg) {
			bound = false;
		}
	};

	/**
	 * Binds the download service and collects the download bar views and animations; onCreate
	 * calls it after initTitleBar and before the WebView is set up.
	 */
	private void initViews() {
		// 绑定服务到DetailActivity
		bound = this.bindService(new Intent(DetailActivity.this, BreakDownloadService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
		appModel = new AppModel();
		// This is the service's static progress map itself, not a copy, so progress written by the
		// service is visible here when the button is refreshed.
		downloadProgressMap = BreakDownloadService.downloadQueue;
		downloadManager = new DownloadDaoImpl(this);
		downloadLayout = findViewById(R.id.detail_download_layout);
		downloadProgressBar = findViewById(R.id.detail_download_progress);
		downloadButton = findViewById(R.id.detail_download_button);
		downloadButton.setOnClickListener(this);
		slideInAnimation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
		slideOutAnimation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
	}


	/**
	 * 拦截系统返回Activity效果
	 */
	@Override
	public void finish() {
		// Runs the reverse slide on every finish, including the early finish in onCreate for a
		// brought-to-front launch.
		super.finish();
		this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
	/**
	 * Sets the optional title, a back button that finishes the activity, and a share button that
	 * starts hidden; it is shown later by loadWenjuanUrl or by fetched share info.
	 */
	private void initTitleBar (String titleMsg) {
		titleBar = findViewById(R.id.tb_titleBar);

		if (!AppUtils.isBlank(titleMsg)) {
			titleBar.setCenterContent(titleMsg);
		}

		titleBar.setOnLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailActivity.this.finish();
			}
		});

		titleBar.setRightVisibility(View.INVISIBLE);
		titleBar.setOnRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share does nothing until page script or the share loader has filled shareInfo.
				if (DetailActivity.this.shareInfo != null) {
					String appName;
					// On task pages the reward text goes before the title, e.g. reward "【R】" and
					// title "T" give "【R】T" for both title and content, and Weibo and Email are
					// hidden. Afterwards only the title is put back, so the content keeps the
					// combined text.
					if (DetailActivity.this.isTskUrl(currentUrl)) {
						String shareTitle = DetailActivity.this.shareInfo.getShareTitle();
						appName = DetailActivity.this.shareInfo.getWenjuanReward() + shareTitle;
						DetailActivity.this.shareInfo.setShareTitle(appName);
						DetailActivity.this.shareInfo.setShareContent(appName);
						DetailActivity.this.showShare(SinaWeibo.NAME, Email.NAME);
						DetailActivity.this.shareInfo.setShareTitle(shareTitle);
					} else {
						DetailActivity.this.showShare(SinaWeibo.NAME, QQ.NAME, QZone.NAME, Email.NAME);
					}
				}
			}
		});
	}
	// 定义权限启动器
	private ActivityResultLauncher joinPermissionLauncher;
	private ActivityResultLauncher downloadPermissionLauncher;

	@Override
	public void onPermissionResult(ActivityResultLauncher launcher, Boolean granted) {
		// 根据 launcher 分发结果
		if (granted == null) return;
		// Launchers are compared by identity to tell the two requests apart. A granted upload
		// request opens the upload screen at once, while a granted download request only allows
		// the next tap on the download button to go ahead.
		if (launcher == joinPermissionLauncher) {
			if (granted) {
				openUploadActivity(currentUrl, datesParam);
			} else {
				Toast.makeText(this, R.string.permission_denied_join_toast, Toast.LENGTH_SHORT).show();
			}
		} else if (launcher == downloadPermissionLauncher) {
			if (!granted) {
				Toast.makeText(this, R.string.permission_denied_download_toast, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Substring match, so a keyword "abc" matches any link that contains "abc" anywhere; an empty
	 * list always gives false.
	 */
	private boolean containsAnyKeyword(String url, List<String> keywords) {
		for (String keyword : keywords) {
			if (url.contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether a JSON string array holds the package name; text that does not parse as an
	 * array is logged and counts as not found.
	 */
	private boolean containsPackage(String json, String packageName) {
		try {
			JSONArray result = new JSONArray(json);
			for (int i = 0; i < result.length(); i++) {
				if (result.getString(i).equals(packageName)) {
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Request code 1 and a custom result code 1 link this screen to onActivityResult, which passes
	 * the uploaded ids back to the page.
	 */
	private void openUploadActivity(String url, String data) {
		Intent intent = new Intent(this, UpLoadActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("data", data);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.default_stay);
	}

	/**
	 * Setting loadError here lets the WebView's touch listener retry currentUrl once the network
	 * is back.
	 */
	private void showErrorPage() {
		webView.loadUrl("file:///android_asset/error.html");
		this.loadError = true;
	}

	/**
	 * 根据当前url决定在本页加载、跳转扫描准备页或交给外部浏览器
	 */
	private void handleCurrentUrl() {
		// In-site links are checked before forbidden ones, so a link that matches both stays in
		// the app.
		if (containsAnyKeyword(currentUrl, insiteUrls)) {
			if (currentUrl.contains("survey.example")) {
				AppLogger.debug(TAG, "curUrl----" + currentUrl);
				// Pages that ask for an image upload are not loaded; the permission result instead
				// opens the upload screen with currentUrl and datesParam.
				if (currentUrl.trim().contains("triggeruploadpic4question")) {
					// 问卷需要上传图片，先申请相机和相册权限
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						checkAndRequestPermissions(joinPermissionLauncher, new String[]{"android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES"},
								R.string.ask_permission_album_upload);
					} else {
						checkAndRequestPermissions(joinPermissionLauncher, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
								"android.permission.READ_EXTERNAL_STORAGE"}, R.string.ask_permission_album_upload);
					}
				} else {
					// Other survey-host pages are posted with the same datesParam body as the
					// first page, not loaded with GET.
					webView.postUrl(currentUrl, EncodingUtils.getBytes(datesParam, "BASE64"));
				}
			} else if (currentUrl.contains("scanpreparation")) {
				// The scan screen gets the task values that page script stored through the
				// JsBridge load methods, so they are blank until the first page has reported them.
				ScanPrepareActivity.start(this, titleFirst, taskId, link, outMajorId, outMinorId, openId, refId, pay4Transfer2Pc);
			} else {
				AppLogger.debug(TAG, "加载的url" + currentUrl);
				AppLogger.debug(TAG, "此时的hidelogo-----" + hideLogoScript);
				webView.loadUrl(currentUrl);
			}
			AppLogger.debug(TAG, "不包含host");
			return;
		}
		// Forbidden links are dropped silently, and the WebView stays on its current page because
		// shouldOverrideUrlLoading has already returned true.
		if (containsAnyKeyword(currentUrl, forbiddenUrls)) {
			return;
		}
		// Any other link is handed to whatever app handles ACTION_VIEW for it.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl)));
	}

	/**
	 * Consumes a pending push task once by rewriting originalUrl, then clears the shared id so
	 * later calls do nothing until a new push arrives.
	 */
	private void handleJPushMessage() {
		// get jpush cached message
		if (!AppUtils.isBlank(MyApplication.pushTaskId) && !AppUtils.isBlank(datesParam)) {
			try {
				String[] parts = datesParam.split("&");
				// Scans backwards so the last "id=" pair wins: datesParam "a=1&id=5&id=9" gives
				// the value "9" in the rebuilt task link.
				for (int i = parts.length - 1; i >= 0; i--) {
					if (parts[i].startsWith("id=")) {
						String value = parts[i].substring(3);
						this.originalUrl = "https://survey.example/c/tsk/" + MyApplication.pushTaskId + "/enterfromclient/" + value + "?chn=" + StringConstants.channel;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppLogger.info(TAG, "receiveJPushMessage:: originalUrl=" + this.originalUrl);
			MyApplication.pushTaskId = "";
		}
	}


	/**
	 * js需要传递到java的数据类
	 *
	 * 注意此类方法名修改，需要js页面同步
	 */
	final public class JsBridge {

		/**
		 * JsBridge methods are called from page script under the name local_obj, on a thread other
		 * than the UI thread, so any work on views is posted to mainHandler; onPageFinished starts
		 * most of these calls by reading hidden page elements.
		 */
		@JavascriptInterface
		public void setAttr(String attr) {
			// 现在没用
		}

		@JavascriptInterface
		public void loadHideLink(final String scriptToHideAd) {
			// The trimmed script is kept for later page loads, while the untrimmed text is run at
			// once on the UI thread.
			hideLogoScript = AppUtils.trim(scriptToHideAd);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:"+scriptToHideAd);
				}
			});
		}

		//由js调用, 传递上传上来的问卷的id
		@JavascriptInterface
		public void reloaduploadedpic(String qid, String tid) {
			// Stores the ids of the question and task whose picture was uploaded.
			uploadedQid = qid;
			uploadedTid = tid;
		}
		//获取问卷标题
		@JavascriptInterface
		public void loadWenjuanTitleFirst(String value) {
			titleFirst = AppUtils.trim(value);
		}

		@JavascriptInterface
		public void loadTaskId(String value) {
			taskId = AppUtils.trim(value);
		}

		@JavascriptInterface
		public void loadLink(String value) {
			link = AppUtils.trim(value);
		}

		@JavascriptInterface
		public void loadOutMajorId(String value) {
			outMajorId = AppUtils.trim(value);
		}

		@JavascriptInterface
		public void loadOutMinorId(String value) {
			outMinorId = AppUtils.trim(value);
		}

		@JavascriptInterface
		public void loadOpenId(String value) {
			openId = AppUtils.trim(value);
		}

		@JavascriptInterface
		public void loadRefId(String value) {
			refId = AppUtils.trim(value);
		}

		@JavascriptInterface
		public void loadPay4Transfer2PC(String value) {
			pay4Transfer2Pc = AppUtils.trim(value);
		}

		//获取app的包名
		@JavascriptInterface
		public void loadWenjuanAppPkgname(String value) {
			// Only the package name is stored here; it is matched against installed packages and
			// prefs when the type callback posts its check.
			appModel.setPkg_name(value);
		}

		//解析app下载地址，得到app的id和名称，并算出本地的保存路径
		@JavascriptInterface
		public void loadWenjuanAppLink( String value) {
			// The link must contain at least one "/" before any query part; for
			// ".../42/app.apk?x=1" the id is "42" and the name is "app.apk", and the cache path
			// comes from the full link.
			if (TextUtils.isEmpty(value)) {
				return;
			}

			// Only the text before the first "?" is split, so query values cannot become the id or
			// name.
			String[] links = value.split("\\?")[0].split("/");
			String id = links[links.length - 2];
			String name = links[links.length - 1];

			appModel.setId(id);
			appModel.setName(name);
			appModel.setAddress(value);
			downloadPath = ApkCacheManager.getInstance().getApkPath(DetailActivity.this, appModel.getAddress());

		}

		//获取问卷的标签名type
		@JavascriptInterface
		public void loadWenjuanAppType(final String value) {
			if(!TextUtils.isEmpty(value)) {

				// A type that is not a number becomes -1, which never starts the install check
				// below.
				int type;
				try {
					type = Integer.parseInt(value);

				} catch (Exception e) {
					Log.e("TAG", "type_format_error: " + value);
					type=-1;
                }
				appModel.setType(type);

				// onPageFinished asks for the link before the type, so the address is normally set
				// by the time this check runs; only type 1 with a link goes on to the
				// installed-app sync.
				if(appModel.getType() == 1 && !appModel.getAddress().equals("")) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// If this app was already launched from here once, as recorded under
							// app_start_id, the page's button is shown at once, before the server
							// reply.
							if (AppPrefs.getJsonValue(DetailActivity.this, "app_start_id", appModel.getId()).equals(appModel.getPkg_name())) {
								webView.loadUrl("javascript:setVisibilityAttributeForButton('visible')");
							}

							syncInstalledApps();
						}
					});
				}
			}
		}

		//获取问卷的说明
		@JavascriptInterface
		public void loadWenjuanDesc(String value) {
			if (shareInfo != null) {
				shareInfo.setShareContent(value);
			}
		}

		//获取问卷的奖励说明
		@JavascriptInterface
		public void loadWenjuanReward(String value) {
			// Non-blank rewards are wrapped in 【】, e.g. "5" becomes "【5】"; blank text is stored as
			// empty, so the share title then gets no prefix.
			if (shareInfo != null){
				value = AppUtils.trim(value);

				if (value.length() > 0){
					value = "【" + value + "】";
				}

				shareInfo.setWenjuanReward(value);
			}
		}
		//如果有问卷缩略图的url，则需要下载图片用于分享。
		@JavascriptInterface
		public void loadWenjuanThumbUrl( String value) {
			// Like the other share setters this does nothing before loadWenjuanUrl has created
			// shareInfo, so the order of calls in onPageFinished matters.
			if (shareInfo != null) {
				if(AppUtils.isBlank(value)) {
					shareInfo.setShareImagePath("");
					return;
				}

				// 下载并缓存与url对应的图片
				new ImageDownloadTask(DetailActivity.this, new ImageDownloadTask.ImageDownloadCallback() {
					// Navigation may clear shareInfo while the image downloads, hence the null
					// check before storing the cached path.
					@Override
					public void onImageReady(String shareImagePath) {
						if (DetailActivity.this.shareInfo != null) {
							DetailActivity.this.shareInfo.setShareImagePath(shareImagePath);
						}
					}
				}, cacheDir, "img_shared.png").execute(value);
			}
		}

		//获取问卷标题
		@JavascriptInterface
		public void loadWenjuanTitle(String value) {
			if (shareInfo != null) {
				shareInfo.setShareTitle(value);
			}
		}

		//获取问卷链接网址，tsk页面时显示分享按钮
		@JavascriptInterface
		public void loadWenjuanUrl(String value) {
			// Each call starts a fresh ShareInfo, dropping the title, image and reward of the
			// previous page; onPageFinished calls this first so the later share setters have an
			// object to fill.
			shareInfo =new ShareInfo();
			shareInfo.setShareUrl(value);
			if(isTskUrl(currentUrl)) {
				// 切换到主线程
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// currentUrl is checked again on the UI thread because a link can change
						// it between the post and the run.
						if (isTskUrl(currentUrl)) {
							if (shareInfo != null && shareInfo.getShareUrl().length() > 0) {
								titleBar.setRightVisibility(View.VISIBLE);
							}
						}
					}
				});
			}
		}
	}

	//当问卷需上传文件，从上传页返回
	@Override
	@Deprecated
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 1 is set by the upload screen; the ids go to the page function and are also
		// kept in the fields.
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancelled upload with a null data intent, leaves the page
		// unchanged.
		if(resultCode==1) {
			webView.loadUrl("javascript:reloaduploadedpic("+data.getStringExtra("qid")+","+data.getStringExtra("tid")+")");
			uploadedQid = data.getStringExtra("qid");
			uploadedTid = data.getStringExtra("tid");
			AppLogger.debug(TAG, "reload"+data.getStringExtra("qid"));
		}


	}

	@Override
	public void onClick(View v) {
		// The button label doubles as its state: download, then cancel with a percent, retry,
		// launch or install. Each branch matches on that text, and the labels are rewritten here,
		// in updateDownloadButton and in ProgressReceiver.
		if(R.id.detail_download_button == v.getId()) {
			Button button = (Button) v;
			boolean result = false;
			// 开始下载逻辑
			if (button.getText().equals("下载")) {
				// When storage permission is not yet granted the tap ends here, and the user has
				// to tap again after granting it.
				if (!checkAndRequestPermissions(downloadPermissionLauncher, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0)) {
					return;
				}
				if (AppUtils.isNetworkConnected(DetailActivity.this)) {
					int downloading = downloadManager.getLoadingApps().size();
					// A new download starts while 3 or fewer are loading, e.g. 3 loading still
					// lets a fourth begin and 4 shows the busy toast.
					if (downloading <= 3) {
						AppPrefs.putJsonValue(DetailActivity.this, "app_click_download_id", appModel.getId(), appModel.getPkg_name());
						downloadService.startDownload(appModel.getAddress(), appModel.getId(), appModel.getName());
						result = downloadManager.insertAppInfo(appModel.getPkg_name(), appModel.getId(), appModel.getName(), appModel.getIcon_url(), appModel.getDownload(), appModel.getSize(), appModel.getAddress(), "loading", downloadPath);
						downloadProgressBar.setVisibility(View.VISIBLE);
						button.setAlpha(0.6f);
						button.setText("取消     0%");
					} else if (downloading > 3) {
						Toast.makeText(DetailActivity.this, "当前下载任务过多，请稍后再试", Toast.LENGTH_LONG).show();
					}
				}
			} else if (button.getText().toString().contains("重试")) {
				if (AppUtils.isNetworkConnected(DetailActivity.this)) {
					button.setAlpha(0.6f);
					button.setText("取消     0%");
					// Retry pauses any old task for this address before starting again and sets
					// the stored state back to loading.
					downloadService.pauseDownload(appModel.getAddress());
					downloadService.startDownload(appModel.getAddress(), appModel.getId(), appModel.getName());
					result = downloadManager.updateStateByName("loading", appModel.getName());
				}
			} else if (button.getText().toString().contains("取消")) {
				// Cancel always sets result, so the refresh broadcast makes updateDownloadButton
				// re-read the stored state.
				downloadService.cancelDownload(appModel.getAddress());
				button.setAlpha(1);
				button.setText("下载");
				result = true;
			} else if (button.getText().toString().contains("启动")) {
				// Launching records app_start_id, which syncInstalledApps and the type check later
				// use to decide whether the page's button is shown.
				if (appModel.getPkg_name() != null && !appModel.getPkg_name().equals("")) {
					AppPrefs.putJsonValue(DetailActivity.this, "app_start_id", appModel.getId(), appModel.getPkg_name());
					downloadService.cancelDownload(appModel.getAddress());
					startActivity(getPackageManager().getLaunchIntentForPackage(appModel.getPkg_name()));
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}
			} else if (button.getText().toString().contains("安装")) {
				// Install uses the cache path worked out in loadWenjuanAppLink.
				UpdateUtils.installApkFromPath(DetailActivity.this, downloadPath);
			}
			// Only changes that touched the database or a cancel send the refresh broadcast, which
			// RefreshReceiver turns into a button update.
			if (result) {
				sendRefreshBroadcast(getApplicationContext());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A launch that only brings an existing task to the front finishes at once instead of
		// loading a second copy of the page.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// 阻止启动新的 DetailActivity 实例
			finish();
			return;
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);

		// apply cached user configuration
		UserModel curPcUser = AppPrefs.getSavedUser(this);
		// Without a saved user both keyword lists keep their empty defaults.
		if(curPcUser != null) {
			insiteUrls = curPcUser.getInsiteurl();
			forbiddenUrls = curPcUser.getForbiddenurl();
		}

		// 从intent的extra中获取所需要的小问卷url
		intent = this.getIntent();
		// The survey link and its POST body come from the launching intent; handleJPushMessage
		// below may replace the link before it is loaded.
		this.originalUrl = intent.getStringExtra("url");
		this.datesParam = intent.getStringExtra("dates");
		String titleStr = intent.getStringExtra("title");
		
		AppLogger.info(TAG, "originalUrl="+originalUrl+", pos=[" + datesParam + "]");
		
		cacheDir = StorageUtils.getExternalStoragePath(this);

		UserModel releaseInfoUser = AppPrefs.getSavedUser(this);
		// 从sharedPre中，获取在头部配置的zhongchuankeyword2triggerwebview
		if (releaseInfoUser != null) {
			zhongchuanKeyword = releaseInfoUser.getZhongchuankeyword2triggerwebview();
			zhongchuanServerUrl = releaseInfoUser.getZhongchuanwhichserver2getsharelink();
		}
		
		// Runs on the unmodified launch link, before any push rewrite, so share data comes from
		// the link the caller passed in.
		fetchShareInfoFromUrl(originalUrl);
		
		initTitleBar(titleStr);
		initViews();
		
		handleJPushMessage();
		
		// 以下从html中加载问卷
		webView = findViewById(R.id.webview);
		final WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);

		webView.setWebViewClient(new DetailWebViewClient());
		webView.addJavascriptInterface(new JsBridge(), "local_obj");

		// Partner-host links are loaded with GET; every other first page is posted with datesParam
		// as the body.
		if(originalUrl.contains("partner.example")) {
			webView.loadUrl(originalUrl);
		} else {
			webView.postUrl(originalUrl, EncodingUtils.getBytes(datesParam, "BASE64"));
		}
		
		webView.enableImages();
		lastUrl = originalUrl;
		currentUrl = originalUrl;
		// Makes the first onPageFinished read the hidden fields once; later pages skip that block.
		needsInitialLoad = true;

		webView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch after a load error retries only when a network is available, and clears
				// the flag only after that retry starts.
				if (loadError) {
					if (AppUtils.isNetworkConnected(DetailActivity.this)) {
						handleCurrentUrl();
						loadError = false;
					}
				}
				// Returning false lets the WebView still handle the touch normally.
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// 释放WebView中的所有资源。调用此方法后，WebView不可用
		if (webView != null) {
			// The WebView is destroyed before the rest of the teardown, and no WebView call is
			// made after this point.
			webView.destroy();
		}
		super.onDestroy();
		// Receivers exist only after showBottomLayout ran, hence the null checks.
		if (refreshReceiver!=null) {
			unregisterReceiver(refreshReceiver);
		}
		if (progressReceiver!=null) {
			unregisterReceiver(progressReceiver);
		}
		if (downloadManager!=null) {
			this.downloadManager.close();
		}
		if (this.bound) {
			unbindService(serviceConnection);
		}
		// 清除mainHandler中尚未执行的任务
		mainHandler.removeCallbacksAndMessages(null);
		// Launchers are unregistered and set to null together.
		if (joinPermissionLauncher != null) {
			joinPermissionLauncher.unregister();
			joinPermissionLauncher = null;
		}
		if (downloadPermissionLauncher != null) {
			downloadPermissionLauncher.unregister();
			downloadPermissionLauncher = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		AppLogger.info(TAG, "onNewIntent(), tid=" + MyApplication.pushTaskId);
		handleJPushMessage();
		
		// Reloads the start link, which handleJPushMessage may just have rewritten; datesParam
		// keeps the value read in onCreate, not the one in the new intent.
		webView.postUrl(originalUrl, EncodingUtils.getBytes(datesParam, "BASE64"));
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
    protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The null checks keep each launcher from being registered twice; each callback reduces
		// the permission map to one Boolean through allPermissionsGranted.
		if (joinPermissionLauncher == null) {
			joinPermissionLauncher = registerForActivityResult(
					new ActivityResultContracts.RequestMultiplePermissions(),
					result -> onPermissionResult(joinPermissionLauncher, allPermissionsGranted(result))
			);
		}
		if (downloadPermissionLauncher == null) {
			downloadPermissionLauncher = registerForActivityResult(
					new ActivityResultContracts.RequestMultiplePermissions(),
					result -> onPermissionResult(downloadPermissionLauncher, allPermissionsGranted(result))
			);
		}
	}

	private void registerReceivers() {
		progressReceiver = new ProgressReceiver(downloadProgressBar, downloadButton);
		IntentFilter progressFilter = new IntentFilter();
		// The progress action ends with the app id, e.g. id "42" gives ".progress42", so only this
		// app's progress broadcasts arrive.
		progressFilter.addAction("android.intent.wdc.action.progress"+appModel.getId());
		registerReceiver(progressReceiver, progressFilter);

		refreshReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.wdc.action.refresh");
		registerReceiver(refreshReceiver, filter);
	}

	private void showBottomLayout(){
		// Registers fresh receivers on each call, and then slides the bar in only when it is
		// hidden.
		registerReceivers();
		if (downloadLayout.getVisibility() == View.GONE) {
			downloadLayout.setVisibility(View.VISIBLE);
			downloadLayout.startAnimation(slideInAnimation);
		}
	}

	private void updateDownloadButton() {
		List installedApps = UpdateUtils.getInstalledPackageNames(DetailActivity.this);
		// The label starts at download and is then replaced by the installed check and, after
		// that, by the stored download state, so a stored state overrides launch.
		downloadButton.setText("下载");
		downloadButton.setAlpha(1);
		if (installedApps!=null&&installedApps.contains(appModel.getPkg_name())) {
			downloadButton.setText("启动");
			downloadButton.setAlpha(1);
			webView.loadUrl("javascript:setVisibilityAttributeForButton('visible')");
		}
		// The stored state is read by app name; a missing row or state leaves the label from the
		// installed check.
		Map result = downloadManager.queryAppByName(appModel.getName());
		if (result.size() > 0&&result.get("state")!=null) {
			// The progress map is keyed by the numeric app id, e.g. id "42" reads key 42 and shows
			// "取消     p%" with the bar at p.
			if (result.get("state").equals("loading") && downloadProgressMap != null && downloadProgressMap.containsKey(Integer.parseInt(appModel.getId()))) {
				downloadButton.setText("取消     " + downloadProgressMap.get(Integer.parseInt(appModel.getId())) + "%");
				downloadProgressBar.setProgress((Integer) downloadProgressMap.get(Integer.parseInt(appModel.getId())));
				downloadProgressBar.setVisibility(View.VISIBLE);
				downloadButton.setAlpha(0.6f);
			} else if (result.get("state").equals("compelete") && new File(downloadPath).exists() && !installedApps.contains(appModel.getPkg_name())) {
				downloadButton.setText("安装");
				downloadButton.setAlpha(1);
			} else if (result.get("state").equals("retry")) {
				downloadButton.setText("重试");
				downloadButton.setAlpha(1);
			}
		}
	}

	private void sendRefreshBroadcast(Context context){
		// Broadcast to the whole app; RefreshReceiver then calls updateDownloadButton.
		Intent intent = new Intent();
		intent.setAction("android.intent.wdc.action.refresh");
		context.sendBroadcast(intent);
	}

	/**
	 * Rebuilds the download button from stored state on each refresh broadcast.
	 */
	class RefreshReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			updateDownloadButton();
		}
	}
	class ProgressReceiver extends BroadcastReceiver {
        /**
         * Weak references let the bar and button be collected even while the receiver is
         * registered; a cleared reference is skipped.
         */
        private WeakReference barRef;
        private WeakReference buttonRef;

        public ProgressReceiver(ProgressBar bar, Button button) {
            barRef = new WeakReference(bar);
            buttonRef = new WeakReference(button);
        }

        public void onReceive(Context context, Intent intent) {
            int pro = intent.getExtras().getInt("pro");

            ProgressBar progressBar = (ProgressBar) barRef.get();
            Button actionButton = (Button) buttonRef.get();

            if (progressBar != null) {
                progressBar.setProgress(pro);
            }

            if (actionButton != null) {
                actionButton.setText("取消     " + String.valueOf(pro) + "%");
            }
        }
    }

	/**
	 * 分享的任务进行，shareTo中为需要隐藏的平台
	 */
	private void showShare(String... shareTo) {
		// The arguments name platforms to hide; with no shareInfo nothing is shown and only the
		// log line runs.
		if (shareInfo != null) {
			final OnekeyShare oks = new OnekeyShare();
			for (String s : shareTo) {
				oks.addHiddenPlatform(s);
			}
			oks.setTitle(shareInfo.getShareTitle());
			oks.setTitleUrl(shareInfo.getShareUrl());
			// Empty content falls back to the title.
			oks.setText(shareInfo.getShareContent().length() > 0 ? shareInfo.getShareContent() : shareInfo.getShareTitle());
			oks.setUrl(shareInfo.getShareUrl());
			oks.setSiteUrl(shareInfo.getShareUrl());
			oks.setImagePath(shareInfo.getShareImagePath());
			oks.setSilent(true);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			// 调出分享菜单
			oks.show(DetailActivity.this);
		}
		AppLogger.info(TAG, "showShare()=" + (shareInfo==null ? "null" : shareInfo.toString()));
	}

	private void syncInstalledApps() {
		HashMap map = new HashMap();
		// Sends the stored device id under "imei" and the installed package names as a JSON array
		// string.
		map.put("imei", StringConstants.oaid);
		List savedList = UpdateUtils.getInstalledPackageNames(DetailActivity.this);
		map.put("installedapps", new JSONArray(savedList).toString());
		ResultCallback delegate = new ResultCallback() {
			@Override
			public void onCancelled(ResultMessageModel result) {
			}

			@Override
			public void onComplete(ResultMessageModel result) {
				// Replies that arrive after the activity started finishing are ignored.
				if (isFinishing()) {
					return;
				}
				if (result.getTaskId() == ConfigTask.TASK_UPLOADAPPS_ID) {
					if (result.getC() == 200) {
						String curContent = result.getObj().toString();
						// If the server's list holds this package, the page button or a prompt is
						// shown, depending on whether both the download tap and the launch were
						// recorded; otherwise the download bar is shown and its button is
						// refreshed.
						if(containsPackage(curContent, appModel.getPkg_name())) {
							String clickDownload = AppPrefs.getJsonValue(DetailActivity.this, "app_click_download_id", appModel.getId());
							String clickStart = AppPrefs.getJsonValue(DetailActivity.this, "app_start_id", appModel.getId());
							// Both prefs must be set for this app id; one alone gives the prompt.
							if (!TextUtils.isEmpty(clickDownload) && !TextUtils.isEmpty(clickStart)) {
								webView.loadUrl("javascript:setVisibilityAttributeForButton('visible')");
							} else {
								webView.loadUrl("javascript:showNoneTargetPrompt()");
							}
						} else {
							// The download bar work is posted to the main handler, the same route
							// the JsBridge methods use for view work.
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									DetailActivity.this.showBottomLayout();
									DetailActivity.this.updateDownloadButton();
								}
							});
						}
					} else {
						ToastUtils.show(DetailActivity.this, result.getMsg());
					}
				}
			}
		};
		HttpManager.getInstance().submitRequest(ConfigTask.TASK_UPLOADAPPS_ID, "UTF-8", "post", "http://survey.example/c/api/syncinstalledappstoweb", map, null, delegate);
	}

	/**
	 * Handles load completion, errors and every link the page opens; links never load directly in
	 * the WebView.
	 */
	private class DetailWebViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			AppLogger.debug(TAG, "sslerror");
		}

		/**
		 * 问卷页面加载完成
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The first finished page reports its hidden fields through local_obj, and the link is
			// read before the type so the type check can see the address.
			if (needsInitialLoad) {
				needsInitialLoad = false;

				view.loadUrl("javascript:window.local_obj.loadWenjuanTitleFirst(document.getElementById('divReadByAppWenjuanTitle').innerHTML)");
				view.loadUrl("javascript:window.local_obj.loadWenjuanAppLink(document.getElementById('hidReadByAppLink').value)");
				view.loadUrl("javascript:window.local_obj.loadWenjuanAppType(document.getElementById('hidReadByAppType').value)");
				view.loadUrl("javascript:window.local_obj.loadWenjuanAppPkgname(document.getElementById('hidReadByAppPkgname').value)");
				view.loadUrl("javascript:window.local_obj.loadHideLink(document.getElementById('hidReadByAppJsHide3PartyLogo').value)");
				view.loadUrl("javascript:window.local_obj.loadTaskId(document.getElementById('iptTaskidReadByApp').value)");
				view.loadUrl("javascript:window.local_obj.loadLink(document.getElementById('iptLinkReadByApp').value)");
				view.loadUrl("javascript:window.local_obj.loadOutMajorId(document.getElementById('iptOutmajoridReadByApp').value)");
				view.loadUrl("javascript:window.local_obj.loadOutMinorId(document.getElementById('iptOutminoridReadByApp').value)");
				view.loadUrl("javascript:window.local_obj.loadOpenId(document.getElementById('iptOpenidReadByApp').value)");
				view.loadUrl("javascript:window.local_obj.loadRefId(document.getElementById('iptRefidReadByApp').value)");
				view.loadUrl("javascript:window.local_obj.loadPay4Transfer2PC(document.getElementById('iptPay4Transfer2PCReadByApp').value)");
			}

			// The hide script is run again on each later page once a page has supplied it.
			if(!hideLogoScript.equals("")) {
				webView.loadUrl("javascript:"+hideLogoScript);
				AppLogger.debug(TAG, "此时的hidelogo"+hideLogoScript);
			}

			webView.ensureImagesLoaded();
			// Task and side pages read the link first so loadWenjuanUrl creates shareInfo before
			// the title, thumbnail, reward or description setters need it.
			if(isTskUrl(url) || isSideUrl(url)) {
				view.loadUrl("javascript:window.local_obj.loadWenjuanUrl(document.getElementById('divReadByAppWenjuanUrl').innerHTML)");
				view.loadUrl("javascript:window.local_obj.loadWenjuanTitle(document.getElementById('divReadByAppWenjuanTitle').innerHTML)");
				view.loadUrl("javascript:window.local_obj.loadWenjuanThumbUrl(document.getElementById('iptThumbPicUrlReadByApp').value)");

				if (isTskUrl(url)) {
					view.loadUrl("javascript:window.local_obj.loadWenjuanReward(document.getElementById('divReadByAppWenjuanReward').innerHTML)");
				} else {
					view.loadUrl("javascript:window.local_obj.loadWenjuanDesc(document.getElementById('divReadByAppWenjuanDesc').innerHTML)");
				}
			}
		}

		/**
		 * 问卷开始加载
		 */
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			AppLogger.debug(TAG, "start:" + url);
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * 加载失败，显示本地的错误页面
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			// Shows the local error page and sets loadError so a later touch can retry.
			DetailActivity.this.showErrorPage();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 // Every intercepted link becomes currentUrl, which handleCurrentUrl, the share button
			 // and the permission result all read.
			 DetailActivity.this.currentUrl = url;
			 AppLogger.info(TAG, "shouldOverrideUrlLoading, url=" + url);

			 // lastUrl is only set in onCreate, so any link other than the start link slides a
			 // visible download bar out.
			 if (!lastUrl.equals(url) && downloadLayout.getVisibility() == View.VISIBLE) {
				 downloadLayout.startAnimation(slideOutAnimation);
				 downloadLayout.setVisibility(View.GONE);
			 }

			titleBar.setRightVisibility(View.INVISIBLE);
            // Special links are matched by substring in this order, and only the final branch
            // loads anything or fetches share data.
            if (url.contains("back2myfromcreate1")) {
                DetailActivity.this.finish();
            } else if (url.contains("back2myfromcreate3")) {
                 Intent ri = new Intent().putExtra("refresh", true);
                 DetailActivity.this.setResult(RESULT_OK, ri);
                 DetailActivity.this.finish();
            } else if(url.contains("triggersharemysurveylink")){
                 DetailActivity.this.showShare(SinaWeibo.NAME, Email.NAME);
            } else if (url.contains("afterdelaccount")) {
                MyApplication.getInstance().logout(DetailActivity.this);
            } else if(originalUrl != null && originalUrl.endsWith("/usrcashout") && url.contains("weixin://")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                DetailActivity.this.finish();
            } else {
                 // Share data is cleared before the new link may load share data again.
                 DetailActivity.this.shareInfo = null;
				 DetailActivity.this.fetchShareInfoFromUrl(url);
                 DetailActivity.this.handleCurrentUrl();
            }
             // Returning true means the WebView never navigates by itself; handleCurrentUrl does
             // the loading.
             return true;
		}
	}
	
	/**
	 * True for any link containing "tsk" anywhere, and false for null.
	 */
	private boolean isTskUrl(String url) {
		return url != null && url.contains("tsk");
	}
	
	/**
	 * Matches the exact "top=2&side=1" parameter order only.
	 */
	private boolean isSideUrl(String url) {
		return url != null && url.contains("top=2&side=1");
	}
	
	/**
	 * 当url包含配置的关键字时，取出其中的参数向服务器请求分享用的数据，并绑定到当前shareInfo
	 * @param urlWithKeyword
	 * 要解析的链接
	 */
	private void fetchShareInfoFromUrl(String urlWithKeyword) {
		AppLogger.info(TAG, "zhongchuankeyword2triggerwebview = " + (zhongchuanKeyword == null ? "null" : zhongchuanKeyword));
		// Runs only when a keyword is configured and the link contains it.
		if (AppUtils.isBlank(zhongchuanKeyword) || urlWithKeyword == null || !urlWithKeyword.contains(zhongchuanKeyword)) {
			return;
		}
		// 开始解析参数
		int qpos = urlWithKeyword.indexOf("?");
		// Needs a "?" after the first character and at least two characters after it: "a?x"
		// (length 3, qpos 1) stops here, while "a?xy" goes on.
		if (qpos <= 0 || urlWithKeyword.length() - 1 <= qpos + 1) {
			// 解析不出来，分享功能失败。
			return;
		}
		
		String urlParamsStr = urlWithKeyword.substring(qpos + 1);
		
		String[]urlParamsArr = urlParamsStr.split("&");
		JSONObject jobj = new JSONObject();
		// Only appkey, appid and token keep their names; artid becomes shareArtId, ctxData becomes
		// shareExtra, and other keys are dropped.
		for (String kv : urlParamsArr) {
			// key=value
			String[] kvArr = kv.split("=");
			// A pair without "=" throws on kvArr[1] and is skipped by the catch.
			try {
				if ("appkey".equals(kvArr[0]) || "appid".equals(kvArr[0]) || "token".equals(kvArr[0])) {
					jobj.put(kvArr[0], kvArr[1]);
				} else if ("artid".equals(kvArr[0])) {
					jobj.put("shareArtId", kvArr[1]);
				} else if ("ctxData".equals(kvArr[0])) {
					jobj.put("shareExtra", kvArr[1]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			// The share target is always the same fixed value, whatever the link holds.
			jobj.put("shareTarget", "timegroup");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		// callback用于获取读取到值后返回的数据，并与当前shareInfo对象进行绑定，以供其他操作使用
		ShareInfoLoader sid = new ShareInfoLoader(DetailActivity.this, new ShareInfoLoader.ShareInfoCallback() {
			@Override
			public void onShareInfoReady(ShareInfo si) {
				// The loaded result replaces shareInfo and shows the share button when it is not
				// null.
				DetailActivity.this.shareInfo = si;
				if (DetailActivity.this.shareInfo != null) {
					titleBar.setRightVisibility(View.VISIBLE);
				}
				
				AppLogger.info(TAG, "zhongchuankeyword2triggerwebview(),shareInfo=" + (DetailActivity.this.shareInfo==null ? "null" : DetailActivity.this.shareInfo.toString()));
			}
		}, cacheDir, "img_shared.png");
		
		// The loader is given the configured server address and the JSON built above.
		sid.execute(zhongchuanServerUrl, jobj.toString());
		
	}
}
