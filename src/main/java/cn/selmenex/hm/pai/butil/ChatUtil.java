/*
 * Sends private messages and loads one page of a conversation through the remote message
 * endpoints. Both methods require a resolved URL, a current user and a non-empty token, and show a
 * plain 请检查网络 toast otherwise. They then check their own arguments with StringUtils.isEmpty before
 * posting a parameter map through HttpUtil.loadJsonObject. Results go to an OnSuccessListener that
 * may be null, and only sending has its own failure handling.
 */
package cn.selmenex.hm.pai.butil;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.entity.ChatMessage;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.StringUtils;
import cn.selmenex.hm.pai.util.ToastUtil;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatUtil {

    private static String tag = ChatUtil.class.getSimpleName();

    /**
     * 发送私信消息
     *
     * @param context
     * @param to_id
     * @param content
     * @param onSuccessListener
     */
    public static void sendMsg(final Context context, String to_id, String content,
                               final OnSuccessListener<String> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.MSG_ADD_URL_SUFFIX);
        // This check also rejects an empty token, unlike the order and service helpers, and it
        // uses simpleToast rather than checkNetToast.
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null ||
                TextUtils.isEmpty(HMApplication.getCurrentUser().getToken())) {
            ToastUtil.simpleToast(context, "请检查网络");
            return;
        }
        // An empty recipient or empty content only logs and toasts; nothing is sent.
        if (StringUtils.isEmpty(to_id, content)) {
            ToastUtil.checkNetToast(context);
            Log.d(tag, "请求数据非法");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", HMApplication.getCurrentUser().getToken());
            params.put("to_id", to_id);
            // msgtype is fixed at "1" for every message sent through this method, and the content
            // is sent unchanged.
            params.put("msgtype", "1");
            params.put("content", content);

            HttpUtil.loadJsonObject(url, params, "发送聊天消息",
                    new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                @Override
                public void onSuccess(JSONObject response) {
                    if (onSuccessListener != null) {
                        onSuccessListener.onSuccess(response.toString());
                    }
                }

                @Override
                public void onFailure(JSONObject response) {
                    // This override does not call the base onFailure. Only error_code "403" shows
                    // the server's msg in a centered toast, and other codes are silently ignored.
                    // A missing error_code or msg throws JSONException, which is only printed.
                    try {
                        String error_code = response.getString("error_code");
                        String msg = response.getString("msg");
                        if (error_code.equals("403")) {
                            ToastUtil.simpleToastCenter(context, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /*
     获取私信消息列表
     */
    public static void loadMsgList(Context context, String to_id, String pageNumber,
                                   final OnSuccessListener<ChatMessage[]> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.MSG_LIST_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null ||
                TextUtils.isEmpty(HMApplication.getCurrentUser().getToken())) {
            ToastUtil.simpleToast(context, "请检查网络");
            return;
        }
        // to_id and pageNumber are both passed as strings, and pageNumber goes out under the key
        // page; for example "2" is sent as page=2.
        if (StringUtils.isEmpty(to_id, pageNumber)) {
            ToastUtil.checkNetToast(context);
            Log.d(tag, "请求数据非法");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", HMApplication.getCurrentUser().getToken());
            params.put("to_id", to_id);
            params.put("page", pageNumber);

            HttpUtil.loadJsonObject(url, params, "获取私信消息列表",
                    new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        JSONObject infor = response.getJSONObject("infor");
                        String inforString = infor.toString();
                        // infor is passed through HttpUtil.repairJsonString and parsed again, and
                        // listItems is read from that repaired object.
                        inforString = HttpUtil.repairJsonString(inforString);
                        JSONObject jsonObject = new JSONObject(inforString);
                        JSONArray listItems = jsonObject.getJSONArray("listItems");
                        Gson gson = new Gson();
                        // Gson maps listItems onto a ChatMessage array, which is passed to the
                        // listener directly without being wrapped in a List. JSON errors are
                        // printed, and no callback fires.
                        ChatMessage[] messages = gson.fromJson(listItems.toString(), ChatMessage[].class);
                        if (onSuccessListener != null) {
                            onSuccessListener.onSuccess(messages);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
