/*
 * Static helpers for two requests made on behalf of the logged-in user: toggling a like on a Blog,
 * and fetching the follow/fan list. Each helper first resolves the endpoint URL and requires a
 * current user, and on failure shows a centered toast and returns without any callback. It then
 * builds a form parameter map and passes it to HttpUtil.loadJsonObject with an anonymous
 * SimpleOnVolleyLoadDataListener. The like toggle updates the Blog and the given views in place
 * when the reply succeeds. The list fetch turns the reply's JSON array into CollectionListItem
 * objects for the caller's listener.
 */
package cn.selmenex.hm.pai.butil;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.entity.CollectionListItem;
import cn.selmenex.hm.pai.rp.CollectionListRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ToastUtil;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionUtil {

    /**
     * Log tag used by the Log.d calls when input is rejected.
     */
    private static String tag = CollectionUtil.class.getSimpleName();

    /**
     * 点赞或取消点赞
     */
    public static void likeBlog(Context context, final Blog blog, final TextView[] tv_likenums, final ImageButton btn_like, final OnSuccessListener<JSONObject> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.FOLLOW_COLLECT_OPERATOR_URL_SUFFIX);
        if(TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null ){
            ToastUtil.simpleToastCenter(context, "请检查网络");
            return;
        }
        if(blog == null || btn_like == null){
            ToastUtil.simpleToastCenter(context, "请检查网络");
            Log.d(tag, "非法的数据格式");
            return;
        }
        // Every value is sent as a string, so numeric ids are concatenated onto "".
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", HMApplication.getCurrentUser().getToken());
        params.put("keytype", "5");
        params.put("keyid", "" + blog.getId());
        // The request direction comes from the current flag: 0 sends oper "1" (like), and any
        // other value sends oper "2" (cancel).
        if(blog.getGoodflag() == 0){
            params.put("oper", "1");
        }else {
            params.put("oper", "2");
        }

        HttpUtil.loadJsonObject(url, params, "晒图点赞", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {

            @Override
            public void onSuccess(JSONObject response) {
                // The caller's listener runs before the Blog is changed, so it still sees the
                // pre-toggle goodflag and goodcount.
                if(onSuccessListener != null){
                    onSuccessListener.onSuccess(response);
                }
                // This branch reads the flag again at reply time. For example, goodflag 0 and
                // goodcount 5 become goodflag 1 and count 6, and every view shows "6" in
                // text_color_a. The Blog and views are changed only in onSuccess, so a failed or
                // errored request leaves them as they were.
                if(blog.getGoodflag() == 0){
                    // 1
                    blog.setGoodflag(1);
                    // +1
                    blog.setGoodcount(blog.getGoodcount() + 1);
                    for (TextView tv_likenum : tv_likenums) {
                        tv_likenum.setText("" + blog.getGoodcount());
                        // 改变字体的颜色
                        tv_likenum.setTextColor(context.getResources().getColor(R.color.text_color_a));
                    }
                    btn_like.setImageResource(R.drawable.showimg_show_yizan_icon);
                }else {
                    // 0
                    blog.setGoodflag(0);
                    // 恢复默认
                    btn_like.setImageResource(R.drawable.showimg_show_zan_icon);
                    // -1
                    blog.setGoodcount(blog.getGoodcount() - 1);
                    // This is the reverse of the like branch. For example, goodcount 6 becomes 5,
                    // and each TextView in the array shows "5" in text_color_c.
                    for (TextView tv_likenum : tv_likenums) {
                        tv_likenum.setText("" + blog.getGoodcount());
                        // 改变字体的颜色
                        tv_likenum.setTextColor(context.getResources().getColor(R.color.text_color_c));
                    }
                }

            }
        });
    }

    /**
     * <pre>
     * 获取我关注和粉丝的列表
     * 请求参数类型为 CollectionListRequestParams
     * </pre>
     * The failure listener hears a failed reply (its error_code) or a network error (null), after
     * the default handling has shown it.
     */
    public static void followCollectList(Context context, CollectionListRequestParams requestParams, final OnSuccessListener<List<CollectionListItem>> onSuccessListener, final OnFailureListener<String> onFailureListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.FOLLOW_COLLECT_LIST_URL_SUFFIX);
        if(TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null ){
            ToastUtil.simpleToastCenter(context, "请检查网络");
            return;
        }
        if(requestParams == null){
            ToastUtil.simpleToastCenter(context, "请检查网络");
            Log.d(tag, "非法的数据格式");
            return;
        }
        // The request body comes entirely from the params object. No token is added here, so
        // toMap() must supply whatever the server needs.
        Map<String, String> params = requestParams.toMap();
        HttpUtil.loadJsonObject(url, params, "获取关注和粉丝列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The list sits under infor.listItems. It is turned back into text so that
                    // HttpUtil.repairJsonString can process it before Gson parses it.
                    JSONArray listItemsArray = response.getJSONObject("infor").getJSONArray("listItems");
                    String listItems = listItemsArray.toString();
                    listItems = HttpUtil.repairJsonString(listItems);
                    Gson gson = new Gson();
                    CollectionListItem[] list = gson.fromJson(listItems, CollectionListItem[].class);
                    if(onSuccessListener != null){
                        // Arrays.asList returns a fixed-size list backed by the parsed array, so a
                        // listener that calls add or remove gets UnsupportedOperationException.
                        onSuccessListener.onSuccess(Arrays.asList(list));
                    }
                } catch (JSONException e) {
                    // A missing infor or listItems key ends here with only a stack trace, and
                    // neither listener is called.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONObject response) {
                super.onFailure(response);
                if(onFailureListener != null){
                    // optString yields "" rather than throwing when error_code is absent, so the
                    // listener is still called.
                    onFailureListener.onFailure(response.optString("error_code"));
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                if(onFailureListener != null){
                    onFailureListener.onFailure(null);
                }
            }
        });

    }

}
