/*
 * Builds an ImageView that fills the screen width and keeps a given image's aspect ratio, laid out
 * for a LinearLayout; context must be an Activity.
 */
package cn.selmenex.hm.pai.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ViewMaker {
	private static String tag = ViewMaker.class.getSimpleName();
	
	public static ImageView getImageView(Context context, int width, int height) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			
			// 按屏幕宽度等比计算高度
			int screenWidth = DensityUtil.getWindowWidth((Activity) context);
			// Example: a 1080-pixel screen and a 720x480 image give 1080/720*480 = 720. The cast
			// truncates any fraction, and width must not be zero.
			double heightT = (double)screenWidth/width*height;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int)heightT);
			// Margins of 5dp on the left and right and 7dp on top are converted to pixels; the
			// height above does not subtract them.
			layoutParams.setMargins(DensityUtil.dip2px(context, 5), 
					DensityUtil.dip2px(context, 7), DensityUtil.dip2px(context, 5),
					0);
			imageView.setLayoutParams(layoutParams);
			
			
			return imageView;
		}
}
