/*
 * Helpers for checking strings and for finding where an image URL is stored in the image loader's
 * disk cache.
 */
package cn.selmenex.hm.pai.util;

import android.text.TextUtils;
import android.util.Log;

public class StringUtils {
	public static String tag = StringUtils.class.getSimpleName();

	/**
	 * 判断字符串是否为空
	 * 
	 * @param arg
	 * @return
	 */
	public static boolean isEmpty(String... arg) {
		// Becomes true as soon as any argument is null or empty; with no arguments it stays false.
		boolean result = false;
		for (String item : arg) {
			if (TextUtils.isEmpty(item)) {
				result = true;
				break;

			}
		}
		return result;
	}
	
	
	
	/**
	 * 获取Image在系统中的路径
	 * @param url
	 * @return
	 */
	public static String getImageExternalPath(String url) {
		Log.d(tag, String.format("要查找的URL地址：%s", url));
		// The url must already be cached, since the path is read straight from the File that the
		// disk cache returns.
		String path = ImageService.getImageLoader().getDiskCache().get(url).getPath();

	return path;

	}

}
