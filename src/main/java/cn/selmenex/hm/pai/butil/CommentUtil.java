/*
 * Static helpers for reply requests: posting a reply to a post or to another user's reply, and
 * fetching one page of replies. Both helpers first check for an endpoint URL and a logged-in user,
 * then for non-empty inputs, and show the check-network toast and return if either check fails.
 * Each then sends the current user's token with its parameters through HttpUtil.loadJsonObject.
 * Results are delivered through the caller's listeners, and JSON parse errors are only printed.
 */
package cn.selmenex.hm.pai.butil;

import android.content.Context;
import android.text.TextUtils;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.entity.ReplayListItem;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.StringUtils;
import cn.selmenex.hm.pai.util.ToastUtil;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 评论操作工具类
 * 1.增加评论等接口
 * </pre>
 */
public class CommentUtil {

    /**
     * @param keyid
     *            评论的博客id
     * @param replayedUser
     *            被回复的用户，可以为null，为null时直接评论
     * @param content
     *            评论内容
     */
    public static void replayAdd(Context context, String keyid, User replayedUser, String content, final OnSuccessListener<String> onSuccessListener, final OnFailureListener<String> onFailureListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.REPLAY_ADD_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null ) {
            ToastUtil.checkNetToast(context);
            return;
        }
        if (TextUtils.isEmpty(keyid) || TextUtils.isEmpty(content)) {
            ToastUtil.checkNetToast(context);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", HMApplication.getCurrentUser().getToken());
        // keytype is fixed at "2" for every reply added here, and keyid is the target passed in.
        params.put("keytype", "2");
        params.put("keyid", keyid);
        // A reply to a user gets a visible prefix. For example, replying to nickname "A" with "hi"
        // sends "回复 A：hi". A direct comment sends the content unchanged.
        params.put("content", replayedUser == null?content:String.format("回复 %s：%s", replayedUser.getNickname(), content));
        // parentid "0" marks a top-level comment. Otherwise it carries the id of the replied user,
        // for example "42".
        if (replayedUser == null) {
            params.put("parentid", "0");
        } else {
            params.put("parentid", "" + replayedUser.getId());
        }
        HttpUtil.loadJsonObject(url, params, "增加评论", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The new reply's id is read from the first element of the infor array. An
                    // empty array or a missing key throws JSONException, and then no listener is
                    // called.
                    JSONObject obj = response.getJSONArray("infor").getJSONObject(0);
                    String replyId = obj.getString("reply_id");
                    if (onSuccessListener != null) {
                        onSuccessListener.onSuccess(replyId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONObject response) {
                // This override does not call super.onFailure, so the listener's default failure
                // handling is skipped. If error_code is missing, getString throws and the failure
                // listener is never called.
                try {
                    String errorCode = response.getString("error_code");
                    if(onFailureListener != null){
                        onFailureListener.onFailure(errorCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * <pre>
     * 利用 onSuccessListener 获取分页返回的结果
     * </pre>
     *
     * @param context
     *            上下文
     * @param keytype
     *            评论对象的类型
     * @param keyid
     *            相对应表的主键值
     * @param page
     *            取第几页
     */
    public static void getPage(Context context, String keytype, String keyid, String page, final OnSuccessListener<List<ReplayListItem>> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.REPLAY_LIST_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null ) {
            ToastUtil.checkNetToast(context);
            return;
        }
        // keyid, keytype and page are passed together to StringUtils.isEmpty, and the request is
        // abandoned when that check reports empty.
        if (StringUtils.isEmpty(keyid, keytype, page)) {
            ToastUtil.checkNetToast(context);
            return;
        }
        Map<String, String> mparams = new HashMap<String, String>();
        mparams.put("keytype", keytype);
        mparams.put("keyid", keyid);
        mparams.put("page", page);
        mparams.put("token", HMApplication.getCurrentUser().getToken());
        HttpUtil.loadJsonObject(url, mparams, "获取固定回复列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject inforObj = response.getJSONObject("infor");
                    // The repair step runs on the whole infor object rather than only the list.
                    // The result is parsed again before listItems is taken out, so the repaired
                    // text must still be valid JSON.
                    String listItems = HttpUtil.repairJsonString(inforObj.toString());
                    JSONArray listItemsArray = new JSONObject(listItems).getJSONArray("listItems");
                    listItems = listItemsArray.toString();
                    Gson gson = new Gson();
                    ReplayListItem[] list = gson.fromJson(listItems, ReplayListItem[].class);
                    // The list is fixed-size and backed by the Gson array, so callers that add or
                    // remove items must copy it first.
                    List<ReplayListItem> replayListItems = Arrays.asList(list);
                    if(onSuccessListener != null){
                        onSuccessListener.onSuccess(replayListItems);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


}
