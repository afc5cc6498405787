/*
 * Shows short toasts. The four-argument form places the toast by gravity, with no horizontal
 * offset and the given vertical offset.
 */
package toast;

import android.content.Context;
import android.widget.Toast;

/**
 * 统一的提示工具
 */
public class ToastUtils {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 在指定位置提示，yOffset 为相对 gravity 的纵向偏移(px) */
	public static void show(Context context, String msg, int gravity, int yOffset) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, yOffset);
		toast.show();
	}
}
