/*
 * Loads the image at a URL on a background thread and fits it into an existing ImageView at full
 * width. It does not work out the height itself: it builds a throwaway view with
 * ViewMaker.getImageView and copies that view's proportional height onto the target.
 */
package cn.selmenex.hm.pai.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 *     异步获取Image
 * 
 */
public class ImageViewAsyncTask extends AsyncTask<String, Integer, Bitmap> {

	private static String tag = ImageViewAsyncTask.class.getSimpleName();

	private Context context;
	private String url;
	private String imagepathOnDiskCache="";
	private ImageView imageView;

	public ImageViewAsyncTask(Context context, String url, ImageView imageView) {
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
			// This view is never attached to anything; its margins are dropped and only its
			// computed height is reused.
			ImageView iv = ViewMaker.getImageView(
					context, bitmap.getWidth(),
					bitmap.getHeight());
			imageView.getLayoutParams().height = iv.getLayoutParams().height;
			imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

			
			Log.d(tag,
					String.format(
							"Image's Size:[Width:%s,Height:%s] and ImageView's Size:[Width:%s,Height:%s]",
							bitmap.getWidth(), bitmap.getHeight(),
							imageView.getLayoutParams().width,
							imageView.getLayoutParams().height));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setMaxHeight(iv.getLayoutParams().height);
			imageView.setMinimumHeight(iv.getLayoutParams().height);
			// Because this is inside the null check, a failed load leaves the view's current image
			// and size unchanged.
			imageView.setImageBitmap(bitmap);

		}
		
	}


}
