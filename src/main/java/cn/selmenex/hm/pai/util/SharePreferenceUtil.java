/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each setter commits at
 * once, synchronously, and the getters fall back to "" or false when no value is stored.
 */
package cn.selmenex.hm.pai.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Session state kept in one SharedPreferences file: the logged-in user as JSON, the login name and
 * password, the current city as JSON, and the image-only-on-Wi-Fi setting. Every text value reads
 * as "" when nothing is stored.
 */
public class SharePreferenceUtil {
	private static final String KEY_USER = "user";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_DISTRICT = "district";
	private static final String KEY_IMAGE_ONLY_WIFI = "image_only_wifi";

	private SharedPreferences sp;

	public SharePreferenceUtil(Context context, String fileName) {
		// MODE_PRIVATE makes the file readable only by this app.
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public String getUser() {
		return sp.getString(KEY_USER, "");
	}

	public void setUser(String json) {
		// commit writes synchronously and blocks until the value is stored; its boolean result is
		// ignored.
		sp.edit().putString(KEY_USER, json).commit();
	}

	public String getUserName() {
		return sp.getString(KEY_USERNAME, "");
	}

	public void setUserName(String userName) {
		sp.edit().putString(KEY_USERNAME, userName).commit();
	}

	public String getPassword() {
		return sp.getString(KEY_PASSWORD, "");
	}

	public void setPassword(String password) {
		sp.edit().putString(KEY_PASSWORD, password).commit();
	}

	public String getDistrict() {
		return sp.getString(KEY_DISTRICT, "");
	}

	public void setDistrict(String json) {
		sp.edit().putString(KEY_DISTRICT, json).commit();
	}

	/**
	 * 仅在 Wi-Fi 下加载图片，默认关闭
	 */
	public boolean getImageOnlyWifi() {
		// Reads false until setImageOnlyWifi has stored a value.
		return sp.getBoolean(KEY_IMAGE_ONLY_WIFI, false);
	}

	public void setImageOnlyWifi(boolean imageOnlyWifi) {
		sp.edit().putBoolean(KEY_IMAGE_ONLY_WIFI, imageOnlyWifi).commit();
	}
}
