/*
 * Static helpers for the user's wallet: loading the balance, listing trades, paying from the
 * balance behind a password dialog, saving Alipay and bank-card details, and requesting
 * withdrawals. Every method except onBlancePayHandler builds its URL with
 * HMApplication.getRemoteInterfaceUrl and returns early with a network toast when the URL is empty
 * or no user is logged in. Each then adds the user's token to the parameters and posts through
 * HttpUtil.loadJsonObject with a SimpleOnVolleyLoadDataListener. Results reach the caller by
 * setting a TextView, by calling an OnSuccessListener, or by updating the cached current user. The
 * balance text format "（可用 %s元）" is shared: loadAccountInfo and onBlancePayHandler write it, and
 * getFeeStr parses it back.
 */
package cn.selmenex.hm.pai.butil;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.entity.Account;
import cn.selmenex.hm.pai.entity.TradeItem;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DialogUtil;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.JsonUtil;
import cn.selmenex.hm.pai.util.StringUtils;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.AppointmentPayPasswordDialog;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtil {

    /**
     * Log tag used for the invalid-input messages.
     */
    private static String tag = AccountUtil.class.getSimpleName();

    //加载可用余额
    //获取用户账户中余额
    public static void loadAccountInfo(final Context context, final TextView tv_feecount
    ) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.ACCOUNT_GET_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        // The response writes into this TextView, so a null one is rejected before any request is
        // sent.
        if (tv_feecount == null) {
            ToastUtil.checkNetToast(context);
            Log.d(tag, "请求数据非法");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", HMApplication.getCurrentUser().getToken());
        HttpUtil.loadJsonObject(url, params, "获取账户余额", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    super.onSuccess(response);
                    JSONArray infor = response.getJSONArray("infor");
                    // Unlike the callback overload, the array text passes through
                    // HttpUtil.repairJsonString before it is parsed into Account objects.
                    String jsonStr = HttpUtil.repairJsonString(infor.toString());
                    Account[] accounts = JsonUtil.getObject(jsonStr, Account[].class);
                    // Only the first account is used. An empty array leaves the text unchanged;
                    // for example, feeaccount 120.5 is shown as "（可用 120.5元）".
                    if (accounts.length > 0) {
                        String feecount = accounts[0].feeaccount + "";
                        tv_feecount.setText(String.format("（可用 %s元）", feecount));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取用户账户信息，通过回调返回
    public static void loadAccountInfo(final Context context, final OnSuccessListener<Account> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.ACCOUNT_GET_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", HMApplication.getCurrentUser().getToken());
        HttpUtil.loadJsonObject(url, params, "获取账户余额", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    super.onSuccess(response);
                    JSONArray infor = response.getJSONArray("infor");
                    Account[] accounts = JsonUtil.getObject(infor.toString(), Account[].class);
                    // Nothing happens when the array is empty or no listener is given; the caller
                    // gets no failure callback.
                    if (accounts.length > 0 && onSuccessListener != null) {
                        onSuccessListener.onSuccess(accounts[0]);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取交易记录
    public static void tradeList(final Context context, String page, final OnSuccessListener<List<TradeItem>> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.TRADE_LIST_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }

        // An empty page value is rejected before the request, with the same network toast as a
        // missing URL.
        if (StringUtils.isEmpty(page)) {
            ToastUtil.checkNetToast(context);
            Log.d(tag, "请求数据非法");
            return;
        }else{
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", HMApplication.getCurrentUser().getToken());
            params.put("page",page);
            HttpUtil.loadJsonObject(url, params, "获取交易记录", new HttpUtil.SimpleOnVolleyLoadDataListener(context){
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // For this endpoint, "infor" is an object that wraps a "listItems" array,
                        // unlike the account endpoint, where "infor" is itself an array.
                        JSONObject infor = response.getJSONObject("infor");
                        String jsonStr = HttpUtil.repairJsonString(infor.toString());

                        //返回列表
                        JSONArray arr = new JSONObject(jsonStr).getJSONArray("listItems");
                        // This parses with Gson directly, and unlike the other handlers here, this
                        // one does not call super.onSuccess.
                        TradeItem[] values = new Gson().fromJson(arr.toString(), TradeItem[].class);
                        if (onSuccessListener != null) {
                            // Arrays.asList returns a fixed-size list backed by the array, so the
                            // listener cannot add or remove items.
                            onSuccessListener.onSuccess(Arrays.asList(values));
                        }

                    }catch(JSONException e) {
                                                e.printStackTrace();
                                            }
                                                }
            });
        }


    }

    /**
     * 钱包支付的方式
     * 点击支付输入密码，点击支付按钮，执行余额支付
     *
     * @param context, order_id，goods_fee，tv_feecount
     */
    public static void onBlancePayHandler(final Context context, final String order_id, final String goodsfee, final TextView tv_feecount) {
        //判断传入数据是否有效
        if (TextUtils.isEmpty(order_id) || TextUtils.isEmpty(goodsfee) || tv_feecount == null) {
            // Invalid input is only logged; the user sees no toast and no dialog.
            Log.d(tag, "请求数据非法");
            return;
        }
        // 弹出支付密码对话框
        //以下为支付dialog创建方法
        final AppointmentPayPasswordDialog.Builder customBuilder
                = new AppointmentPayPasswordDialog.Builder(context);
        customBuilder
                .setTitanOnClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the password is checked, so after an
                        // empty-password toast the user has to start the payment again.
                        dialog.dismiss();
                        String paypassword = customBuilder.getPaypassword();
                        if (TextUtils.isEmpty(customBuilder.getPaypassword())) {
                            ToastUtil.simpleToastCenter(context, "请输入支付密码");
                        } else {
                            PayUtil.onBlancePay(context, paypassword, order_id, goodsfee, new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                                @Override
                                public void onSuccess(JSONObject response) {

                                    super.onSuccess(response);
                                    // The new balance is computed locally from the displayed text,
                                    // not reloaded, and rounded to the fen. "（可用 120.5元）" with
                                    // goodsfee "20.1" becomes "（可用 100.4元）". goodsfee must parse
                                    // as a double.
                                    tv_feecount.setText(String.format("（可用 %s元）", Math.round((getFeeStr(tv_feecount) - new Double(goodsfee)) * 100) / 100.0));
                                    // The success dialog is shown only after the balance text has
                                    // been updated.
                                    DialogUtil.paySuccessDialog(context);
                                }
                            });
                        }
                    }
                });
        customBuilder.create().show();
    }

    // 截取（tv_feecount）中的数值，用于计算剩余余额，并显示到页面上
    private static Double getFeeStr(TextView tv_feecount) {//获取（可用 ？元）中的数值
        // Strips the four leading characters "（可用 " and then the trailing "元）"; "（可用 120.5元）"
        // yields 120.5. The text must be exactly in the format written by loadAccountInfo, or the
        // Double parse throws NumberFormatException.
        String feeStr = tv_feecount.getText().toString().substring(4);
        feeStr = feeStr.substring(0, feeStr.length() - 2);
        return new Double(feeStr);
    }

    /**
     * 支付宝保存
     *
     * @param context
     * @param alipay
     */
    public static void saveAlipayInfo(final Context context, final String alipay, final OnSuccessListener<String> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.ALIPAY_SAVE_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        if (TextUtils.isEmpty(alipay)) {
            Log.d(tag, "请求数据非法");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", HMApplication.getCurrentUser().getToken());
        // On success, the cached current user's Alipay field is also updated, so later screens
        // show the new value without a reload.
        params.put("alipay", alipay);
        HttpUtil.loadJsonObject(url, params, "支付宝保存", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                ToastUtil.simpleToast(context, "保存成功");
                HMApplication.getCurrentUser().setAlipay(alipay);
                if (onSuccessListener != null) {
                    onSuccessListener.onSuccess(alipay);
                }

            }
        });
    }

    // 银行保存
    public static void saveBankcardInfo(final Context context, final String bankuser, final String banktype,
                                        final String bankcard, final String bankname, final OnSuccessListener<String> onSuccessListener) {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BANK_SAVE_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        if (TextUtils.isEmpty(bankuser) || TextUtils.isEmpty(banktype) || TextUtils.isEmpty(bankcard)
                || TextUtils.isEmpty(bankname)) {
            Log.d(tag, "请求数据非法");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", HMApplication.getCurrentUser().getToken());
        params.put("bankuser", bankuser);
        // Parameters are renamed on the way out: banktype is sent as "bankname" and bankname as
        // "bankaddress". The cached-user setters below follow the same mapping.
        params.put("bankname", banktype);
        params.put("bankcard", bankcard);
        params.put("bankaddress", bankname);
        HttpUtil.loadJsonObject(url, params, "银行卡保存", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                ToastUtil.simpleToastCenter(context, "保存成功");
                HMApplication.getCurrentUser().setBankname(banktype);
                HMApplication.getCurrentUser().setBankuser(bankuser);
                HMApplication.getCurrentUser().setBankcard(bankcard);
                HMApplication.getCurrentUser().setBankaddress(bankname);
                if (onSuccessListener != null) {
                    // The listener gets an empty string; it signals completion only.
                    onSuccessListener.onSuccess("");
                }
            }
        });
    }

    /**
     * 申请提现
     *
     * @param context
     * @param flag 提现方式：yhk 银行卡，zfb 支付宝
     * @param cash_fee 提现金额
     * @param cash_password 支付密码
     */
    public static void askForWithdraw(final Context context, final String flag, final String cash_fee, final String cash_password){
        String url = HMApplication.getRemoteInterfaceUrl(Constants.CASH_ADD_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }

        // The three inputs are checked together with StringUtils.isEmpty before the request is
        // built.
        if (StringUtils.isEmpty(flag,cash_fee,cash_password)) {
            ToastUtil.checkNetToast(context);
            Log.d(tag, "请求数据非法");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", HMApplication.getCurrentUser().getToken());
        // A flag other than "yhk" or "zfb" sends no keytype at all.
        if(flag.equals("yhk")){
            params.put("keytype","1");//银行卡提现：keytype=1
        }else if(flag.equals("zfb")){
            params.put("keytype","2");//支付宝提现：keytype=2
        }
        params.put("applyfee", cash_fee);
        params.put("password", cash_password);
        HttpUtil.loadJsonObject(url, params, "申请提现", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // Success only shows a toast; no callback is offered, and the cached balance is
                // not changed.
                ToastUtil.simpleToastCenter(context, "申请提交成功");
            }
        });
    }
}
