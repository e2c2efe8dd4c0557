/*
 * Sends notice requests with the current user's token. A shared operation call sits behind
 * clearAll and setReaded, and a paged list call turns its listItems into Message objects with
 * Gson. Both stop with the network toast when the URL, the current user or a required field is
 * missing, and results go only to the optional OnSuccessListener.
 */
package cn.selmenex.hm.pai.butil;

import android.content.Context;
import android.text.TextUtils;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.entity.Message;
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

public class MessageUtil {
    /**
     * This is the common request behind clearAll and setReaded. All four fields must be non-empty,
     * and the response is passed on unparsed.
     */
    private static void noticeOperate(final Context context, String id, String keytype, String keyid, String operatetype, final OnSuccessListener<JSONObject> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.NOTICE_OPERATE_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        if (StringUtils.isEmpty(id, keyid, keytype, operatetype)) {
            ToastUtil.checkNetToast(context);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", HMApplication.getCurrentUser().getToken());
        params.put("id", id);
        params.put("keytype", keytype);
        params.put("keyid", keyid);
        params.put("operatetype", operatetype);
        HttpUtil.loadJsonObject(url, params, "消息操作", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                if (onSuccessListener != null) onSuccessListener.onSuccess(response);
            }
        });
    }

    public static void clearAll(Context context, String keytype, OnSuccessListener<JSONObject> onSuccessListener) {
        // The fixed string "无" fills id and keyid so that the non-empty check in noticeOperate
        // passes. The operatetype "4" is what distinguishes this call from setReaded.
        noticeOperate(context, "无", keytype, "无", "4", onSuccessListener);
    }

    public static void setReaded(Context context, Message message, OnSuccessListener onSuccessListener) {
        // Concatenating with "" turns each field into a string, and a null reference field becomes
        // the text "null", which passes the non-empty check. The raw-typed listener receives the
        // response JSONObject.
        noticeOperate(context, message.id + "", message.keytype + "", message.keyid + "", "1", onSuccessListener);
    }


    public static void getPage(final Context context, String noticetype, String page, final OnSuccessListener<Message[]> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.NOTICE_LIST_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        if (StringUtils.isEmpty(noticetype, page)) {
            ToastUtil.checkNetToast(context);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", HMApplication.getCurrentUser().getToken());
        params.put("noticetype", noticetype);
        params.put("page", page);
        HttpUtil.loadJsonObject(url, params, "消息列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Here infor is an object, not an array as in the login calls. It is passed
                    // through HttpUtil.repairJsonString and parsed again before listItems is read.
                    // A JSONException at any step means the listener is not called.
                    JSONObject infor = response.getJSONObject("infor");
                    String infor_string = infor.toString();
                    infor_string = HttpUtil.repairJsonString(infor_string);
                    infor = new JSONObject(infor_string);
                    JSONArray jsonArray = infor.getJSONArray("listItems");
                    Gson gson = new Gson();
                    // Gson maps the listItems array directly to Message[], so an empty array gives
                    // an empty result.
                    Message[] list = gson.fromJson(jsonArray.toString(), Message[].class);
                    if (onSuccessListener != null) onSuccessListener.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
