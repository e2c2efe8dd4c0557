/*
 * Converts dp to pixels and reads the screen width in pixels.
 */
package cn.selmenex.hm.pai.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸换算
 */
public class DensityUtil {

	/**
	 * dp 转为 px，四舍五入。例如 density 为 3 时 11dp 得 33px。
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds a positive value to the nearest pixel instead of
		// truncating it.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽度，单位 px
	 */
	public static int getWindowWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
