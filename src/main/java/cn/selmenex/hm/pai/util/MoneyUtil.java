/*
 * Formats amounts as text with two decimal places.
 */
package cn.selmenex.hm.pai.util;

import android.text.TextUtils;

public class MoneyUtil {
	public static String toString(double price) {
		return String.format("%.2f", price);
	}
	public static String toString(String price) {
		// Blank input gives "0.00", and non-numeric text throws NumberFormatException.
		return TextUtils.isEmpty(price.trim()) ? "0.00" :  String.format("%.2f", Double.parseDouble(price.trim()));
	}
}
