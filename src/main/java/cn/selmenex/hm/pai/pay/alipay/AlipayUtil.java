/*
 * Runs an Alipay payment on a worker thread and hands the raw result string to a PayResultHandler
 * made once per instance.
 */
package cn.selmenex.hm.pai.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

/**
 * Alipay payment. The SDK call blocks, so it runs on its own thread; its result string is posted
 * to a PayResultHandler as an SDK_PAY_FLAG message. Construct this on the main thread: the
 * handler shows the outcome there.
 */
public class AlipayUtil {

	private Handler mHandler;

	public AlipayUtil(Context context) {
		mHandler = new PayResultHandler(context);
	}

	/**
	 * 调用支付宝支付
	 * @param context  must be an Activity; the SDK shows its screens over it
	 * @param orderInfo  服务器签好名的订单信息 (alipaysign)
	 */
	public void pay(Context context, final String orderInfo) {
		// Created on the calling thread before the worker starts; the cast throws
		// ClassCastException when the context is not an Activity.
		final PayTask payTask = new PayTask((Activity) context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = payTask.pay(orderInfo);
				// The raw string goes in as the message's obj, and sendToTarget delivers it on the
				// handler's own thread.
				mHandler.obtainMessage(PayResultHandler.SDK_PAY_FLAG, result).sendToTarget();
			}
		}).start();
	}
}
