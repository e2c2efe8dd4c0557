/*
 * Sends one local file to the upload endpoint in the background. It fills a FileUploadParams with
 * the current user's token, the owner type and id, and the sort position, and fixes duration to
 * "0" and content to "无". It maps the file path under the key "temp_file" and runs a
 * FileUploadAsyncTask. Its overridden callbacks do nothing and the method returns nothing, so
 * callers learn nothing about the result.
 */
package cn.selmenex.hm.pai.butil;

import android.content.Context;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.rp.FileUploadParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.FileUploadAsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FileUploadUtil {

    /**
     * <pre>
     * 上传文件
     * </pre>
     *
     * @param context
     *            上下文
     * @param keytype
     *            文件所属对象的类型
     * @param keyid
     * <pre>
     *            和 keytype 对应的id
     * </pre>
     * @param orderby
     *            文件的顺序排序
     * @param uri
     *            本地文件的路径
     *
     */
    public static void upload(Context context, String keytype, String keyid, String orderby, String uri) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.FILE_UPLOAD_URL_SUFFIX);
        FileUploadParams fileUploadParams = new FileUploadParams();
        // Unlike the other helpers, this method runs no URL or login check first. getCurrentUser()
        // must be non-null, or calling getToken() throws a NullPointerException.
        fileUploadParams.token = HMApplication.getCurrentUser().getToken();
        fileUploadParams.keytype = keytype;
        fileUploadParams.keyid = keyid;
        fileUploadParams.duration = "0";
        fileUploadParams.orderby = orderby;
        fileUploadParams.content = "无";
        // 要上传的文件
        Map<String, String> files = new HashMap<String, String>();
        // temp_file 用来标示文件
        files.put("temp_file", uri);

        // The task starts at once through execute(). Both overridden callbacks are empty, so
        // success and failure look the same to the caller.
        new FileUploadAsyncTask(context, url, fileUploadParams, files, new FileUploadAsyncTask.SimpleFileUploadListener(context) {

            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onFailure(JSONObject response) {
            }
        }).execute();

    }
}
