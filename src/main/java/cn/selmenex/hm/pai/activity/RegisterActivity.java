/*
 * Registers a new account by phone number and captcha. The captcha button first asks the server
 * through LoginUtil.clientVerify whether the number is free, and only a failure reply with
 * error_code "106" goes on to requestCaptcha. requestCaptcha calls LoginUtil.getCode and, on
 * success, starts a per-second countdown on mTimer's background thread. Each tick is posted as a
 * Message to doActionHandler, which updates the button and the time labels on the main thread. The
 * action bar's "下一步" text calls next(), which checks the inputs and the agreement box before
 * handing the phone number and code to UserUtil.codeVerify.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.LoginUtil;
import cn.selmenex.hm.pai.butil.OnFailureListener;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.UserUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.CommonDialog;
import cn.selmenex.hm.pai.widget.HMActionBar;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private static String tag = RegisterActivity.class.getSimpleName();

	private HMActionBar mActionBar;
	private EditText et_telephone;
	private TextView tv_message;
	private EditText et_captcha;
	private Button btn_captcha;
	private CheckBox cb_agreeprotocol;
	private TextView tv_protocol;
	private TextView tv_time;
	private TextView tv_second;
	private Context context;
	/**
	 * Created once in onCreate. Every successful getCode schedules a further countdown task on
	 * this same Timer.
	 */
	private Timer mTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		context = this;
		mTimer = new Timer();
		
		findViews();
	}

	@Override
	public void onClick(View v) {
		// Only the captcha button and the protocol link are routed here; any other view id falls
		// through and nothing happens.
		switch (v.getId()) {
		case R.id.btn_captcha:
			onCaptchaBtnClickListener();
			break;
		case R.id.tv_protocol:
			Intent intent = new Intent(context, RegisterProtocolActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void findViews() {
		setActionBar();
		
		et_telephone = (EditText) findViewById(R.id.et_telephone);
		tv_message = (TextView) findViewById(R.id.tv_message);
		et_captcha = (EditText) findViewById(R.id.et_captcha);
		btn_captcha = (Button) findViewById(R.id.btn_captcha);
		cb_agreeprotocol = (CheckBox) findViewById(R.id.cb_agreeprotocol);
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_second = (TextView)findViewById(R.id.tv_second);
		
		setListeners();
	}

	/**
	 * Only the trimmed length is checked, so any 11-character string, digits or not, passes on to
	 * the server query.
	 */
	public void onCaptchaBtnClickListener() {
		final String username = et_telephone.getText().toString().trim();
		// 注册时进行检查
		if (username.length() != 11) {
			ToastUtil.simpleToast(context, "手机号格式不正确");
			return;
		}
		
		// A success reply means the number is already registered, so only a dialog is shown. The
		// failure branch decides whether a captcha is requested.
		LoginUtil.clientVerify(context, username, new OnSuccessListener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// 手机号已被注册
				CommonDialog.Builder customBuilder = new CommonDialog.Builder(context);
				customBuilder.setMessage("手机号已被注册！").setPositiveButton(
						"确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				customBuilder.create().show();
			}
		}, new OnFailureListener<JSONObject>() {
			@Override
			public void onFailure(JSONObject jsonObject) {
				try {
					// If the reply lacks error_code, or lacks msg in the else branch, getString
					// throws. The JSONException is only printed, so the user sees no dialog.
					String error_code = jsonObject.getString("error_code");
					if("106".equals(error_code)){
						// 手机号未被注册，获取验证码
						requestCaptcha();
					}else{
						String msg = jsonObject.getString("msg");
						CommonDialog.Builder customBuilder = new CommonDialog.Builder(context);
						customBuilder.setMessage(msg).setPositiveButton(
								"确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						customBuilder.create().show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Repeats the 11-character check so that a direct call still rejects a short or long number
	 * before substring(7, 11) below runs.
	 */
	public void requestCaptcha() {
		final String username = et_telephone.getText().toString().trim();
		// 注册时进行检查
		if (username.length() != 11) {
			ToastUtil.simpleToast(context, "手机号格式不正确");
			return;
		}
		
		LoginUtil.getCode(context, username, new OnSuccessListener<JSONObject>() {
			// tv_message hides characters 3 to 6 of the number. For example, 13812345678 is shown
			// as 138***5678.
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// 验证码已发送，开始倒计时
				tv_message.setText(String.format("验证码已发送到 %s***%s", username.substring(0, 3),
						username.substring(7, 11)));
				
				// Runs at once and then every 1000 ms on the Timer thread, so it only builds
				// Messages and never touches views. Because i is decremented before sending, the
				// first tick carries 59. The 60th tick carries 0 with what set to 0, and then the
				// task cancels itself.
				mTimer.schedule(new TimerTask() {
					int i = 60;
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						Bundle bundle = new Bundle();
						bundle.putInt("now_left", --i);
						message.setData(bundle);
						if (i == 0) {
							message.what = 0;
						}
						doActionHandler.sendMessage(message);
						if (i < 1) {
							this.cancel();
						}
					}
				}, 0, 1000);
			}
		});
	}
	
	/**
	 * Created with the no-argument Handler constructor while the activity is being built, so
	 * handleMessage runs on that thread's looper. What 1 disables the button and shows now_left
	 * seconds. What 0 re-enables the button as "重新发送验证码" and hides both time labels.
	 */
	public Handler doActionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			// Every countdown Message carries now_left, but case 0 never reads it.
			int nowLeft = msg.getData().getInt("now_left");
			switch (what) {
			case 0:
				btn_captcha.setText("重新发送验证码");
				btn_captcha.setTextColor(context.getResources().getColor(R.color.text_color_b));
				tv_time.setVisibility(View.GONE);
				tv_second.setVisibility(View.GONE);
				btn_captcha.setEnabled(true);
				break;
			case 1:
				btn_captcha.setText("重新发送");
				btn_captcha.setTextColor(context.getResources().getColor(R.color.text_color_d));
				tv_time.setVisibility(View.VISIBLE);
				tv_time.setText(""+nowLeft);
				tv_second.setVisibility(View.VISIBLE);
				btn_captcha.setEnabled(false);
				break;
			}
		}
	};
	
	
	
	public void setListeners(){
		tv_protocol.setOnClickListener(this);
		btn_captcha.setOnClickListener(this);
	}

	
	/********************************actionbar按钮点击事件**************************************/
	
	private void setActionBar(){
		mActionBar = (HMActionBar) findViewById(R.id.action_bar);
		
		mActionBar.setTitle("注册");
		
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
		
		mActionBar.setRightText("下一步");
		mActionBar.setRightViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
	}
	
	/**
	 * The checks run in this order, and only the first failing one shows a toast. The phone length
	 * is not checked again here, so any non-empty text reaches codeVerify.
	 */
	public void next(){
		final String username = et_telephone.getText().toString().trim();
		String code = et_captcha.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			ToastUtil.simpleToast(context, "请输入用户名");
		} else if (TextUtils.isEmpty(code)) {
			ToastUtil.simpleToast(context, "请输入验证码");
		}
		else if (!cb_agreeprotocol.isChecked()) {
			ToastUtil.simpleToast(context, "您不同意注册协议？");
		} else {
			UserUtil.codeVerify(context, username, code);
		}
	}
}
