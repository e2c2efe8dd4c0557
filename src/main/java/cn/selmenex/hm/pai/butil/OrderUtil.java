/*
 * Order requests made with the current user's token: fetching one order, parsed with Gson, and
 * sending a star rating. Both stop with the network toast when the URL, the current user or the id
 * is missing, and the invalid-id case is also logged under tag.
 */
package cn.selmenex.hm.pai.butil;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.entity.Order;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ToastUtil;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderUtil {
    private static String tag = OrderUtil.class.getSimpleName();

    /**
     * Either listener may be null. The order is delivered through onSuccessListener and the error
     * code through onFailureListener.
     */
    public static void getOne(final Context context, String id, final OnSuccessListener<Order> onSuccessListener,final OnFailureListener onFailureListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BILL_GET_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        if (TextUtils.isEmpty(id)) {
            ToastUtil.checkNetToast(context);
            Log.d(tag, "请求数据非法");
            return;
        }
        Map<String, String> mparams = new HashMap<String, String>();
        mparams.put("token", HMApplication.getCurrentUser().getToken());
        mparams.put("id", id);
        HttpUtil.loadJsonObject(url, mparams, "获取订单详情", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The order is the first element of infor. A missing or empty array throws
                    // JSONException, and then neither listener is called.
                    JSONObject infor = response.getJSONArray("infor").getJSONObject(0);
                    Gson gson = new Gson();
                    Order entity = gson.fromJson(infor.toString(), Order.class);
                    if (onSuccessListener != null) onSuccessListener.onSuccess(entity);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The raw-typed failure listener receives the error_code string, not the response. A
            // response without error_code is only printed.
            @Override
            public void onFailure(JSONObject response) {
                try {
                    String error_code = response.getString("error_code");
                    if (onFailureListener!=null)onFailureListener.onFailure(error_code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a star rating for an order. The result is ignored because the success override is
     * empty, and failures use the base listener.
     */
    public static void orderStar(Context context, String orderid, float rating) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.STAR_SAVEOPERATE_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        if (TextUtils.isEmpty(orderid)) {
            ToastUtil.checkNetToast(context);
            Log.d(tag, "请求数据非法");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", HMApplication.getCurrentUser().getToken());
        params.put("keyid", orderid);
        // The float becomes its Java string form, so a rating of 4 is sent as "4.0" and 3.5 as
        // "3.5".
        params.put("stars", rating + "");
        HttpUtil.loadJsonObject(url, params, "订单打星", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
            }
        });
    }
}
