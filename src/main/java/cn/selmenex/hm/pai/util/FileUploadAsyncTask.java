/*
 * Uploads files with form parameters in one multipart POST on a background thread and reports the
 * JSON reply to a listener on the UI thread. doInBackground ignores its arguments and uses the
 * URL, files and parameters given to the constructor. Parse and HTTP exceptions there are logged
 * and give a null result. onPostExecute turns that null into onError, and for a real reply it
 * calls onSuccess or onFailure depending on the boolean "success" field. The nested Simple classes
 * are do-nothing listeners to extend; the simple upload listener shows a network toast on error.
 */
package cn.selmenex.hm.pai.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.selmenex.hm.pai.rp.FileUploadParams;
import cn.selmenex.hm.util.DataParseException;
import cn.selmenex.hm.util.HttpException;
import cn.selmenex.hm.util.XtomHttpUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadAsyncTask extends AsyncTask<String, String, JSONObject>{

	private Context context;
	private String url;
	/** 请求的参数 */
	private FileUploadParams fileUploadParams;
	/** 需要上传的文件 */
	private Map<String, String> files;
	private FileUploadListener fileUploadListener;
	
	/**
	 * fileUploadParams and fileUploadListener must not be null, because toMap and the callbacks
	 * are called on them without checks.
	 */
	public FileUploadAsyncTask(Context context, String url, FileUploadParams fileUploadParams, Map<String, String> files, FileUploadListener fileUploadListener) {
		String logMsg = String.format("上传文件操作，请求的URL地址：%s，请求参数：%s,上传的文件列表：%s", url, fileUploadParams, files);
		Log.d("TAG", logMsg);
		this.context = context;
		this.url = url;
		this.fileUploadParams = fileUploadParams;
		this.files = files;
		this.fileUploadListener = fileUploadListener;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject jsonObject = null;
		try {
			// Files maps form field names to paths, and the parameters are sent UTF-8 encoded.
			jsonObject = XtomHttpUtil.sendPOSTWithFilesForJSONObject(url, files, fileUploadParams.toMap(), "UTF-8");
		} catch (DataParseException e) {
			e.printStackTrace();
			Log.d("TAG", e.getMessage());
		} catch (HttpException e) {
			e.printStackTrace();
			Log.d("TAG", e.getMessage());
		}
		return jsonObject;
	}
	
	@Override
	protected void onPostExecute(JSONObject response) {
		Log.d("TAG", "上传文件操作，服务器端的响应：" + response);
		// 请求失败时没有响应，按错误处理
		if (response == null) {
			fileUploadListener.onError(new Exception("no response"));
			return;
		}
		try {
			// A reply without a boolean "success" field throws JSONException, which is reported
			// through onError.
			boolean success = response.getBoolean("success");
			if (success) {
				fileUploadListener.onSuccess(response);
			} else {
				fileUploadListener.onFailure(response);
			}
		} catch (JSONException e) {
			fileUploadListener.onError(e);
		}
	}
	
	public static interface FileUploadListener {
		/** 上传文件成功 */
		public void onSuccess(JSONObject response);
		/** 上传文件失败 */
		public void onFailure(JSONObject response);
		/** 上传文件时发生错误 */
		public void onError(Exception e);
	}
	
	public static interface FileUplodDoListener {
		public void upload(String result);
	}
	
	/**
	 * Empty implementation so callers can override upload only where needed.
	 */
	public static class SimpleFileUploadDoListener implements FileUplodDoListener{

		@Override
		public void upload(String result) {
		}
		
	}
	
	/**
	 * Ignores success and failure and only shows a toast asking the user to check the network when
	 * an error occurs.
	 */
	public static class SimpleFileUploadListener implements FileUploadListener{
		
		private Context context;
		
		public SimpleFileUploadListener(Context context){
			this.context = context;
		}

		@Override
		public void onSuccess(JSONObject response) {
		}

		@Override
		public void onFailure(JSONObject response) {
			
		}

		@Override
		public void onError(Exception e) {
			ToastUtil.simpleToast(context, "请检查网络");
		}
		
	}
	
}
