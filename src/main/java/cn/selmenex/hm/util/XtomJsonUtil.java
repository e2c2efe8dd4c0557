/*
 * Parses a string into a JSONObject after dropping a leading byte-order mark and trimming; any
 * failure, including null input, becomes DataParseException.
 */
package cn.selmenex.hm.util;

import org.json.JSONObject;

/**
 * 用于解析json数据的类
 */
public class XtomJsonUtil {

	public static JSONObject toJsonObject(String str) throws DataParseException {
		if(str!=null && str.startsWith("\uFEFF"))
			str = str.substring(1);
		try {
			return new JSONObject(str.trim());
		} catch (Exception e){
			throw new DataParseException(e);
		}
	}
}
