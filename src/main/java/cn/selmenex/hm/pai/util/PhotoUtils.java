/*
 * Starts the camera, gallery and crop screens with fixed request codes, and handles a returned
 * Bitmap. The camera and crop return their picture as a Bitmap in the result's "data" extra.
 * savePickedImageToView puts that Bitmap into a view, writes it to a new timestamped JPEG through
 * FileUtil and ImageService, and reports the path. Results come back through the calling
 * activity's onActivityResult, which tells them apart by REQUEST_GALLERY, REQUEST_CAMERA and
 * REQUEST_CROP.
 */
package cn.selmenex.hm.pai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * 拍照、相册选图与裁剪。The request codes match BasePhotoActivity.onActivityResult: 1 gallery,
 * 2 camera, 3 crop. The context given to captureImage and systemPhoto must be an Activity.
 */
public class PhotoUtils {
	public static final int REQUEST_GALLERY = 1;
	public static final int REQUEST_CAMERA = 2;
	public static final int REQUEST_CROP = 3;

	/**
	 * 裁剪输出的边长，单位 px
	 */
	private static final int CROP_SIZE = 300;

	/**
	 * 图片设置到视图后的回调
	 */
	public interface ImageSetedToImageViewListener {
		/**
		 * @param path 图片保存的文件路径
		 */
		public void onImageSeted(ImageView imageView, String path);
	}

	/**
	 * 拍照。The camera returns a small Bitmap under the "data" extra, because no output file is
	 * given.
	 */
	public static void captureImage(Context context) {
		// The cast throws ClassCastException when the context is not an Activity.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		((Activity) context).startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 从相册选择图片
	 */
	public static void systemPhoto(Context context) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		((Activity) context).startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * 裁剪图片：1:1 裁剪为 300x300，结果以 Bitmap 放在返回 Intent 的 "data" 中
	 */
	public static void startPhotoZoom(Activity activity, Uri uri) {
		// The extras below are read by the crop activity that handles this action.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// An aspect of 1:1 together with outputX and outputY of CROP_SIZE gives a 300x300 square.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		// return-data puts the cropped Bitmap into the result Intent instead of a file.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * 把裁剪结果显示到视图上，并保存为外部存储中的文件，然后通知监听器（可为 null）。
	 * Does nothing when the result carries no Bitmap.
	 */
	public static void savePickedImageToView(Intent data, ImageView imageView,
			ImageSetedToImageViewListener listener) {
		// data must not be null; an Intent without extras ends the call here.
		Bundle extras = data.getExtras();
		if (extras == null) {
			return;
		}
		Bitmap bitmap = extras.getParcelable("data");
		if (bitmap == null) {
			return;
		}
		imageView.setImageBitmap(bitmap);
		// Each call gets a new time-based path, so earlier saves are not overwritten.
		String path = FileUtil.getFilePathInExternalStorageDirectory();
		// A write failure is only logged by transferImage, and the listener is still called with
		// the path.
		ImageService.transferImage(bitmap, path);
		if (listener != null) {
			listener.onImageSeted(imageView, path);
		}
	}
}
