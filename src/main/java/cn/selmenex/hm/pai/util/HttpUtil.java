/*
 * Sends form POST requests through the app-wide Volley queue and routes the JSON reply to a
 * three-way listener. Replies whose boolean "success" field is true go to onSuccess, false goes to
 * onFailure, and network or Volley errors go to onError. A reply without that field is only
 * logged, so no callback fires. SimpleOnVolleyLoadDataListener gives a default onFailure that
 * shows the server message in a dialog and sends the user to LoginActivity on error code "200".
 * repairJsonString is separate string cleanup that swaps empty-string values for empty arrays
 * before parsing.
 */
package cn.selmenex.hm.pai.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.activity.LoginActivity;
import cn.selmenex.hm.pai.velloy.NormalPostRequest;
import cn.selmenex.hm.pai.widget.CommonDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	
	private static String tag = HttpUtil.class.getSimpleName();

	/**
	 * Every request goes into the one queue held by HMApplication.
	 */
	private static RequestQueue getRequestQueueInstance() {
		return HMApplication.getRequestQueueInstance();
	}
	
	
	/**
	 * 通过Volley框架向服务器发起HTTP请求，用于获取返回的数据为JsonObject对象的请求
	 * @param url - 请求的URL地址
	 * @param params - 请求的参数
	 * @param operater - 日志中显示的操作名称
	 * @param onVolleyLoadDataListener - 服务器请求结果数据的监听器
	 */
	public static void loadJsonObject(final String url, Map<String, String> params, final String operater, final OnVolleyLoadDataListener onVolleyLoadDataListener) {
		String logMsg = String.format("%s，请求的URL地址：%s，请求参数：%s", operater, url, params);
		Log.d(tag, logMsg);
		// A null or empty URL only logs a warning and returns, and no listener method is called.
		if (url != null && !"".equals(url)) {
			Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.d("TAG", String.format("%s，服务器端的响应：%s", operater, response));
					try {
						// getBoolean throws for a missing field, so such a reply falls to the
						// catch below and only gets logged.
						boolean success = response.getBoolean("success");
						if (success) {
							onVolleyLoadDataListener.onSuccess(response);
						} else {
							onVolleyLoadDataListener.onFailure(response);
						}
					} catch (JSONException e) {
						Log.e("TAG", String.format("JSONException:%s", e.getMessage()));
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					Log.d("TAG", String.format("%s，error：%s", operater, error.getMessage()));
					onVolleyLoadDataListener.onError(error);
				}
			}, params);
			
			getRequestQueueInstance().add(request);
		} else {
			Log.w(tag, String.format("非法的URL地址：%s", url));
		}
	}
	
	/**
	 * Plain text replacement on exact spellings, for example "imgItems":"" becomes "imgItems":[]
	 * so it parses as an empty array; json must not be null.
	 */
	public static String repairJsonString(String json) {
		return json.replace("\"imgItems\":\"\"", "\"imgItems\":[]")
				.replace("\"goodClients\":\"\"", "\"goodClients\":[]")
				.replace("\"listItems\": null", "\"listItems\":[]")
				.replace("\"listItems\":null", "\"listItems\":[]")
				.replace("\"distance\":\"\"", "\"distance\":\"0\"");
	}

	public static interface OnVolleyLoadDataListener {
		
		/**
		 * 当服务器端返回成功的时候调用
		 * @param jsonObject - 服务器端返回的jsonObject对象
		 */
		public void onSuccess(JSONObject jsonObject);
		
		/**
		 * 当服务器端返回失败的时候调用
		 * @param jsonObject - 服务器端返回的jsonObject对象
		 */
		public void onFailure(JSONObject jsonObject);
		
		/**
		 * 当服务请求时发生错误时调用
		 * @param error - 错误对象
		 */
		public void onError(VolleyError error);
	}
	
	/**
	 * Default listener: success does nothing, failure shows a dialog with the server message, and
	 * errors show a network toast through the stored context.
	 */
	public static class SimpleOnVolleyLoadDataListener implements OnVolleyLoadDataListener {

		private Context context;

		public SimpleOnVolleyLoadDataListener() {

		}

		public SimpleOnVolleyLoadDataListener(Context context) {
			this.context = context;
		}
		
		@Override
		public void onSuccess(JSONObject jsonObject) {
		}

		@Override
		public void onFailure(JSONObject jsonObject) {
			try {
				String errorCode = jsonObject.getString("error_code");
				// Code "200" is the expired login token entry in ErrorCode, so the dialog's button
				// opens LoginActivity.
				if ("200".equals(errorCode)) {
					CommonDialog.Builder customBuilder = new CommonDialog.Builder(context);
					customBuilder.setMessage("您与服务器失联了，请重新登录。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}
					});
					customBuilder.create().show();
				} else {
					String errorMsg = jsonObject.getString("msg");
					// Code "101" replaces the server's msg with a fixed text about posting too
					// much content.
					if ("101".equals(errorCode)){
						errorMsg = "您发布的内容太多啦";
					}
					CommonDialog.Builder customBuilder = new CommonDialog.Builder(context);
					customBuilder.setMessage(errorMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					customBuilder.create().show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(VolleyError error) {
			ToastUtil.simpleToast(context, "请检查网络");
		}
		
	}
	
	
}
