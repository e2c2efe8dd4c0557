/*
 * Builds an Intent for this app's page in an app market and checks whether any installed activity
 * can open it, so callers can test before starting it.
 */
package cn.selmenex.hm.pai.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 应用市场评分
 */
public class AppMarketUtil {

	/**
	 * 打开应用市场中本应用详情页的 Intent
	 */
	public static Intent getIntent(Context context) {
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK lets the Intent be started from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 判断是否没有可以处理该 Intent 的应用（未安装应用市场）
	 * 
	 * @return true 表示没有应用市场，不能启动
	 */
	public static boolean judge(Context context, Intent intent) {
		// An empty list of matching activities means startActivity would fail with this Intent.
		return context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
