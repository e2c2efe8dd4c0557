/*
 * Loads the startup configuration, restores a session when a push message arrives, and reports the
 * device position. loadInitData posts the version and device id, parses the first "infor" entry
 * into InitInfo and stores it in HMApplication before calling its listener. initWhenPushMessage
 * chains that load with LoginUtil.justLogin using the saved credentials, so the login always
 * follows the init. savePosition needs a logged-in user and calls its listener from the success,
 * failure and error callbacks alike.
 */
package cn.selmenex.hm.pai.butil;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.activity.LoginActivity;
import cn.selmenex.hm.pai.entity.InitInfo;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.JsonUtil;
import cn.selmenex.hm.pai.util.Phone;
import cn.selmenex.hm.pai.util.StringUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemUitl {

	private static String tag = SystemUitl.class.getSimpleName();

	/** 初始化 */
	public static void loadInitData(Context context, final OnSuccessListener<InitInfo> onSuccessListener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("lastloginversion", Constants.CURRENT_VERSION);
		params.put("device_sn", Phone.getDeviceId(context));

		// There is no URL or user check here: init uses the fixed INIT_URL and sends no token,
		// since it can run before login.
		HttpUtil.loadJsonObject(Constants.INIT_URL, params, "系统初始化", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
			@Override
			public void onSuccess(JSONObject response) {
				// The base listener's onSuccess runs before the reply is parsed.
				super.onSuccess(response);

				try {

					// infor
					JSONObject jsonObject = (JSONObject) response.getJSONArray("infor").get(0);
					InitInfo initInfo = JsonUtil.getObject(jsonObject.toString(), InitInfo.class);
					// InitInfo is stored before the listener runs, so listener code can already
					// read it from HMApplication.
					HMApplication.setInitInfo(initInfo);

					if (onSuccessListener != null) {
						onSuccessListener.onSuccess(initInfo);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/** 收到推送消息时初始化并登录，执行回调 */
	public static void initWhenPushMessage(final Context context, final OnSuccessListener<User> onSuccessListener) {

		// 如果已经登录过就不再登录了

		if (HMApplication.getInitInfo() == null || HMApplication.getCurrentUser() == null) {
			// This branch runs only when the init info or the current user is missing; when both
			// are present, neither the login nor the listener runs.
			loadInitData(context, new OnSuccessListener<InitInfo>() {

				@Override
				public void onSuccess(InitInfo initInfo) {
					// The credentials come from the saved preferences held by the application's
					// SpUtil.
					String username = HMApplication.getInstance().getSpUtil().getUserName();
					String password = HMApplication.getInstance().getSpUtil().getPassword();

					if (StringUtils.isEmpty(username, password)) {
						// 重新登录
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}

					// The caller's listener receives the User only after justLogin succeeds, which
					// happens inside the init callback.
					LoginUtil.justLogin(context, username, password, new OnSuccessListener<User>() {

						@Override
						public void onSuccess(User user) {
							Log.d(SystemUitl.tag, "登录成功，执行回调");
							if (onSuccessListener != null) {
								onSuccessListener.onSuccess(user);
							}
						}
					});
				}
			});
		}

	}

	/** 保存当前位置坐标 */
	public static void savePosition(Context context, final OnSuccessListener<JSONObject> onSuccessListener) {

		String url = HMApplication.getRemoteInterfaceUrl(Constants.POSITION_SAVE_URL_SUFFIX);

		// Without a URL or a logged-in user it returns silently and the listener is never called.
		if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
			return ;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", HMApplication.getCurrentUser().getToken());

		// Without a location instance, both coordinates are sent as the placeholder "无".
		if (HMApplication.getLocationInstance() == null) {
			params.put("lng", "无");
			params.put("lat", "无");
		} else {
			double longitude = HMApplication.getLocationInstance().getLongitude();
			double latitude = HMApplication.getLocationInstance().getLatitude();

			// Each double is turned into text by concatenation, so 116.4 is sent as "116.4".
			params.put("lng", longitude + "");
			params.put("lat", latitude + "");
		}
		
		HttpUtil.loadJsonObject(url, params, "保存坐标", new HttpUtil.OnVolleyLoadDataListener() {
			
			@Override
			public void onSuccess(JSONObject response) {
				// The listener is used without a null check, so callers must pass one.
				onSuccessListener.onSuccess(response);
			}
			
			@Override
			public void onFailure(JSONObject response) {
				// A failure reply is passed on through onSuccess as well, so the caller has to
				// inspect the JSON to tell it apart.
				onSuccessListener.onSuccess(response);
			}
			
			@Override
			public void onError(VolleyError error) {
				// On a network error the listener gets an empty JSONObject, since there is no
				// response body to pass on.
				onSuccessListener.onSuccess(new JSONObject());
			}
		});
	}
}
