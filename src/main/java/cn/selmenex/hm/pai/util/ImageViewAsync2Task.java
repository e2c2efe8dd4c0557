/*
 * Loads the image at a URL off the main thread and fits it into an existing ImageView. The view
 * fills the parent's width and gets a height scaled so that the image keeps its aspect ratio at
 * screen width. context must be an Activity.
 */
package cn.selmenex.hm.pai.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 异步获取Image，按屏幕宽度等比设置高度
 */
public class ImageViewAsync2Task extends AsyncTask<String, Integer, Bitmap> {

	private static String tag = ImageViewAsync2Task.class.getSimpleName();

	private Context context;
	private String url;
	private String imagepathOnDiskCache="";
	private ImageView imageView;

	public ImageViewAsync2Task(Context context, String url, ImageView imageView) {
		this.context = context;
		this.url = url;
		this.imageView = imageView;
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return ImageLoader.getInstance().loadImageSync(url);

	}

	/**
	 * OnPostExecute(TResult) ：相当于Handler 处理UI的方式，在这里面可以使用在doInBackground 得到的结果处理操作UI。
	 * 此方法在主线程执行，任务执行的结果作为此方法的参数返回
	 */
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			int screenWidth = DensityUtil.getWindowWidth((Activity) context);
			// Example: a 1080-pixel screen and a 540x300 image give 1080/540*300 = 600; the double
			// division keeps fractions until the int cast truncates them.
			double heightT = (double)screenWidth/bitmap.getWidth()*bitmap.getHeight();
			

			// The view must already have layout params, because the new size is written straight
			// into them.
			imageView.getLayoutParams().height =  (int)heightT;
			imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

			
			Log.d(tag,
					String.format(
							"Image's Size:[Width:%s,Height:%s] and ImageView's Size:[Width:%s,Height:%s]",
							bitmap.getWidth(), bitmap.getHeight(),
							imageView.getLayoutParams().width,
							imageView.getLayoutParams().height));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setMaxHeight((int)heightT);
			imageView.setMinimumHeight((int)heightT);

		}
		// This runs even when the load failed, so a null bitmap clears the current image while the
		// layout params stay as they were.
		imageView.setImageBitmap(bitmap);
	}


}
