/*
 * Opens the share dialog for a piece of content. The five-argument share fills an OnekeyShare and
 * shows it, and the Blog and User overloads work out their values and then delegate to it. Each
 * link is built from the entity id through HMApplication, and the same URL serves as the title
 * link, the target URL and the site link.
 */
package cn.selmenex.hm.pai.util;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.entity.User;

public class ShareUtil {
	public static void share(Context context, String title, String text,
			String imagePath, String titleUrl) {
		OnekeyShare onekeyShare = new OnekeyShare();
		// 关闭sso授权
		onekeyShare.disableSSOWhenAuthorize();

		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		onekeyShare.setTitle(title);
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		onekeyShare.setTitleUrl(titleUrl);
		// text是分享文本，所有平台都需要这个字段
		onekeyShare.setText(text);
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		onekeyShare.setImageUrl(imagePath);
		// url仅在微信（包括好友和朋友圈）中使用
		onekeyShare.setUrl(titleUrl);
		// site是分享此内容的网站名称，仅在QQ空间使用
		onekeyShare.setSite("虾拍");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		onekeyShare.setSiteUrl(titleUrl);

		// 启动分享GUI
		onekeyShare.show(context);
	}

	/**
	 * 分享拍友圈
	 * 
	 * @param context
	 * @param blog
	 *            拍友圈实体
	 */
	public static void share(Context context, Blog blog) {
		String title = blog.name;
		String text = blog.content;
		// Example: a blog id of 42 gives the relative path share/sdk.php?id=42 before
		// HMApplication resolves it.
		String titleUrl = HMApplication.getRemotePluginsIfUrl(String.format(
				"share/sdk.php?id=%s", blog.getId()));
		String imagePath = null;
		// An empty imgurlbig becomes null so that no image is attached, while the user overload
		// passes the avatar on unchanged.
		if (blog.imgurlbig != null && !"".equals(blog.imgurlbig)) {
			imagePath = blog.imgurlbig;
		}

		share(context, title, text, imagePath, titleUrl);
	}

	/**
	 * 分享好友
	 * 
	 * @param context
	 * @param user
	 *            好友实体
	 */
	public static void share(Context context, User user) {
		String title = user.getNickname();
		String text = user.getSelfsign();
		String titleUrl = HMApplication.getRemotePluginsIfUrl(String.format(
				"share/sdk2.php?id=%s", user.getId()));
		String imagePath = user.getAvatar();

		share(context, title, text, imagePath, titleUrl);
	}
}
