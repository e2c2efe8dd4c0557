/*
 * Wraps the ImageLoader singleton set up elsewhere. Before every load it sets denyNetworkDownloads
 * from the Wi-Fi setting and the current connection, then hands the load to the loader. That flag
 * lives on the shared singleton, so it also applies to loads made directly through getImageLoader,
 * until the next call here changes it.
 */
package cn.selmenex.hm.pai.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ImageView;

import cn.selmenex.hm.pai.HMApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片加载，基于 Universal Image Loader（由 HMApplication 初始化）。
 * With the setting "仅在 Wi-Fi 下加载图片" on and no Wi-Fi connection, nothing is fetched from the
 * network: images already in the caches and local files still show, the others get the options'
 * fail image.
 */
public class ImageService {
	private static String tag = ImageService.class.getSimpleName();

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/**
	 * @param options 为 null 时使用 ImageLoader 的默认配置
	 */
	public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
		applyNetworkPolicy();
		getImageLoader().displayImage(url, imageView, options);
	}

	public static void setImageViewBitmap(ImageView imageView, String url) {
		// Passing null options makes the loader use its default options.
		displayImage(url, imageView, null);
	}

	/**
	 * 同步加载图片，阻塞调用线程；加载失败时返回 null
	 */
	public static Bitmap getBitmap(String url) {
		applyNetworkPolicy();
		// loadImageSync blocks until the image is decoded, so this should not be called on the
		// main thread.
		return getImageLoader().loadImageSync(url);
	}

	/**
	 * 将图片以 JPEG 格式写入文件
	 */
	public static void transferImage(Bitmap bitmap, String toFile) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(toFile);
			// Quality 100 is the highest JPEG quality; the boolean result of compress is not
			// checked.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			Log.e(tag, String.format("写入图片失败：%s", toFile), e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Checked before every load, so turning the setting on or off, or joining or leaving a Wi-Fi
	 * network, takes effect with the next image.
	 */
	private static void applyNetworkPolicy() {
		HMApplication application = HMApplication.getInstance();
		boolean onlyWifi = application.getSpUtil().getImageOnlyWifi();
		// The setting on with mobile data gives true, so no network fetch; the setting off always
		// gives false.
		getImageLoader().denyNetworkDownloads(onlyWifi && !isWifiConnected(application));
	}

	private static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which counts as no
		// Wi-Fi.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
