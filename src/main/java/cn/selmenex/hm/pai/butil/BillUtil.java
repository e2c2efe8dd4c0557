/*
 * Wraps the order endpoints of the remote interface: cancelling an appointment, deleting an order,
 * verifying a consumption code, placing an order and listing orders. Each static method first
 * resolves its endpoint URL through HMApplication and requires a current user, whose token goes
 * into every request. It then checks its own arguments, and if either check fails it shows a toast
 * and sends nothing. Requests go through HttpUtil.loadJsonObject with an anonymous
 * SimpleOnVolleyLoadDataListener, and results reach the caller only through the OnSuccessListener,
 * which may be null. Cancel, delete and verify all post to the same save-operate endpoint and
 * differ only in keytype and in which fields carry real values.
 */
package cn.selmenex.hm.pai.butil;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.entity.Order;
import cn.selmenex.hm.pai.rp.OrderRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ToastUtil;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillUtil {

    /**
     * Log tag built from the class's simple name and used for the invalid-argument debug messages.
     */
    private static String tag = BillUtil.class.getSimpleName();

    //取消预约
    public static void cancelAppointment(final Context context, String billid, String reason,
                                         final OnSuccessListener<String> onSuccessListener) {
        // The URL is resolved before anything else. An empty URL or no current user aborts with
        // the network toast, which guards the later getCurrentUser().getToken() call.
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BILL_SAVEOPERATE_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        // Both the bill id and the reason must be non-empty. An empty reason is rejected rather
        // than replaced with the placeholder used for the unused fields.
        if (TextUtils.isEmpty(billid) || TextUtils.isEmpty(reason)) {
            ToastUtil.checkNetToast(context);
            Log.d(tag, "请求数据非法");
            return;
        }
        // The save-operate endpoint always receives the same five fields besides the token. Fields
        // that do not apply to this operation are filled with the placeholder 无 rather than left
        // out.
        Map<String, String> params = new HashMap<>();
        params.put("token", HMApplication.getCurrentUser().getToken());
        params.put("keytype", "4");//取消预约
        params.put("keyid", billid);
        params.put("costcode", "无");
        params.put("reason", reason);
        params.put("handleret", "无");
        // The overridden onSuccess calls the base implementation first. It then hands the whole
        // response, serialized back to a string, to the caller.
        HttpUtil.loadJsonObject(url, params, "取消预约",
                new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        if (onSuccessListener != null) {
                            onSuccessListener.onSuccess(response.toString());
                        }
                    }
                });
    }

    /**
     * 删除订单
     *
     * @param context
     * @param billid              订单id
     * @param onSuccessListener
     */
    public static void removeOne(final Context context, String billid,
                                 final OnSuccessListener<String> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BILL_SAVEOPERATE_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        // Unlike cancelAppointment, an empty id is handled by this if/else rather than an early
        // return; either way no request is sent.
        if (TextUtils.isEmpty(billid)) {
            ToastUtil.checkNetToast(context);
            Log.d(tag, "请求数据非法");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", HMApplication.getCurrentUser().getToken());
            params.put("keytype", "1");//删除订单
            params.put("keyid", billid);
            params.put("costcode", "无");
            params.put("reason", "无");
            params.put("handleret", "无");

            // The response body is not inspected here. Reaching onSuccess is what counts as
            // success, and the caller receives the full JSON as text.
            HttpUtil.loadJsonObject(url, params, "删除预约",
                    new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    if (onSuccessListener != null) {
                        onSuccessListener.onSuccess(response.toString());
                    }
                }
            });
        }
    }

    /**
     * 验证消费码
     * @param context
     * @param billid
     * @param costCode
     * @param onSuccessListener
     */
    public static void verifyCostcode(final Context context, String billid, String costCode,
                                      final OnSuccessListener<String> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BILL_SAVEOPERATE_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        // A missing bill id or consumption code only logs and toasts; the request below is never
        // built.
        if (TextUtils.isEmpty(billid) || TextUtils.isEmpty(costCode)) {
            ToastUtil.checkNetToast(context);
            Log.d(tag, "请求数据非法");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", HMApplication.getCurrentUser().getToken());
            params.put("keytype", "2");//验证消费码
            params.put("keyid", billid);
            // costCode is the only value specific to this operation; reason and handleret stay as
            // the placeholder.
            params.put("costcode", costCode);
            params.put("reason", "无");
            params.put("handleret", "无");

            HttpUtil.loadJsonObject(url, params, "验证消费码",
                    new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                @Override
                public void onSuccess(JSONObject response) {
                    // On success the soft keyboard is toggled with HIDE_NOT_ALWAYS before the
                    // caller is notified. This override does not call the base onSuccess, unlike
                    // the cancel and delete callbacks.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                    if (onSuccessListener != null) {
                        onSuccessListener.onSuccess(response.toString());
                    }
                }
            });
        }

    }

    /*
     * 下单
     */
    public static void billSave(Context context, String serviceid, String name, String phone,
                                String memo, String buycount, String paytype,
                                final OnSuccessListener<Map<String, String>> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BILL_SAVE_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        // All six order fields must be non-empty, including memo, so a caller with no note still
        // has to pass some non-empty text.
        if (TextUtils.isEmpty(serviceid) ||TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) ||
                TextUtils.isEmpty(memo) || TextUtils.isEmpty(buycount) || TextUtils.isEmpty(paytype)) {
            ToastUtil.checkNetToast(context);
            Log.d(tag, "请求数据非法");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // serviceid is sent under the key blog_id and paytype under payflag, so the server's names
        // differ from the parameter names.
        params.put("token", HMApplication.getCurrentUser().getToken());
        params.put("blog_id", serviceid);
        params.put("name", name);
        params.put("phone", phone);
        params.put("memo", memo);
        params.put("buycount", buycount);
        params.put("payflag", paytype);

        HttpUtil.loadJsonObject(url, params, "保存订单",
                new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The created order is read from the first element of the infor array.
                    // bill_ids, bill_sns and total_fee are copied as strings, so a numeric total
                    // such as 12.5 reaches the caller as "12.5".
                    JSONObject jsonObject = response.getJSONArray("infor").getJSONObject(0);
                    String bill_ids = jsonObject.getString("bill_ids");
                    String bill_sns = jsonObject.getString("bill_sns");
                    String total_fee = jsonObject.getString("total_fee");

                    Map<String,String> map = new HashMap<String, String>();
                    map.put("bill_ids", bill_ids);
                    map.put("bill_sns", bill_sns);
                    map.put("total_fee", total_fee);

                    if (onSuccessListener != null) {
                        onSuccessListener.onSuccess(map);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    public static void billList(Context context, OrderRequestParams requestParams,
                                final OnSuccessListener<List<Order>> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BILL_LIST_URL_SUFFIX);
        // A null requestParams is treated like a missing URL or user, but the centered
        // simpleToastCenter message is shown instead of checkNetToast.
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null || requestParams == null) {
            ToastUtil.simpleToastCenter(context, "请检查网络");
            return;
        }

        // The request body is whatever requestParams.toMap() produces, so paging and filter fields
        // are decided by OrderRequestParams.
        HttpUtil.loadJsonObject(url, requestParams.toMap(), "获取预约订单列表",
                new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject infor = response.getJSONObject("infor");
                    String inforString = infor.toString();
                    // infor is turned into text, passed through HttpUtil.repairJsonString and
                    // parsed again. listItems is therefore read from the repaired text, not from
                    // the original object.
                    inforString = HttpUtil.repairJsonString(inforString);
                    JSONObject jsonObject = new JSONObject(inforString);
                    JSONArray listItems = jsonObject.getJSONArray("listItems");
                    Gson gson = new Gson();
                    // Gson maps each element of listItems onto Order by field name. Arrays.asList
                    // wraps the array in a fixed-size list, so adding or removing items throws
                    // UnsupportedOperationException.
                    Order[] orders = gson.fromJson(listItems.toString(), Order[].class);
                    if (onSuccessListener != null) {
                        onSuccessListener.onSuccess(Arrays.asList(orders));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }
}
