/*
 * Starts a phone call straight to the given number through an ACTION_CALL intent, with no screen
 * of its own in between.
 */
package cn.selmenex.hm.pai.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 电话
 */
public class TelphoneUtil {

	/**
	 * 直接拨打电话。Callers confirm with the user first; ACTION_CALL places the call without the
	 * dialer's own confirmation and needs the CALL_PHONE permission.
	 */
	public static void call(Context context, String tel) {
		// The number goes into the tel: URI unchanged, and nothing here trims or checks it.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
		// The context may be a non-activity context, which can start an activity only in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
