package cn.selmenex.hm.pai.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入键盘操作
 */
public class KeyBoardUtil {

	/**
	 * 关闭输入键盘
	 * 
	 * @param context
	 */
	public static void close(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides rather than toggles, so a keyboard already hidden stays hidden. context must be the
		// activity whose window shows the keyboard.
		imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
	}
	/**
	 * 打开输入键盘
	 * 
	 * @param context
	 */
	public static void open(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles, so the result depends on whether the keyboard is currently shown.
		imm.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
