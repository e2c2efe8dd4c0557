/*
 * Base activity that puts a picked or taken photo into an ImageView. Subclasses set
 * currentImageView and may assign imageSetedToImageViewListener in the hook that onCreate calls.
 * onActivityResult chains the steps: a gallery pick or camera shot goes to
 * PhotoUtils.startPhotoZoom for cropping, and the crop result is passed with the current view and
 * listener to PhotoUtils.savePickedImageToView.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import cn.selmenex.hm.pai.util.FileUtil;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.PhotoUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class BasePhotoActivity extends BaseActivity {
	List<String> imagePaths = new LinkedList<>();
	public PhotoUtils.ImageSetedToImageViewListener imageSetedToImageViewListener;
	public ImageView currentImageView;

	public ImageView getCurrentImageView() {
		return currentImageView;
	}

	public void setCurrentImageView(ImageView currentImageView) {
		this.currentImageView = currentImageView;
	}

	public void setImageToCurrentImageView(String url) {
		ImageService.setImageViewBitmap(currentImageView, url);
	}

	/**
	 * Empty hook run once from onCreate after super.onCreate; override it to assign the listener
	 * before any crop result arrives.
	 */
	public void initImageSetedToImageViewListener(){};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImageSetedToImageViewListener();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// 从相册选择图片
			case PhotoUtils.REQUEST_GALLERY:
				if (resultCode == RESULT_OK) {
					if (data != null) {
						Uri uri = data.getData();
						PhotoUtils.startPhotoZoom(this, uri);
					}
				}
				break;
			// 拍照
			case PhotoUtils.REQUEST_CAMERA:
				if (resultCode == RESULT_OK) {
					if (data != null) {
						// The camera result is a Bitmap in the extras under "data", so it is first
						// written to a file, because the crop step takes a Uri.
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
						String toFile = FileUtil.getFilePathInExternalStorageDirectory();
						ImageService.transferImage(bitmap, toFile);
						PhotoUtils.startPhotoZoom(this, Uri.fromFile(new File(toFile)));
					}
				}
				break;
			// 裁剪后的图片设置到视图
			case PhotoUtils.REQUEST_CROP:
				if (data != null) {
					PhotoUtils.savePickedImageToView(data, currentImageView, imageSetedToImageViewListener);
				}
				break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
