/*
 * Completes registration. The user enters a password twice; once the checks pass, the account is
 * created with placeholder profile values, logged in at once, and sent to ProfileActivity.
 * onCreate binds the views and reads "username" and "code" from the intent extras.
 * onSubmitClickListener posts the add-user request, and its success callback nests a
 * LoginUtil.login2 call. That call's own success caches the user JSON, stores the credentials in
 * Constants and finishes this screen. The add-user request also sends Constants.TEMP_TOKEN, so an
 * earlier step must have set it.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.LoginUtil;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.JsonUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.CommonDialog;
import cn.selmenex.hm.pai.widget.HMActionBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码页面
 */
public class PasswordSettingActivity extends BaseActivity implements View.OnClickListener {
    private static String tag = PasswordSettingActivity.class.getSimpleName();
    private Context context; //上下文

    private String username;//用户名
    private String code;//验证码

    private Button btn_submit; //设置密码按钮

    /**
     * Bound to R.id.et_new_password; only compared with the first entry.
     */
    private EditText et_newpassword;//第一次输入密码文本框
    /**
     * Bound to R.id.et_password; its text is the password that is length-checked, registered and
     * then used to log in.
     */
    private EditText et_oldpassword;//第二次输入密码文本框

    private HMActionBar mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_setting);
        context = this;
        findViews();//初始化控件

        //取出用户名和验证码
        Intent intent = getIntent();
        // The starting intent must carry extras, or the getString calls below dereference null. A
        // missing key just leaves the matching field null.
        Bundle data = intent.getExtras();
        username = data.getString("username");
        code = data.getString("code");
    }

    /**
     * 加载控件
     */
    private void findViews() {
        setActionBar();
        btn_submit = (Button) findViewById(R.id.btn_submit);
        et_oldpassword = (EditText) findViewById(R.id.et_password);
        et_newpassword = (EditText) findViewById(R.id.et_new_password);

        setListeners();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                onSubmitClickListener();
                break;
            default:
                break;
        }
    }


    /**
     * 提交密码
     */
    public void onSubmitClickListener() {
        String password1 = et_oldpassword.getText().toString();
        String password2 = et_newpassword.getText().toString();
        // Comparison is exact and untrimmed, so entries differing only by a trailing space count
        // as a mismatch.
        if (!password1.equals(password2)) {
            CommonDialog.Builder customBuilder = new CommonDialog.Builder(
                    context);
            customBuilder
                    .setMessage("两次输入密码不一致")
                    .setPositiveButton("确定",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
            customBuilder.create().show();// 弹出提示框
        } else if (password1.length() >= 6 && password1.length() <= 16) {
            //密码格式正确
            String url = HMApplication.getRemoteInterfaceUrl(Constants.CLIENT_ADD_URL_SUFFIX);
            // Reached only for equal entries of 6 to 16 characters, bounds inclusive: 6 characters
            // passes and 17 falls to the last branch.
            Map<String, String> params = new HashMap<>();
            params.put("temp_token", Constants.TEMP_TOKEN);
            params.put("username", username);
            params.put("password", password1);
            //昵称，性别，所在地，个人签名，电话
            params.put("nickname", "无");
            params.put("sex", "男");
            params.put("district_name", "无");
            params.put("selfsign", "无");
            params.put("tel", "无");

            HttpUtil.loadJsonObject(
                    url,
                    params,
                    "增加用户",
                    new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // 注册成功，直接登录并跳转到个人资料页面
                            try {
                                // The reply must hold an "infor" array whose first element is an
                                // object. A missing key or an empty array makes org.json throw
                                // JSONException, which is caught below, so neither the toast nor
                                // the login happens.
                                JSONObject jsonObject = (JSONObject) response.getJSONArray("infor").get(0);
                                JsonUtil jsonUtil = new JsonUtil(jsonObject);
                                jsonUtil.getString("token");

                                ToastUtil.simpleToastCenter(context, "注册成功");

                                //直接登录
                                LoginUtil.login2(context, new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        // The parent onSuccess runs first, so its handling happens
                                        // before the user is cached and the screen changes.
                                        super.onSuccess(response);
                                        try {
                                            //用户信息
                                            JSONObject jsonObject = (JSONObject)response.getJSONArray("infor").get(0);

                                            //将用户信息保存到缓存
                                            HMApplication.getInstance().getSpUtil().setUser(jsonObject.toString());

                                            // Kept in static fields so the credentials outlive
                                            // this activity, which finishes below. password1 can
                                            // be captured here because it is effectively final in
                                            // the enclosing method.
                                            Constants.temp_username = username;
                                            Constants.temp_password = password1;

                                            Intent intent = new Intent(context, ProfileActivity.class);
                                            Bundle bundle = new Bundle();
                                            // ProfileActivity receives a freshly built User with
                                            // an empty avatar and "无" fields, not the JSON just
                                            // cached.
                                            User user = new User();
                                            user.setAvatar("");
                                            user.setNickname("无");
                                            user.setSex("无");
                                            user.setTel("无");
                                            user.setDistrict_name("无");
                                            user.setSelfsign("无");
                                            bundle.putSerializable("data", user);
                                            intent.putExtras(bundle);

                                            startActivity(intent);

                                            // finish removes this screen, so back from the profile
                                            // page does not return to password entry.
                                            finish();
                                        } catch (JSONException e) {
                                            // A parse failure here is only printed: the user stays
                                            // on this screen even though the account was already
                                            // created.
                                            e.printStackTrace();
                                        }
                                    }
                                }, username, password1);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            //密码格式不正确
            CommonDialog.Builder customBuilder = new CommonDialog.Builder(context);
            // Shown when the equal entries are shorter than 6 or longer than 16 characters.
            customBuilder
                    .setMessage("密码输入不正确，请输入6-16位密码")
                    .setPositiveButton("确定",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });

            customBuilder.create().show();
        }
    }

    /**
     * 设置监听
     */
    public void setListeners() {
        btn_submit.setOnClickListener(this);
    }


    private void setActionBar() {
        mActionBar = (HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle("设置密码");
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
    }
}
