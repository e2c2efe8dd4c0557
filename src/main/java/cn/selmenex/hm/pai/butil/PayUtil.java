/*
 * Sends balance payments, third-party payments and account top-ups to the server, then hands the
 * server's reply to the matching payment SDK. Every public method runs the same steps: resolve the
 * endpoint URL through HMApplication, stop with a network toast if the URL is empty or no user is
 * logged in, stop with a debug log if a required argument is empty, build a form map starting with
 * the user's token, and post it with HttpUtil.loadJsonObject. The success callbacks read the first
 * element of the "infor" array. Alipay takes "alipaysign", UnionPay takes "tn", and WeChat builds
 * a PayReq from seven fields. A JSONException is only printed, so the payment screen is never
 * opened and the user sees nothing.
 */
package cn.selmenex.hm.pai.butil;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.pay.alipay.AlipayUtil;
import cn.selmenex.hm.pai.pay.unionpay.UnionPayUtil;
import cn.selmenex.hm.pai.pay.weixin.WxPayUtil;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.StringUtils;
import cn.selmenex.hm.pai.util.ToastUtil;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtil {

	/**
	 * Log tag taken from the class's simple name, used when arguments are rejected.
	 */
	private static String tag = PayUtil.class.getSimpleName();

	/**
	 * 系统自带余额支付
	 * <ol>
	 * <li>密码</li>
	 * <li>帐单，订单id集合</li>
	 * <li>总金额</li>
	 * </ol>
	 * */

	public static void onBlancePay(final Context context, String paypassword, String bill_ids, String total_fee) {
		// Balance payment uses the interface URL builder, while the Alipay, UnionPay and WeChat
		// methods use getRemotePluginsIfUrl.
		String url = HMApplication.getRemoteInterfaceUrl(Constants.FEEACCOUNT_REMOVE_URL_SUFFIX);

		// This check runs before argument validation, so a missing user or URL gives the network
		// toast even when the arguments are also empty.
		if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
			ToastUtil.checkNetToast(context);
			return;
		}

		// Rejected arguments are only logged; the caller gets no callback and the user gets no
		// message.
		if (TextUtils.isEmpty(paypassword) || TextUtils.isEmpty(bill_ids) || TextUtils.isEmpty(total_fee)) {
			Log.d(tag, "请求数据非法");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		// This dereference depends on the null check above; without it a logged-out call would
		// throw here.
		params.put("token", HMApplication.getCurrentUser().getToken());
		// keytype "1" goes with the bill ids in keyid here; the blog-id payments send keytype "2".
		params.put("keytype", "1");
		params.put("keyid", bill_ids);
		params.put("paypassword", paypassword);
		params.put("total_fee", total_fee);

		// Only onSuccess is overridden, so other outcomes are left to
		// SimpleOnVolleyLoadDataListener.
		HttpUtil.loadJsonObject(url, params, "余额支付", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
			@Override
			public void onSuccess(JSONObject response) {
				ToastUtil.simpleToastCenter(context, "支付成功");
			}
		});
	}

	/**
	 * 系统自带余额支付
	 * <ol>
	 * <li>密码</li>
	 * <li>帐单，订单id集合</li>
	 * <li>总金额</li>
	 * </ol>
	 * */

	public static void onBlancePay(final Context context, String paypassword, String bill_ids, String total_fee, HttpUtil.SimpleOnVolleyLoadDataListener simpleOnVolleyLoadDataListener) {
		// Same checks and request as the overload above, but the caller's listener receives the
		// result, so nothing is toasted here on success.
		String url = HMApplication.getRemoteInterfaceUrl(Constants.FEEACCOUNT_REMOVE_URL_SUFFIX);

		if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
			ToastUtil.checkNetToast(context);
			return;
		}

		if (TextUtils.isEmpty(paypassword) || TextUtils.isEmpty(bill_ids) || TextUtils.isEmpty(total_fee)) {
			Log.d(tag, "请求数据非法");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", HMApplication.getCurrentUser().getToken());
		params.put("keytype", "1");
		params.put("keyid", bill_ids);
		params.put("paypassword", paypassword);
		params.put("total_fee", total_fee);

		// The caller's listener is passed straight through, so its handling replaces the "支付成功"
		// toast of the other overload.
		HttpUtil.loadJsonObject(url, params, "余额支付", simpleOnVolleyLoadDataListener);
	}

	/** 支付宝支付 */

	public static void onAlipayPay(final Context context, String blog_id, String total_fee) {
		// Third-party channels resolve their endpoint with getRemotePluginsIfUrl rather than
		// getRemoteInterfaceUrl.
		String url = HMApplication.getRemotePluginsIfUrl(Constants.ALIPAY_URL_SUFFIX);
		if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
			ToastUtil.checkNetToast(context);
			return;
		}

		if (StringUtils.isEmpty(blog_id, total_fee)) {
			Log.d(tag, "请求数据非法");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", HMApplication.getCurrentUser().getToken());
		// paytype "1" goes with the Alipay endpoint, "2" with UnionPay and "3" with WeChat, both
		// here and in the recharge methods.
		params.put("paytype", "1");
		// keytype "2" with the blog id as keyid sets these payments apart from the recharges,
		// which send keytype "1" and keyid "0".
		params.put("keytype", "2");
		params.put("keyid", blog_id);
		params.put("total_fee", total_fee);
		HttpUtil.loadJsonObject(url, params, "支付宝充值信息获取", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
			@Override
			public void onSuccess(JSONObject response) {
				// The expected reply has the shape {"infor":[{"alipaysign":...}]}. If the array is
				// missing or empty, or the key is absent, a JSONException is thrown and caught
				// below.
				try {
					// alipaysign
					JSONObject json = response.getJSONArray("infor").getJSONObject(0);
					String orderInfo = json.getString("alipaysign");
					AlipayUtil alipayUtil = new AlipayUtil(context);
					// The signed order string from the server goes to an AlipayUtil built on the
					// same context.
					alipayUtil.pay(context, orderInfo);
				} catch (JSONException e) {
					// The failure is only printed, so Alipay is never launched and no message is
					// shown.
					e.printStackTrace();
				}
			}
		});
	}

	/** 银联支付 */

	public static void onUnionPay(final Context context, String blog_id, String total_fee) {
		String url = HMApplication.getRemotePluginsIfUrl(Constants.UNIONPAY_URL_SUFFIX);

		if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
			ToastUtil.checkNetToast(context);
			return;
		}

		if (StringUtils.isEmpty(blog_id, total_fee)) {
			Log.d(tag, "请求数据非法");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", HMApplication.getCurrentUser().getToken());
		params.put("paytype", "2");
		params.put("keytype", "2");
		params.put("keyid", blog_id);
		params.put("total_fee", total_fee);
		HttpUtil.loadJsonObject(url, params, "银联充值信息获取", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// tn
					JSONObject json = response.getJSONArray("infor").getJSONObject(0);
					String tn = json.getString("tn");
					// The cast requires context to be an Activity; any other Context throws
					// ClassCastException inside this callback.
					UnionPayUtil.doStartUnionPayPlugin((Activity) context, tn);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/** 微信支付 */

	public static void onWxPay(final Context context, String blog_id, String total_fee) {
		String url = HMApplication.getRemotePluginsIfUrl(Constants.WXPAY_URL_SUFFIX);

		if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
			ToastUtil.checkNetToast(context);
			return;
		}

		if (StringUtils.isEmpty(blog_id, total_fee)) {
			Log.d(tag, "请求数据非法");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", HMApplication.getCurrentUser().getToken());
		params.put("paytype", "3");
		params.put("keytype", "2");
		params.put("keyid", blog_id);
		params.put("total_fee", total_fee);
		HttpUtil.loadJsonObject(url, params, "微信充值信息获取", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONObject json = response.getJSONArray("infor").getJSONObject(0);

					// Each PayReq field is copied from a lowercase key of the same name, except
					// that "package" fills packageValue. A missing key throws before
					// WxPayUtil.onPay, so an incomplete request is never sent.
					PayReq request = new PayReq();

					request.appId = json.getString("appid");
					request.nonceStr = json.getString("noncestr");
					request.packageValue = json.getString("package");
					request.partnerId = json.getString("partnerid");
					request.prepayId = json.getString("prepayid");
					request.timeStamp = json.getString("timestamp");
					request.sign = json.getString("sign");

					WxPayUtil.onPay(context, request);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 支付宝充值 */
	public static void onAlipayRecharge(final Context context, String fee) {
		// A recharge sends only an amount: keytype "1" and keyid "0" take the place of a blog id.
		String url = HMApplication.getRemotePluginsIfUrl(Constants.ALIPAY_URL_SUFFIX);
		if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
			ToastUtil.checkNetToast(context);
			return;
		}

		// Only the amount is validated here, since keyid is fixed.
		if (StringUtils.isEmpty(fee)) {
			Log.d(tag, "请求数据非法");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", HMApplication.getCurrentUser().getToken());
		params.put("paytype", "1");
		params.put("keytype", "1");
		params.put("keyid", "0");
		params.put("total_fee", fee);
		HttpUtil.loadJsonObject(url, params, "支付宝充值信息获取", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// alipaysign
					JSONObject json = response.getJSONArray("infor").getJSONObject(0);
					String orderInfo = json.getString("alipaysign");
					AlipayUtil alipayUtil = new AlipayUtil(context);
					alipayUtil.pay(context, orderInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/** 银联充值 */
	public static void onUnonRecharge(final Context context, String fee) {

		// Same flow as onUnionPay except for keytype "1" and keyid "0"; context must still be an
		// Activity for the plugin launch.
		String url = HMApplication.getRemotePluginsIfUrl(Constants.UNIONPAY_URL_SUFFIX);

		if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
			ToastUtil.checkNetToast(context);
			return;
		}

		if (StringUtils.isEmpty(fee)) {
			Log.d(tag, "请求数据非法");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", HMApplication.getCurrentUser().getToken());
		params.put("paytype", "2");
		params.put("keytype", "1");
		params.put("keyid", "0");
		params.put("total_fee", fee);
		HttpUtil.loadJsonObject(url, params, "银联充值信息获取", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// tn
					JSONObject json = response.getJSONArray("infor").getJSONObject(0);
					String tn = json.getString("tn");
					UnionPayUtil.doStartUnionPayPlugin((Activity) context, tn);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/** 微信充值支付 */

	public static void onWxCharge(final Context context, String total_fee) {
		// Unlike the other recharges, an empty amount is checked first and reported with a user
		// toast, so it shows even when offline or logged out.
		if (TextUtils.isEmpty(total_fee)) {
			ToastUtil.simpleToastCenter(context, "请输入充值金额");
			return ;
		}
		
		
		String url = HMApplication.getRemotePluginsIfUrl(Constants.WXPAY_URL_SUFFIX);

		if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
			ToastUtil.checkNetToast(context);
			return;
		}

		if (StringUtils.isEmpty(total_fee)) {
			Log.d(tag, "请求数据非法");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", HMApplication.getCurrentUser().getToken());
		// paytype "3" matches the WeChat endpoint resolved above.
		params.put("paytype", "3");
		params.put("keytype", "1");
		params.put("keyid", "0");
		params.put("total_fee", total_fee);
		HttpUtil.loadJsonObject(url, params, "微信充值信息获取", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// Parsed the same way as in onWxPay: the first "infor" entry must carry all
					// seven PayReq keys.
					JSONObject json = response.getJSONArray("infor").getJSONObject(0);

					PayReq request = new PayReq();

					request.appId = json.getString("appid");
					request.nonceStr = json.getString("noncestr");
					request.packageValue = json.getString("package");
					request.partnerId = json.getString("partnerid");
					request.prepayId = json.getString("prepayid");
					request.timeStamp = json.getString("timestamp");
					request.sign = json.getString("sign");

					WxPayUtil.onPay(context, request);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
