/*
 * Returns the device identifier reported by the telephony service that the given context provides.
 */
package cn.selmenex.hm.pai.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class Phone {
	/**
	 * 获取手机的唯一标示
	 * 
	 * @return
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager mTm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mTm.getDeviceId();
	}

}
