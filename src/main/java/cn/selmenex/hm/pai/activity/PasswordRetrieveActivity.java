/*
 * Runs the first step of password recovery: it checks the phone number, requests an SMS code with
 * a resend countdown, and verifies the code to obtain a temporary token. Tapping the captcha
 * button chains LoginUtil.clientVerify, then LoginUtil.getCode, then a one-second TimerTask. That
 * task posts messages to doActionHandler, which updates the button and countdown views on the main
 * thread. The action bar's right text calls next. next verifies the code and stores the returned
 * token in Constants.TEMP_TOKEN before opening PasswordResettingActivity.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.LoginUtil;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 找回密码页面
 */
public class PasswordRetrieveActivity extends BaseActivity implements View.OnClickListener {
    private static String tag = PasswordRetrieveActivity.class.getSimpleName();
    private Context context; // 上下文
    /**
     * Created once in onCreate and shared by every countdown task that a successful code request
     * schedules.
     */
    private Timer mTimer;//定时器

    private EditText telephone;//手机号码文本框

    private Button btn_captcha;//获取验证码按钮
    private TextView tv_time;//倒数秒数文本框
    private TextView tv_second;//秒文本框

    private EditText code;//验证码文本框
    private TextView et_message;//发送成功文本框

    private HMActionBar mActionBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_retrieve);
        context = this;

        //初始化定时器
        mTimer = new Timer();
        findViews();
    }



    /**
     * 加载控件
     */
    private void findViews() {
        setActionBar();

        telephone = (EditText) findViewById(R.id.et_phone);
        code = (EditText) findViewById(R.id.et_code);
        btn_captcha = (Button) findViewById(R.id.btn_captcha);

        et_message = (TextView) findViewById(R.id.et_message);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_second = (TextView) findViewById(R.id.tv_second);

        setListeners();

    }

    /**
     * 单击获取验证码控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_captcha:
                onCaptchaClickHandler(); //重新发送手机验证码
                break;
            default:
                break;
        }
    }

    /**
     * 设置监听
     */
    public void setListeners() {
        btn_captcha.setOnClickListener(this);
    }

    /**
     * 重新发送手机验证码
     */
    public void onCaptchaClickHandler() {
        String username = telephone.getText().toString().trim();
        // Only emptiness after trimming is checked; no format or length check on the number is
        // made before the verify call.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.simpleToastCenter(context, "请输入用户名");
        } else {
            LoginUtil.clientVerify(context, username, new OnSuccessListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    //用户验证成功之后发送验证码
                    String username = telephone.getText().toString().trim();
                    // The number is read from the field again instead of being reused, so the code
                    // goes to whatever the field holds when the verify call returns.
                    LoginUtil.getCode(context, username, new OnSuccessListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            String tel = telephone.getText().toString().trim();
                            // All but the first three and last four characters are masked, so
                            // "12345678901" is shown as "123***8901"; under seven it is shown whole.
                            et_message.setText("验证码已发送到:" + tel.replaceAll("^(.{3}).*(.{4})$", "$1***$2"));
                            //定时器:倒数60秒发送按钮变灰
                            mTimer.schedule(new TimerTask() {
                                // Each task keeps its own counter. The first run pre-decrements it
                                // to 59, so the runs show 59 down to 1, and the sixtieth run, with
                                // i at 0, switches what to 0 to restore the button.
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
                                    // run executes on the timer's background thread, so the views
                                    // are changed through the Handler instead of directly here.
                                    doActionHandler.sendMessage(message);
                                    // cancel stops only this task, after its what-0 message is
                                    // posted; the shared Timer stays alive for later sends.
                                    if (i < 1) {
                                        cancel();
                                    }
                                }
                            }, 0, 1000);

                        }
                    });
                }
            }, null);
        }
    }


    /**
     * 消息处理类
     */
    public Handler doActionHandler = new Handler() {
        // The no-argument Handler attaches to the looper of the thread that builds the activity,
        // the main thread, which is why handleMessage may touch views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Read for both cases but used only by case 1; the final what-0 message carries 0.
            int now_left = msg.getData().getInt("now_left");
            switch (what) {
                case 0:
                    btn_captcha.setText("重新发送验证码"); //文本框：重新发送验证码
                    tv_time.setVisibility(View.GONE);//倒数秒数隐藏
                    tv_second.setVisibility(View.GONE);//"秒"隐藏
                    btn_captcha.setEnabled(true); //按钮可用
                    break;
                case 1:
                    btn_captcha.setText("重新发送"); //文本框：重新发送
                    tv_time.setVisibility(View.VISIBLE); // 倒数秒数显示
                    tv_time.setText(now_left + ""); // 倒数秒数（60-0）
                    tv_second.setVisibility(View.VISIBLE); //"秒"显示
                    // The button stays disabled for the whole countdown, so it cannot start
                    // another send until the what-0 message re-enables it.
                    btn_captcha.setEnabled(false); //按钮不可用
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 验证码填写完毕点击下一步
     */
    public void next() {
        String username = telephone.getText().toString().trim();
        String strcode = code.getText().toString().trim();

        // Checks run username first, so with both fields empty only the username toast appears and
        // no request is made.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.simpleToastCenter(context, "请输入用户名");
        } else if (TextUtils.isEmpty(strcode)) {
            ToastUtil.simpleToastCenter(context, "请输入验证码");
        } else {
            LoginUtil.verifyCode(context, username, strcode, new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String temp_token) {
                    // Stored in a static field that PasswordResettingActivity and
                    // PasswordSettingActivity read when building their requests. This activity is
                    // not finished, so pressing back returns here.
                    Constants.TEMP_TOKEN = temp_token;

                    Intent intent = new Intent(context, PasswordResettingActivity.class);
                    startActivity(intent);
                }

            });
        }
    }

    private void setActionBar() {
        mActionBar = (HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle("找回密码");
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
        mActionBar.setRightText("下一步");
        // The action bar's right text is the only caller of next in this class.
        mActionBar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }
}
