/*
 * Hosts the main screen: a sliding menu with a menu fragment on the left and a tab-holding main
 * fragment in the centre. Both are driven by a query-string session value called dates, whose
 * first pair is uid=notlogged when no user is signed in. onCreate and onNewIntent read dates from
 * the intent, sync the push alias, and act on any pending push type held in MyApplication by
 * opening a detail page or selecting a tab. A main-looper Handler carries the delayed work (update
 * check and its result, tab-selection retries, the notification prompt) and is cleared in
 * onDestroy. Detail pages go through openPage, which may ask for location permissions first and
 * then continues in openDetail from the permission callback.
 */
package com.ht.weidiaocha.activity;

import app.common.AppLogger;
import app.common.AppPrefs;
import app.common.AppUtils;
import app.common.UpdateUtils;
import app.constants.StringConstants;
import app.menu.ItemClickListener;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.ht.weidiaocha.R;
import com.ht.weidiaocha.application.MyApplication;
import com.ht.weidiaocha.fragment.MainFragment;
import com.ht.weidiaocha.fragment.MenuFragment;
import com.ht.weidiaocha.model.UserModel;
import com.ht.weidiaocha.model.VersionInfoModel;
import com.ht.weidiaocha.task.UpdateApkService;
import com.ht.weidiaocha.view.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import toast.ToastUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * application main page
 */
public class MainActivity extends BaseActivity {

	public static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Sequence number passed to JPush with each alias and tag request. It is static, so it keeps
	 * growing across activity instances, and it is incremented only after a request is actually
	 * sent.
	 */
	public static int aliasSequence = 1;

	/**
	 * Time in ms of the last back press that showed the exit toast; 0 means there has been none
	 * yet.
	 */
	public long lastBackPressTime = 0;
	public SlidingMenu slidingMenu;
	public MenuFragment menuFragment;
	public MainFragment mainFragment;
	public NetworkChangeReceiver networkReceiver;
	/**
	 * Query string built by buildDates; isNotLoggedIn checks whether its first pair is
	 * uid=notlogged.
	 */
	public String dates;
	public SharedPreferences prefs;
	public ActivityResultLauncher permissionLauncher;
	/**
	 * Holds dates, url and title for the pending detail page between openPage and openDetail,
	 * because openDetail may run later from the permission callback.
	 */
	public final String[] detailArgs = new String[3];
	/**
	 * Request code for the pending detail page; 0 means the page is started without expecting a
	 * result.
	 */
	public int requestCode = 0;
	public Handler handler;

