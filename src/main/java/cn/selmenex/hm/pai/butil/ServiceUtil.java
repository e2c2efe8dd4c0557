/*
 * Publishes or updates a service post. It builds a Blog from the form values, fills the fields the
 * form doesn't collect with the placeholder "无", and saves it through BlogUtil. Once the save
 * returns the blog id, it uploads every image whose path does not contain Constants.SYS_ROOT, then
 * toasts and finishes the Activity. The two overloads differ only in how images arrive: as an
 * ordered list, whose index becomes the upload position, or as a Bundle whose key is passed as the
 * position. In both, context must be an Activity because of the finish cast.
 */
package cn.selmenex.hm.pai.butil;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.StringUtils;
import cn.selmenex.hm.pai.util.ToastUtil;

import java.util.Iterator;
import java.util.List;

public class ServiceUtil {

	private static String tag = ServiceUtil.class.getSimpleName();
	
	public static void saveOrUpdate(final Context context, long id, String blog_type, double price, String name, String content, final List<String> imagePaths) {
		// Invalid input shows the network toast and also logs, then returns without saving.
		if (StringUtils.isEmpty(blog_type, name, content)) {
			ToastUtil.checkNetToast(context);
			Log.d(tag, "请求数据非法");
			return;
		}

		Blog service = new Blog();
		service.setId(id);
		service.setBlog_type(blog_type);
		service.setName(name);
		service.setPrice(price);
		service.setContent(content);

		service.setVideourl("无");
		service.setCompany_address("无");
		service.setTel("无");
		service.setProducts("无");
		service.setNearbytype("无");

		BlogUtil.saveOrUpdate(context, service, imagePaths, new OnSuccessListener<Long>() {
			@Override
			public void onSuccess(Long blogId) {

				// Uploads need the blog id, so they can only start inside this callback after the
				// save. Positions come from the list index, so skipped entries leave gaps: with
				// [p0 containing SYS_ROOT, p1 not], only p1 is uploaded, at position "1".
				for (int i = 0; i < imagePaths.size(); i++) {
					if (!imagePaths.get(i).contains(Constants.SYS_ROOT)) {
						FileUploadUtil.upload(context, "2", "" + blogId, "" + i, imagePaths.get(i));
					}
				}

				ToastUtil.simpleToastCenter(context, "发布成功");
				((Activity) context).finish();
			}
		}, null);
	}

	/**
	 * In this overload each Bundle value must be a String path, because it is read with
	 * getSerializable and cast.
	 */
	public static void saveOrUpdate(final Context context, long id, String blog_type, double price, String name, String content, final Bundle imageView2url) {
		if (StringUtils.isEmpty(blog_type, name, content)) {
			ToastUtil.checkNetToast(context);
			Log.d(tag, "请求数据非法");
			return;
		}

		Blog service = new Blog();
		service.setId(id);
		service.setBlog_type(blog_type);
		service.setName(name);
		service.setPrice(price);
		service.setContent(content);

		service.setVideourl("无");
		service.setCompany_address("无");
		service.setTel("无");
		service.setProducts("无");
		service.setNearbytype("无");

		BlogUtil.saveOrUpdate(context, service, imageView2url, new OnSuccessListener<Long>() {
			@Override
			public void onSuccess(Long blogId) {

				// blogId为更新or保存完毕后的id
				// 1.取出本地已有的id为key的 ，键值对
				// 2.获取系统现有路径
				// 2.1 传入-》上传文件
				// 2.2是-》不传入

				Iterator iterator = imageView2url.keySet().iterator();

				String str;

				while (iterator.hasNext()) {
					str = (String) iterator.next();

					String path = (String) imageView2url.getSerializable(str);

					// 不包含系统根目录并且不为空时上传
					if (!TextUtils.isEmpty(path) && !path.contains(Constants.SYS_ROOT)) {
						// The first six characters of the stored path are dropped, and the Bundle
						// key is sent as the position.
						path = ((String) imageView2url.getSerializable(str)).substring(6);
						FileUploadUtil.upload(context, "2", "" + blogId, str, path);
					}
				}

				ToastUtil.simpleToastCenter(context, "发布成功");
				((Activity) context).finish();
			}
		}, new OnFailureListener<String>() {

			// A failed save is ignored: there is no toast, and the Activity stays open.
			@Override
			public void onFailure(String error) {

			}
		});
	}
}
