/*
 * Reads this app's own package data from PackageManager: its versionName and the string values of
 * application meta-data entries. A failed lookup is logged and returns a fallback value instead of
 * throwing.
 */
package cn.selmenex.hm.pai.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 版本信息与 AndroidManifest 中的 meta-data
 */
public class Version {

	/**
	 * 当前应用的版本名称（versionName），取不到时返回 ""
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 读取 application 节点下的 meta-data，没有该项时返回 null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		String value = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// An app with no meta-data entries has a null bundle, so this check keeps the result
			// null instead of throwing.
			if (metaData != null) {
				value = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
}
