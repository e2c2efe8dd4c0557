/*
 * Reads values out of JSON in two ways. An instance wraps one JSONObject and returns fallback
 * values instead of throwing on keys it cannot read. The static methods map JSON text to and from
 * plain objects with Gson, creating a new Gson on each call.
 */
package cn.selmenex.hm.pai.util;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Json转成对象
 * 
 */
public class JsonUtil {
	private JSONObject jsonObject;

	public JsonUtil(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	/**
	 * Returns null whenever the lookup throws JSONException, for example when the key is missing.
	 */
	public String getString(String key) {
		String value = null;
		try {
			value = this.jsonObject.getString(key);
		} catch (JSONException e) {
		}
		return value;
	}

	/**
	 * Returns -1 when the key is missing or not numeric, so a stored -1 cannot be told apart from
	 * a failure.
	 */
	public int getInt(String key) {
		int value = -1;
		try {
			value = this.jsonObject.getInt(key);
		} catch (JSONException e) {
		}
		return value;
	}

	/**
	 * A missing key gives null without ImageService being called.
	 */
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = null;
		try {
			String value = this.jsonObject.getString(key);
			bitmap = ImageService.getBitmap(value);
		} catch (JSONException e) {
		}
		return bitmap;

	}

	/**
	 * 直接从Json 获取对象
	 * 
	 * @param jsonString
	 * @param pojoCalss
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getObject(String jsonString, Class<T> pojoCalss) {
		Gson gson = new Gson();
		return gson.fromJson(jsonString, pojoCalss);
	}

	/**
	 * 直接从Json 获取列表
	 * 
	 * @param jsonString
	 * @param pojoCalss
	 * @return
	 */
	public static <T> List<T> getObjectList(String jsonString, Class<T> pojoCalss) {

		Gson gson = new Gson();
		// getParameterized builds List<pojoCalss> at run time, so Gson creates elements of that
		// class rather than generic maps.
		List<T> retList = gson.fromJson(jsonString, TypeToken.getParameterized(List.class, pojoCalss).getType());

		return retList;
	}

	/**
	 * 专用接口，用于从Json数据中获取列表
	 * 
	 * @param jsonObject
	 * @param pojoCalss
	 * @return
	 * @throws JSONException
	 */
	public static <T> LinkedList<T> getListItemsFormJsonObject(
			JSONObject jsonObject, Class<T> pojoCalss) throws JSONException {
		Gson gson = new Gson();
		// Expects the shape {"infor":{"listItems":[...]}}; a missing level throws JSONException to
		// the caller. The array is turned back into text so that Gson can parse it.
		JSONArray listItems = jsonObject.getJSONObject("infor").getJSONArray(
				"listItems");
		LinkedList<T> retList = gson.fromJson(listItems.toString(),
				TypeToken.getParameterized(LinkedList.class, pojoCalss).getType());

		return retList;
	}
	
	/**
	 * 将实体组装为map
	 * @param t
	 * @return
	 */
	public static <T> Map<String, String> beanToMap(T t){
		Gson gson = new Gson();
		String result = gson.toJson(t);
		// Round-trips the object through JSON text, so each field becomes a key. Null fields are
		// left out under Gson's defaults, and a nested object or array value cannot be read as a
		// String, so Gson throws.
		Map<String, String> retMap = gson.fromJson(result, new TypeToken<Map<String, String>>(){}.getType());
		return retMap;
	}
}
