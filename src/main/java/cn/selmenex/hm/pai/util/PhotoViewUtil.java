/*
 * Opens ImagePagerActivity on the given image URLs, starting at the given position. Both are
 * passed as intent extras under "image_urls" and "image_index".
 */
package cn.selmenex.hm.pai.util;

import android.content.Context;
import android.content.Intent;

import cn.selmenex.hm.pai.activity.ImagePagerActivity;

import java.util.ArrayList;

public class PhotoViewUtil {

	public static void imageBrower(Context context,int position,ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
		
	}

}
