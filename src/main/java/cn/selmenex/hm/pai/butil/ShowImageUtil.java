/*
 * Deprecated entry point whose body only creates a Blog with id -1 and blog type "0".
 */
package cn.selmenex.hm.pai.butil;

import android.content.Context;

import cn.selmenex.hm.pai.entity.Blog;

import java.util.List;

@Deprecated
public class ShowImageUtil {
	public static void saveOrUpdate(Context context, String content, List<String> imagePaths, OnSuccessListener<Long> onSuccessListener, OnFailureListener<String> onFailureListener) {
		Blog showImage = new Blog();
		showImage.setId(-1L);
		showImage.setBlog_type("0");

	}
}
