package app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.core.app.NotificationManagerCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.List;

/**
 * Stateless static helpers used across the app: opening notification settings, null-safe trimming
 * and blank checks, system dimension lookup, MD5 hex digests, manifest meta-data, a spinner
 * animation, and checks for connectivity, running services and whether a Context is still usable.
 * Since nothing is shared, the helpers can be called in any order, and several return a neutral
 * value such as true, 0, null or "" instead of throwing when a context is null or a lookup fails.
 */
public abstract class AppUtils {

	/**
	 * 如果通知未开启，则打开通知设置页；返回通知是否已开启
	 */
	public static boolean openNotificationSettingsIfDisabled(Context context) {
		// A null context reports true without opening anything.
		if (context == null) {
			return true;
		}
		boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
		if (!enabled) {
			// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen; any failure to
			// start it is swallowed and the method still returns false.
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
					intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					// Below API 26 the same action carries "app_package" and "app_uid" extras
					// instead of EXTRA_APP_PACKAGE.
					Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
					intent.putExtra("app_package", context.getPackageName());
					intent.putExtra("app_uid", context.getApplicationInfo().uid);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			} catch (Exception e) {
			}
		}
		return enabled;
	}

	public static String trim(String s) {
		return trimIfNeeded(s, true);
	}

	public static String trimIfNeeded(String s, boolean need) {
		// Null becomes "", so trim never returns null; AppPrefs relies on that when comparing the
		// push alias.
		return s == null ? "" : need ? s.trim() : s;
	}

	public static int getDimenPixelSize(Context context, String name) {
		int result = 0;
		if (null == context) {
			return result;
		}
		Resources resources = context.getResources();
		// Looks the name up among the platform's own "android" dimens; an unknown name gives id 0,
		// getDimensionPixelSize then throws NotFoundException and 0 is returned.
		int resourceId = resources.getIdentifier(name, "dimen", "android");
		try {
			result = resources.getDimensionPixelSize(resourceId);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uppercase hex of the MD5 of the UTF-8 bytes, always 32 characters; any failure, including a
	 * null msg, is rethrown unchecked.
	 */
	public static String md5Hex(String msg) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(msg.getBytes("utf-8"));
            return bytesToHex(digest).toUpperCase();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

	/**
	 * Convert byte[] to lowercase hex string.
	 *
	 * @param src byte[] data
	 *
	 * @return hex string
	 */
	public static String bytesToHex(byte[] src) {
		StringBuilder sb = new StringBuilder(src.length * 2);
		final char[] digits = "0123456789abcdef".toCharArray();
		for (byte s : src) {
			// Masking after the shift drops sign extension: byte -1 (0xff) shifts to -1, & 0xf
			// gives 15, and the pair prints "ff".
			sb.append(digits[(s >> 4) & 0xf]);
			sb.append(digits[s & 0xf]);
		}
		return sb.toString();
	}

	public static String getMetaDataString(Context context, String key) {
		if (context == null || isBlank(key)) {
			return null;
		}
		try {
			ApplicationInfo application = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return application.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static RotateAnimation createSpinAnimation() {
		// One full turn about the view's centre every 800 ms, at constant speed and repeated
		// without end.
		final RotateAnimation rotateAnimation =
				new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f,
						Animation.RELATIVE_TO_SELF, .5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(800L);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setFillAfter(true);
		return rotateAnimation;
	}

	public static int getStatusBarHeight(Context context) {
		return getDimenPixelSize(context, "status_bar_height");
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means false at once; otherwise only a connected Wi-Fi or mobile
		// network counts, so other network types return false.
		if (manager.getActiveNetworkInfo() == null) {
			return false;
		}

		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null && NetworkInfo.State.CONNECTED == wifiInfo.getState()) {
			return true;
		}

		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null && NetworkInfo.State.CONNECTED == mobileInfo.getState()) {
			return true;
		}

		return false;
	}

	public static boolean isBlank(String str){
		return isEmptyOrBlank(str, true);
	}

	public static boolean isEmptyOrBlank(String str, boolean checkBlank){
		// With checkBlank, "  " counts as blank; without it only null or "" does.
		return str == null || str.length() <= 0 ||
				checkBlank && str.trim().length() <= 0;
	}

	/**
	 * 判断Context是否存活
	 */
	public static boolean isContextAlive(WeakReference<? extends Context> contextRef){
		Context context = contextRef != null ? contextRef.get() : null;

		// An Activity counts as alive until it is finishing; any other Context as long as the
		// reference still holds it.
		return context instanceof Activity
				? !((Activity)context).isFinishing() : context != null;
	}

	public static boolean isServiceRunning(Context context, String serviceName) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null) {
			List<ActivityManager.RunningServiceInfo> serviceList = manager
					.getRunningServices(Integer.MAX_VALUE);
			for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
				if (serviceName.equals(serviceInfo.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	public static String readStreamToString(InputStream inputStream){
		ByteArrayOutputStream buffer = null;
		try {
			buffer = new ByteArrayOutputStream();
			int len;
			byte[] data = new byte[1024];
			// Reads 1 KB chunks until end of stream; after an IOException the bytes read so far
			// are returned. Both streams are closed, and toString decodes with the platform
			// default charset.
			while ((len = inputStream.read(data)) != -1) {
				buffer.write(data, 0, len);
			}
		} catch(IOException ex) {
			ex.printStackTrace();
		} finally {
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return buffer.toString();
	}
}
