/*
 * Gives fresh image file paths under a folder on external storage, and deletes files or whole
 * folder trees.
 */
package cn.selmenex.hm.pai.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtil {
	/**
	 * 应用在外部存储上的图片目录
	 */
	private static final String IMAGE_DIR = "hmpai" + File.separator + "images";

	/**
	 * 在外部存储中生成一个新的图片文件路径（目录不存在时创建），文件名为当前时间，
	 * 例如 .../hmpai/images/1428481234567.jpg。只给出路径，不创建文件。
	 */
	public static String getFilePathInExternalStorageDirectory() {
		File dir = new File(Environment.getExternalStorageDirectory(), IMAGE_DIR);
		if (!dir.exists()) {
			// The mkdirs result is not checked; the path is returned either way.
			dir.mkdirs();
		}
		return new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	/**
	 * 删除文件；目录连同其中的内容一起删除
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are deleted first, because a folder can only be deleted once it is empty.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}
}
