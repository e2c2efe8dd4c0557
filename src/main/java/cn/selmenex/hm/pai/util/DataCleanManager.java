/*
 * Measures and clears the app's cache. Both operations walk the internal cache folder and, when
 * external storage is mounted, the external one, recursing through subfolders. Sizing adds up file
 * lengths; cleaning deletes files but keeps folders, then drops the image loader's memory cache.
 */
package cn.selmenex.hm.pai.util;

import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存的统计与清除。The cache is the app's internal cache directory and, when external storage is
 * mounted, its external cache directory; the image loader's disk cache lives in one of them.
 */
public class DataCleanManager {

	/**
	 * 缓存总大小，单位 M，保留两位小数，例如 "1.25"、"0.00"
	 */
	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		// Counted only when mounted; getExternalCacheDir can still return null, which
		// getFolderSize treats as 0.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		// 1,310,720 bytes / 1,048,576 = 1.25, rounded half up to two places; an empty cache gives
		// "0.00".
		return new BigDecimal(size).divide(new BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 清除缓存：删除缓存目录中的全部文件，并清空图片的内存缓存。
	 * Folders are kept, because the image loader and the request queue keep writing into the
	 * folders they created at start-up.
	 */
	public static void cleanCache(Context context) {
		deleteFiles(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFiles(context.getExternalCacheDir());
		}
		// The memory cache is only touched once the loader has been initialized.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	/**
	 * A folder's size is the sum of the files below it; listFiles returns null on an I/O error,
	 * and that folder then counts as 0.
	 */
	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	private static void deleteFiles(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (!file.isDirectory()) {
			// The delete result is ignored, so a file that cannot be deleted simply stays.
			file.delete();
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFiles(child);
			}
		}
	}
}
