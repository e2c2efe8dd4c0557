/*
 * Holds the shared Universal Image Loader display settings, one preset per kind of picture, such
 * as avatars, list images and service covers. Each preset picks placeholder drawables for empty or
 * failed URIs and sets caching and Exif handling. The presets differ in corner rounding and
 * scaling through the displayer and scale type. They are built once when the class loads and are
 * public static fields, so all callers share the same instances.
 */
package cn.selmenex.hm.pai.util;

import android.graphics.Bitmap;

import cn.selmenex.hm.pai.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class DisplayImageOptionsConstants {
	/**
	 * Avatar with corners rounded by a radius of 10 px, cached in memory and on disk.
	 */
	public static DisplayImageOptions AVATAR_OPTIONS = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.icon_default_showimage_avatar)
	.showImageOnFail(R.drawable.icon_default_showimage_avatar)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.displayer(new RoundedBitmapDisplayer(10))
	.build();
	
	/**
	 * Same as AVATAR_OPTIONS except for radius 0, which keeps square corners.
	 */
	public static DisplayImageOptions AVATAR_OPTIONS_NOROUND = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.icon_default_showimage_avatar)
	.showImageOnFail(R.drawable.icon_default_showimage_avatar)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.displayer(new RoundedBitmapDisplayer(0))
	.build();
	
	/**
	 * The only preset with a loading placeholder; it skips the memory cache and decodes as
	 * RGB_565, which takes 2 bytes per pixel instead of 4 and has no alpha channel, so large lists
	 * use less memory.
	 */
	public static DisplayImageOptions SHOW_IMAGE_LIST = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.icon_default_showimage_list)		//设置图片在下载期间显示的图片
	.showImageForEmptyUri(R.drawable.icon_default_showimage_list)	//设置图片Uri为空或是错误的时候显示的图片
	.showImageOnFail(R.drawable.icon_default_showimage_list) 		//设置图片加载/解码过程中错误时候显示的图片
	.cacheInMemory(false) 											//设置下载的图片是否缓存在内存中
	.cacheOnDisk(true) 												//设置下载的图片是否缓存在SD卡中
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型
	.delayBeforeLoading(0)
	.build();
	
	public static DisplayImageOptions ROUND_LIST_OPTIONS = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.icon_default_round_list)
	.showImageOnFail(R.drawable.icon_default_round_list)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.displayer(new RoundedBitmapDisplayer(0))
	.build();
	
	/**
	 * EXACTLY_STRETCHED scales the decoded image to the exact target size, enlarging it if it is
	 * smaller.
	 */
	public static DisplayImageOptions SERVICE_LIST_OPTIONS = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.icon_default_service_cover)
	.showImageOnFail(R.drawable.icon_default_service_cover)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.build();
	
	public static DisplayImageOptions SERVICE_LIST_FILLET_OPTIONS = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.icon_default_service_cover)
	.showImageOnFail(R.drawable.icon_default_service_cover)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.displayer(new RoundedBitmapDisplayer(10))
	.build();
	
	public static DisplayImageOptions HOME_PAGE_AVATAR = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.icon_default_homepage_avatar)
	.showImageOnFail(R.drawable.icon_default_homepage_avatar)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.displayer(new RoundedBitmapDisplayer(10))
	.build();


	/**
	 * A radius of 360 px is the largest here and gives round corners on much bigger images than
	 * the radius 10 presets.
	 */
	public static DisplayImageOptions PROFILE_AVATAR = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.personal_bg_camera_icon)
			.showImageOnFail(R.drawable.personal_bg_camera_icon)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(360))
			.build();
}
