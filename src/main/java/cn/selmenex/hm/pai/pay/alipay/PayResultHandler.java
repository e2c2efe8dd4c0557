/*
 * Handles results posted from the Alipay flow on the handler's thread. A message with what 1
 * carries the raw result string, which PayResult parses. Status "9000" opens the success dialog,
 * "8000" shows a pending toast, and any other status, null included, shows a failure toast. A
 * message with what 2 toasts its obj, and other codes are ignored.
 */
package cn.selmenex.hm.pai.pay.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.selmenex.hm.pai.util.DialogUtil;

public class PayResultHandler extends Handler {
	private Context context;
	public static final int SDK_PAY_FLAG = 1;
	public static final int SDK_CHECK_FLAG = 2;
	
	public PayResultHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SDK_PAY_FLAG: {
			// msg.obj must be a String here, or the cast throws.
			PayResult payResult = new PayResult((String) msg.obj);
			payResult.getResult();
			String resultStatus = payResult.getResultStatus();

			// 判断resultStatus 为“9000”则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				DialogUtil.paySuccessDialog(context);
			} else {
				// "8000"代表支付结果还在等待确认
				if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();

				} else {
					// 其他值判断为支付失败
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();

				}
			}
			break;
		}
		case SDK_CHECK_FLAG: {
			Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
					.show();
			break;
		}
		default:
			break;
		}
	}
}
