/*
 * Loads the image at a URL on a background thread, then appends a new tappable ImageView sized to
 * that image into a LinearLayout. The execute arguments are ignored; only the url given to the
 * constructor is fetched. A failed load (null bitmap) adds nothing.
 */
package cn.selmenex.hm.pai.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 用于在数据中获取图片对象，并显示在界面上
 */
public class ImageInfoAsyncTask extends AsyncTask<String, Integer, Bitmap> {
	private static String tag = ImageInfoAsyncTask.class.getSimpleName();

	private Context context;
	private View.OnClickListener onClickListener;
	private String url;
	private LinearLayout con_images;

	public ImageInfoAsyncTask(Context context,
			View.OnClickListener onClickListener, String url,
			LinearLayout con_images) {
		this.context = context;
		this.onClickListener = onClickListener;
		this.url = url;
		this.con_images = con_images;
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
		super.onPostExecute(bitmap);
		if (bitmap == null) {
			return;
		}
		// The view is given full width and a height in proportion to the image; context must be an
		// Activity, because ViewMaker casts it to read the screen width.
		ImageView iv = ViewMaker.getImageView(context, bitmap.getWidth(),
				bitmap.getHeight());
		iv.setOnClickListener(onClickListener);
		Log.d(tag, String
				.format("Image's Size:[Width:%s,Height:%s] and ImageView's Size:[Width:%s,Height:%s]",
						bitmap.getWidth(), bitmap.getHeight(),
						iv.getLayoutParams().width, iv.getLayoutParams().height));
		con_images.addView(iv);
		// The loaded bitmap is used only for sizing; the view's pixels come from this second
		// display request, made with the list display options.
		ImageService.displayImage(url, iv,
				DisplayImageOptionsConstants.SHOW_IMAGE_LIST);

	}
}
