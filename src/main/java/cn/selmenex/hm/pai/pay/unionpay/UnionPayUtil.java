/*
 * Starts the UnionPay plug-in for a server transaction number and turns the pay_result it returns
 * into a success dialog or a toast.
 */
package cn.selmenex.hm.pai.pay.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.selmenex.hm.pai.util.DialogUtil;

import com.unionpay.UPPayAssistEx;

/**
 * UnionPay payment through the UnionPay plug-in. The plug-in reports to the starting activity's
 * onActivityResult, which passes the result Intent to handlerRetMessage.
 */
public class UnionPayUtil {

	/** "00" 正式环境, "01" 测试环境 */
	private static final String SERVER_MODE = "00";

	/**
	 * 启动银联支付插件
	 * @param activity  receives the plug-in's result in onActivityResult
	 * @param tn  服务器返回的交易流水号
	 */
	public static void doStartUnionPayPlugin(Activity activity, String tn) {
		// Always runs in mode "00", since SERVER_MODE is fixed.
		UPPayAssistEx.startPay(activity, tn, SERVER_MODE);
	}

	/**
	 * Reads the plug-in's "pay_result" ("success", "fail" or "cancel") from a result Intent. Results
	 * of other requests (no Intent, or no pay_result) are ignored.
	 */
	public static void handlerRetMessage(Context context, Intent data) {
		// No Intent means there is nothing to read.
		if (data == null) {
			return;
		}
		String payResult = data.getStringExtra("pay_result");
		if (payResult == null) {
			return;
		}
		// equalsIgnoreCase lets "SUCCESS" match as well; a value other than the three shows
		// nothing.
		if (payResult.equalsIgnoreCase("success")) {
			DialogUtil.paySuccessDialog(context);
		} else if (payResult.equalsIgnoreCase("fail")) {
			Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
		} else if (payResult.equalsIgnoreCase("cancel")) {
			Toast.makeText(context, "用户取消了支付", Toast.LENGTH_SHORT).show();
		}
	}
}
