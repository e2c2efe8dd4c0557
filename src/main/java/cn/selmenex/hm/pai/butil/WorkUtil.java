/*
 * Publishes or updates a work post. It fills a Blog with the given id, type, name, video URL and
 * text, and sets "无" for the fields a work doesn't use. It then saves the post through BlogUtil,
 * and once the saved id comes back it uploads each image against that id.
 */
package cn.selmenex.hm.pai.butil;

import android.app.Activity;
import android.content.Context;

import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.util.ToastUtil;

import java.util.List;

public class WorkUtil {
    public static void saveOrUpdate(final Context context, long id, String blog_type, String name, String videourl, String content, final List<String> imagePaths) {
        Blog work = new Blog();
        work.setId(id);
        work.setBlog_type(blog_type);
        work.setName(name);
        work.setVideourl(videourl);
        work.setContent(content);
        work.setCompany_address("无");
        work.setTel("无");
        work.setProducts("无");
        work.setNearbytype("无");
        BlogUtil.saveOrUpdate(context, work, imagePaths, new OnSuccessListener<Long>() {
            @Override
            public void onSuccess(Long blogId) {
                // Each image is uploaded with its list index as the third argument, so the order
                // of imagePaths is kept. The calling Activity is then finished.
                for (int i = 0; i < imagePaths.size(); i++) {
                    FileUploadUtil.upload(context, "2", blogId + "", i + "", imagePaths.get(i));
                }
                ToastUtil.simpleToastCenter(context, "发布成功");
                ((Activity) context).finish();
            }
        }, null);
    }
}