	public static class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the loss of connectivity shows a toast; reconnecting shows nothing.
			if (!AppUtils.isNetworkConnected(context)) {
				ToastUtils.show(context, context.getResources().getString(R.string.net_disable));
			}
		}
	}

	public static String buildDates(Activity activity, String uid, String pwd, String id) {
		// Example: uid u1, pwd p and id 5 give
		// uid=u1&pwd=p&lang=zh-CN&chn=<channel>&id=5&ver=<version name>. The uid pair must stay
		// first, because isNotLoggedIn compares only the first pair.
		return "uid=" + uid + "&pwd=" + pwd + "&lang=zh-CN&chn=" + StringConstants.channel + "&id=" + id
				+ "&ver=" + UpdateUtils.getVersionName(activity);
	}

	/**
	 * When called from the login page, the pending push task id and type are cleared, so a pending
	 * push is not replayed.
	 */
	public static String buildNotLoggedDates(Activity activity) {
		if (activity instanceof LoginActivity) {
			MyApplication.pushTaskId = "";
			MyApplication.pushType = -1;
		}
		// uid=notlogged is the exact first pair that isNotLoggedIn looks for.
		return buildDates(activity, "notlogged", "notlogged", "-1");
	}

	public static void start(Activity activity, String dates) {
		Intent intent = new Intent(activity, MainActivity.class);
		// from_clz lets syncPushAlias tell whether the login page opened this screen.
		intent.putExtra("from_clz", activity.getClass().getSimpleName());
		intent.putExtra("dates", dates);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.default_stay, R.anim.default_stay);
	}

	// push types that open a detail page
	public static boolean isPageType(int typ) {
		// Same types that handleJPushMessage treats as detail-page pushes (1, 2 and 7).
		return 1 == typ || 2 == typ || 7 == typ;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// Messages are skipped once the activity is finishing, so delayed work never touches a
		// closing screen. Returning true marks each message as handled.
		handler = new Handler(Looper.getMainLooper(), msg -> {
			if (!isFinishing()) {
				handleMessage(msg, MainActivity.this);
			}
			return true;
		});
		prefs = AppPrefs.getPrefs(this);

		dates = getIntent().getStringExtra("dates");
		// A logged-out session with a saved login (loginsave equal to save) reopens the login page
		// after one second.
		if (isNotLoggedIn() && "save".equals(prefs.getString("loginsave", ""))) {
			handler.postDelayed(() -> LoginActivity.launch(MainActivity.this), 1000);
		}

		setupViews();

		createChannel();
		if (!AppUtils.isServiceRunning(this, UpdateApkService.class.getName())) {
			// The update check (1000) runs after 4 seconds, and only when the update download
			// service is not already running.
			handler.sendEmptyMessageDelayed(1000, 4000);
		}
		// The notification prompt (1003) runs after 3 seconds, until showNotificationDialog
		// records that it has been shown.
		if (!prefs.getBoolean("show_notification_ALERT", false)) {
			handler.sendEmptyMessageDelayed(1003, 3000);
		}

		// Runs after setupViews and the handler exist, because push handling may post to the
		// handler or select a tab in mainFragment.
		syncPushAlias();
		handleJPushMessage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Removes every pending message and posted task, including tab retries and the delayed
			// login launch.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (networkReceiver != null) {
			// The receiver and launcher created in onStart are released only here, so they live
			// for the whole activity.
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
		if (permissionLauncher != null) {
			permissionLauncher.unregister();
			permissionLauncher = null;
		}
	}

	public final void setupViews() {
		slidingMenu = findViewById(R.id.slidingMenu);
		slidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.frame_menu, null));
		slidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.frame_content, null));

		menuFragment = new MenuFragment();
		menuFragment.setItemClickListener(new MenuItemHandler());
		mainFragment = new MainFragment();
		mainFragment.setDrawerClickListener(new ContentClickListener());

		// commitAllowingStateLoss lets the fragment transaction commit even if state has already
		// been saved.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame, menuFragment)
				.replace(R.id.content_frame, mainFragment)
				.commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open menu consumes the back press by closing itself.
			if (isMenuOpen()) {
				closeMenu();
				return false;
			}

			long currentTime = System.currentTimeMillis();
			// Two presses within 2000 ms exit the whole app. Presses at 10,000 and 11,500 ms exit;
			// at 10,000 and 12,500 ms the second press only shows the toast again.
			if ((currentTime - lastBackPressTime) > 2000) {
				ToastUtils.show(MainActivity.this, "再按一次退出微调查");
				lastBackPressTime = currentTime;
				return false;
			} else {
				MyApplication.getInstance().exitApp();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// setIntent comes first so that handleJPushMessage and syncPushAlias read the new intent's
		// extras.
		setIntent(intent);
		String newDates = getIntent().getStringExtra("dates");
		AppLogger.info(TAG, "onNewIntent: dates=" + newDates);
		// A blank or unchanged dates keeps the current session; only a different non-blank value
		// leads to updateDates below.
		boolean datesDiffer = !AppUtils.isBlank(newDates) && !newDates.equals(dates);
		if (datesDiffer) {
			dates = newDates;
		}

		handleJPushMessage();
		syncPushAlias();

		super.onNewIntent(intent);
		if (datesDiffer) {
			updateDates(dates);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so these null checks keep the receiver
		// and the launcher from being created twice.
		if (networkReceiver == null) {
			networkReceiver = new NetworkChangeReceiver();
			registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		}
		if (permissionLauncher == null) {
			permissionLauncher = registerForActivityResult(
					new ActivityResultContracts.RequestMultiplePermissions(),
					result -> onPermissionResult(permissionLauncher, allPermissionsGranted(result)));
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.default_stay, R.anim.default_stay);
	}

	@Override
	public void onPermissionResult(ActivityResultLauncher launcher, Boolean grantAllPermission) {
		AppLogger.info(TAG, "onMyPermissionResult: launcher=" + launcher.toString());
		// The detail page opens whether or not the permissions were granted; grantAllPermission is
		// received but not checked.
		if (launcher == permissionLauncher) {
			openDetail();
		}
	}

	public void openPage(String dates, String url, String title, int requestCode) {
		// The arguments are stored before the permission check because the request is asynchronous
		// and openDetail reads them from detailArgs. Urls containing c/tsk ask for fine and coarse
		// location first; any other url opens at once.
		detailArgs[0] = dates;
		detailArgs[1] = url;
		detailArgs[2] = title;
		this.requestCode = requestCode;
		if (url.contains("c/tsk")) {
			String[] strings = new String[2];
			strings[0] = Manifest.permission.ACCESS_FINE_LOCATION;
			strings[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
			checkAndRequestPermissions(permissionLauncher, strings, R.string.ask_permission_location_task);
		} else {
			openDetail();
		}
	}

	public void openDetail() {
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("dates", detailArgs[0]);
		intent.putExtra("url", detailArgs[1]);
		intent.putExtra("title", detailArgs[2]);
		// A nonzero code routes the result through onActivityResult, which forwards it to the tab
		// fragments.
		if (requestCode != 0) {
			startActivityForResult(intent, requestCode);
		} else {
			startActivity(intent);
		}
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// openDetail starts the detail page from this activity, so its result is handed on to the tab pages.
		for (Fragment frag : mainFragment.getChildFragmentManager().getFragments()) {
			frag.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * pushType holds the pending push type. When it is set and the user is not logged in, login
	 * opens and pushType is kept. Every other path resets it to -1, so each push is handled once.
	 */
	private void handleJPushMessage() {
		AppLogger.info(TAG, "receiveJPushMessage() typ=" + MyApplication.pushType);
		// Example: pushType 2 with dates starting uid=notlogged opens login after 200 ms and
		// leaves pushType at 2, so a later call after login handles it.
		if (MyApplication.pushType != -1 && isNotLoggedIn()) {
			handler.postDelayed(() -> LoginActivity.launch(MainActivity.this), 200);
		} else {
			AppLogger.info(TAG, "receiveJPushMessage() data=" + this.getIntent().getData());
			int typ = MyApplication.pushType;
			switch (typ) {
			case 1:
			case 2:
			case 7:
				// A detail push without a task id opens nothing but is still reset.
				if (!AppUtils.isBlank(MyApplication.pushTaskId)) {
					openPage(dates, "", null, 0);
				}
				MyApplication.pushType = -1;
				break;
			case 3:
			case 4:
			case 5:
				// Types 3 to 5 select tab 3, and the selection is retried until the main fragment
				// accepts it.
				scheduleDispatch(3);
				MyApplication.pushType = -1;
				break;
			default:
				MyApplication.pushType = -1;
				break;
			}
		}
	}

	private boolean isNotLoggedIn() {
		// Null or blank dates count as logged in.
		if (!AppUtils.isBlank(dates)) {
			String[] array = dates.split("&");
			if (array.length > 0 && "uid=notlogged".equals(array[0])) {
				return true;
			}
		}
		return false;
	}

	public final void syncPushAlias() {
		// only when opened from the login page
		boolean fromLogin = LoginActivity.class.getSimpleName().equals(getIntent().getStringExtra("from_clz"));
		AppLogger.info(TAG, "initFromLoginPage: fromLogin=" + fromLogin);
		if (fromLogin) {
			UserModel userModel = AppPrefs.getSavedUser(this);
			if (userModel != null && !AppUtils.isBlank(userModel.getId())) {
				String alias = userModel.getId();

				Set<String> tags = null;
				List<String> loctag = null;
				// Tags are sent only while the stored JPush tag flag reports unset. An absent or
				// empty loctag list leaves the tags null.
				if (AppPrefs.isJpushTagUnset(this)) {
					loctag = userModel.getLoctag();
				}
				if (loctag != null && !loctag.isEmpty()) {
					tags = new LinkedHashSet<>(loctag);
				}
				AppLogger.info(TAG, "alias is " + alias);
				AppLogger.info(TAG, "tags are " + tags);

				// The alias and tags are sent only when saveAliasAndTags returns true, and the
				// sequence grows only then, so each sent request gets its own number.
				if (AppPrefs.saveAliasAndTags(this, aliasSequence, alias, tags)) {
					AppLogger.info(TAG, "will set alias and tags");
					JPushInterface.setAlias(this, aliasSequence, alias);
					JPushInterface.setTags(this, aliasSequence, tags);
					aliasSequence++;
				}
			}
		}
	}

	public boolean isMenuOpen() {
		return slidingMenu.isOpen();
	}

	// 1000: check for update, 1001: update result, 1002: retry tab dispatch, 1003: notification alert
	public final void handleMessage(Message msg, MainActivity activity) {
		switch (msg.what) {
		case 1000:
			if (AppUtils.isNetworkConnected(activity)) {
				// msg.getTarget() is this handler, so the result returns as message 1001.
				UpdateUtils.checkUpdate("https://api.survey.example/c/api/newversion", StringConstants.channel, msg.getTarget(), activity, 1001);
			}
			break;
		case 1001:
			VersionInfoModel model = (VersionInfoModel) msg.obj;
			// A null model shows nothing. The dialog appears only when the installed version
			// compares lower than the server's version.
			if (model != null) {
				String currVerName = UpdateUtils.getVersionName(activity);
				if (UpdateUtils.compareVersion(currVerName, model.getVersion()) < 0) {
					UpdateUtils.showUpdateDialog(currVerName, model.getVersion(), 1.0f, model.getWhatsnew(), activity, model.getUrl());
				}
			}
			break;
		case 1002:
			// Retry message posted by scheduleDispatch, carrying the tab index as an Integer.
			activity.scheduleDispatch((Integer) msg.obj);
			break;
		case 1003:
			activity.showNotificationDialog();
			break;
		}
	}

	public final void showNotificationDialog() {
		NotificationManagerCompat manager = NotificationManagerCompat.from(this);
		boolean enable = manager.areNotificationsEnabled();
		boolean showError = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.warm_hint)
				.setMessage(R.string.alert_open_notification_msg)
				.setNegativeButton(R.string.cancel, null);
		// There are two cases. If notifications are off for the whole app, the button opens the
		// app details settings. On Android O and later, if the wenjuan channel has importance
		// none, the button opens that channel's settings.
		if (!enable) {
			AlertDialog dialog = builder.setPositiveButton(R.string.go_setting, (di, which) -> {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", getPackageName(), null));
				startActivity(intent);
			}).create();
			dialog.show();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = manager.getNotificationChannel("com.ht.weidiaocha.wenjuan");
			if (channel != null && channel.getImportance() == NotificationManagerCompat.IMPORTANCE_NONE) {
				showError = true;
			}
			if (showError) {
				AlertDialog dialog = builder.setPositiveButton(R.string.go_setting, (di, which) -> {
					Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
					intent.putExtra(Settings.EXTRA_CHANNEL_ID, "com.ht.weidiaocha.wenjuan");
					intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
					startActivity(intent);
				}).create();
				dialog.show();
			}
		}
		// The shown flag is saved only when a dialog was shown, so with everything enabled the
		// prompt is scheduled again on the next onCreate.
		if (!enable || showError) {
			prefs.edit().putBoolean("show_notification_ALERT", true).apply();
		}
	}

	public final void createChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// createNotificationChannel with an existing id keeps the importance the user chose,
			// so calling this on every onCreate leaves user changes in place.
			NotificationChannel channel = new NotificationChannel("com.ht.weidiaocha.wenjuan", "问卷通知", NotificationManager.IMPORTANCE_HIGH);
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.setShowBadge(true);
			channel.setDescription(getString(R.string.wenjuan_notification_channel));
			NotificationManagerCompat.from(this).createNotificationChannel(channel);
		}
	}

	// retries until the main fragment accepts the tab
	public final void scheduleDispatch(int idx) {
		// When selectTab returns false, a 1002 message carrying idx is posted one second later,
		// and handleMessage calls back here, repeating until the tab is accepted.
		if ((handler != null && mainFragment == null) || !mainFragment.selectTab(idx)) {
			Message msg = Message.obtain();
			msg.what = 1002;
			msg.obj = idx;
			handler.sendMessageDelayed(msg, 1000);
		}
	}

	public void updateDates(String dates) {
		// Ignored while finishing, or before setupViews has created both fragments.
		if (!isFinishing() && menuFragment != null && mainFragment != null) {
			this.dates = dates;
			menuFragment.updateUserName(dates);
			mainFragment.refreshChildFragments();
		}
	}

	public class ContentClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			closeMenu();
		}
	}

	public class MenuItemHandler implements ItemClickListener {
		@Override
		public void onItemClick(View v, int idx) {
			// Closes the menu first, then selects the tab whose index matches the clicked menu
			// item.
			closeMenu();
			MainActivity.this.scheduleDispatch(idx);
		}
	}

	public void closeMenu() {
		slidingMenu.close();
	}

	public String getDates() {
		return dates;
	}
}
