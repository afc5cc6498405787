/*
 * Reads screen metrics. For example, 2 dp at density 2.75 gives round(5.5) = 6 px.
 */
package app.common;

import android.content.Context;

/**
 * 屏幕尺寸相关
 */
public abstract class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** dp 转 px，四舍五入 */
	public static int dpToPx(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
