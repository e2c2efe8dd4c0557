/*
 * Signs the user in either with phone number and password, handed to LoginUtil, or through QQ,
 * WeChat or Sina Weibo via ShareSDK. For third-party login a bottom dialog sets currentPlatform
 * and calls authorize, which registers this activity as the platform listener and requests the
 * user's profile. The SDK callbacks post codes to myHandler, which shows a toast and, on success,
 * passes the profile map to doAuth2Login. That method maps the platform's fields onto request
 * parameters, posts them to the third-party save endpoint, stores the returned user and opens
 * HMTabHostActivity. currentPlatform and UnionId carry state from the dialog and the callbacks
 * into doAuth2Login.
 */
package cn.selmenex.hm.pai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.LoginUtil;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DialogUtil;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.util.Version;
import cn.selmenex.hm.pai.widget.Auth2BottomDialog;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements Callback,
		PlatformActionListener, View.OnClickListener {
	private static String tag = LoginActivity.class.getSimpleName();

	private TextView bt_oauth2;
	private TextView bt_register;
	private TextView bt_forget_password;
	private ImageButton btn_close;
	private Button bt_login;
	private Context context;
	private EditText et_telephone;
	private EditText et_password;
	/**
	 * Holds the platform's stored user id from onComplete; doAuth2Login sends it as thirduid for
	 * QQ and Weibo, while WeChat uses the unionid field of the profile map instead.
	 */
	private String UnionId;
	/**
	 * Chosen platform code, written by the dialog listeners before authorize and read by
	 * doAuth2Login both to pick the field mapping and as thirdtype; it is 1 until a choice is
	 * made.
	 */
	private int currentPlatform = 1;

	public String getUnionId() {
		return UnionId;
	}

	public void setUnionId(String unionId) {
		UnionId = unionId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		findViews();
	}

	/**
	 * find view by id and set listener
	 */
	private void findViews() {
		setActionBar();
		btn_close = (ImageButton) findViewById(R.id.btn_close);
		bt_login = (Button) findViewById(R.id.btn_login);
		bt_oauth2 = (TextView) findViewById(R.id.bt_oauth2);
		bt_register = (TextView) findViewById(R.id.bt_register);
		bt_forget_password = (TextView) findViewById(R.id.bt_forget_password);
		et_telephone = (EditText) findViewById(R.id.et_telephone);
		et_password = (EditText) findViewById(R.id.et_password);
		setListeners();

	}

	private void setActionBar() {
	}

	/**
	 * 设置点击监听器
	 */
	public void setListeners() {
		btn_close.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		bt_oauth2.setOnClickListener(this);
		bt_register.setOnClickListener(this);
		bt_forget_password.setOnClickListener(this);
	}

	/**
	 * 点击监听器实现
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			// Kills the whole app process rather than finishing only this screen.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		case R.id.btn_login:
			onLoginClickListener();
			break;
		case R.id.bt_oauth2:
			onAuth2LoginClickListener();
			break;
		case R.id.bt_register:
			// 跳转注册页面
			startActivity(new Intent(context, RegisterActivity.class));
			break;
		case R.id.bt_forget_password:
			// 找回密码
			startActivity(new Intent(context, PasswordRetrieveActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Codes the platform callbacks post to myHandler, so the toasts and doAuth2Login run on the
	 * thread that created the activity rather than on the callback's thread.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("messageweixin", msg + "message");
			if (msg.what == MSG_AUTH_CANCEL) {
				// 取消授权
				ToastUtil.simpleToast(context, "取消第三方授权登录");
			} else if (msg.what == MSG_AUTH_ERROR) {
				// 授权失败
				ToastUtil.simpleToast(context, "授权错误");
			} else if (msg.what == MSG_AUTH_COMPLETE) {
				// 授权成功
				ToastUtil.simpleToast(context, "授权成功");
				// msg.obj is the profile map put there by onComplete.
				doAuth2Login(msg);
			}
		}
	};

	/**
	 * 登录按钮监听器
	 */
	public void onLoginClickListener() {
		String username = et_telephone.getText().toString();
		String password = et_password.getText().toString();
		// Field text is passed as typed, with no trimming or empty check here.
		LoginUtil.login(context, username, password);
	}

	/**
	 * 第三方登录按钮事件接口
	 */
	public void onAuth2LoginClickListener() {
		Auth2BottomDialog.Builder customBuilder = new Auth2BottomDialog.Builder(
				context);
		// Each of the three platform listeners sets currentPlatform before authorize, so the value
		// is in place when the callbacks arrive: the Weixin listener selects QQ with 2, the
		// Pengyouquan listener WeChat with 1, and the Other listener Sina Weibo with 3.
		Auth2BottomDialog dialog = customBuilder.setWeixinOnClickListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentPlatform = 2;
						Platform qq = ShareSDK.getPlatform(QQ.NAME);
						authorize(qq);
						dialog.dismiss();
					}
				}).setPengyouquanOnClickListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentPlatform = 1;
						Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
						authorize(wechat);
						dialog.dismiss();
					}
				}).setOtherOnClickListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentPlatform = 3;
						Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
						authorize(sina);
						dialog.dismiss();
					}
				}).setCancelOnClickListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// The cast holds because context is this activity, assigned in onCreate.
		DialogUtil.setSizeAndPosition((Activity) context, dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Only the profile request started by showUser is reported; cancels of other actions are
		// ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			myHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			myHandler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		// The stack trace is printed for every action, not just the profile request.
		t.printStackTrace();
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only the profile request leads to login; the raw profile map travels to the handler in
		// msg.obj, and the platform's user id is kept as UnionId.
		if (action == Platform.ACTION_USER_INFOR) {
			Log.d("weichatweichat", "回调成功");
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = res;
			myHandler.sendMessage(msg);
			String userId = platform.getDb().getUserId();
			setUnionId(userId);
		}
	}

	/**
	 * 根据平台登录
	 */
	public void doAuth2Login(Message msg) {
		// The map is the one onComplete received; keys differ per platform, so each branch reads
		// its own field names (figureurl_qq_2 for a QQ avatar, avatar_hd and name for Weibo,
		// headimgurl and unionid for WeChat). devicetype is fixed at 2 and age is a fixed value
		// per branch.
		HashMap<String, String> res = (HashMap<String, String>) msg.obj;
		Map<String, String> params = new HashMap<String, String>();
		params.put("devicetype", "2");// 设备标识
		params.put("lastloginversion", Version.getVersionName(context));// 版本号
		params.put("thirdtype", currentPlatform + "");// 1是微信，2是qq,3是微博
		if (currentPlatform == 2) { // QQ登录
			params.put("thirduid", getUnionId());
			params.put("avatar", res.get("figureurl_qq_2"));
			params.put("nickname", res.get("nickname"));
			params.put("sex", res.get("gender"));
			params.put("age", "10");
		} else if (currentPlatform == 3) {
			params.put("thirduid", getUnionId());
			params.put("avatar", res.get("avatar_hd"));
			params.put("nickname", res.get("name"));
			params.put("sex", res.get("gender"));
			params.put("age", "10");
		} else if (currentPlatform == 1) {
			// 微信登录
			String city;
			String sex;
			// The WeChat branch expects city, nickname, headimgurl and unionid keys to be present;
			// a missing one throws NullPointerException. An empty city is sent as 无.
			if (res.get("city").equals("")) {
				city = "无";
			} else {
				city = res.get("city");
			}
			// String.valueOf accepts the sex value whether it is stored as a number or as text,
			// and turns a missing value into "null"; only 2 maps to 女, so 1, 0 or null all give 男.
			if (String.valueOf(res.get("sex")).equals("2")) {
				sex = "女";
			} else {
				sex = "男";
			}
			params.put("nickname", res.get("nickname").toString());
			params.put("avatar", res.get("headimgurl").toString());
			// 性别
			params.put("sex", sex);
			params.put("thirduid", res.get("unionid").toString());
			params.put("district_name", city);
			// 年龄
			params.put("age", "20");
		}
		String url = HMApplication
				.getRemoteInterfaceUrl(Constants.THIRD_SAVE_URL_SUFFIX);
		// On success the first element of the infor array is saved as the current user's JSON, the
		// tab host opens and this screen finishes; a JSONException is only printed, leaving the
		// user on the login screen with no message.
		HttpUtil.loadJsonObject(url, params, "第三方登录",
				new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							JSONObject jsonObject = (JSONObject) response
									.getJSONArray("infor").get(0);
							HMApplication.getInstance().getSpUtil()
									.setUser(jsonObject.toString());
							Intent intent = new Intent(context,
									HMTabHostActivity.class);
							startActivity(intent);
							finish();
							ToastUtil.simpleToastCenter(context, "授权成功");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 执行授权,获取用户信息
	 */
	private void authorize(Platform plat) {
		// A null platform returns silently, so no callback or toast follows.
		if (plat == null) {
			return;
		}
		// Registering this activity first is required, since showUser reports its result only
		// through the listener's onComplete, onError or onCancel.
		plat.setPlatformActionListener(this);
		// 关闭SSO授权
		plat.SSOSetting(true);
		// 要数据不要功能
		plat.showUser(null);

	}
}
