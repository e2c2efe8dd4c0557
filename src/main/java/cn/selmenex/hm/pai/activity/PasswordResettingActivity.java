/*
 * Lets a user who has passed the code check choose a new password and post it to the reset
 * endpoint. onCreate calls findViews, which binds the action bar, the submit button and two text
 * fields, then registers the click listener. onSubmitClickHandler compares the two entries, checks
 * the length and sends the request. The request carries the temporary token that
 * PasswordRetrieveActivity.next stores in Constants.TEMP_TOKEN before opening this screen, so that
 * step has to run first.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.CommonDialog;
import cn.selmenex.hm.pai.widget.HMActionBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 重设密码页面
 */
public class PasswordResettingActivity extends BaseActivity implements View.OnClickListener {
    private static String tag = PasswordResettingActivity.class.getSimpleName();
    private Context context; // 上下文

    private Button btn_submit; //重设密码按钮

    /**
     * Bound to R.id.et_new_password in findViews; its text becomes password2, the value compared
     * against the first entry.
     */
    private EditText et_newpassword;//第一次输入密码文本框
    /**
     * Bound to R.id.et_password in findViews; its text becomes password1, the value that is
     * length-checked and sent.
     */
    private EditText et_oldpassword;//第二次输入密码文本框

    private HMActionBar mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_resetting); //加载布局
        context = this;

        findViews();//加载控件
    }

    /***
     * 设置监听
     */
    public void setListeners() {
        btn_submit.setOnClickListener(this);
    }


    /**
     * 单击确定重设
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                onSubmitClickHandler();
                break;
            default:
                break;
        }
    }

    /**
     * 重设密码
     */
    public void onSubmitClickHandler() {
        // Neither entry is trimmed, and equals is case-sensitive, so "abc123" and "abc123 " count
        // as different and show the mismatch dialog.
        String password1 = et_oldpassword.getText().toString();
        String password2 = et_newpassword.getText().toString();
        if (!password1.equals(password2)) {
            CommonDialog.Builder customBuilder = new CommonDialog.Builder(this);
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
        } else {
            //密码验证
            if (password1.length() >= 6 && password1.length() <= 16) {
                //发送重设密码请求信息
                String url = HMApplication.getRemoteInterfaceUrl(Constants.PASSWORD_RESET_URL_SUFFIX);
                // Reached only when both entries are equal and 6 to 16 characters long, bounds
                // inclusive: a 5-character password falls to the dialog below and a 16-character
                // one is sent. Only password1 is measured because both are equal here.
                Map<String, String> params = new HashMap<>();
                // The temporary token is read from the static field at click time, so it is
                // whatever value next() in PasswordRetrieveActivity stored last.
                params.put("temp_token", Constants.TEMP_TOKEN);
                params.put("keytype", "1");
                params.put("new_password", password1);

                HttpUtil.loadJsonObject(
                        url,
                        params,
                        "重设密码",
                        new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                            // Only the success path is overridden: it shows a toast and leaves
                            // this screen open. Any other outcome is left to
                            // SimpleOnVolleyLoadDataListener.
                            @Override
                            public void onSuccess(JSONObject response) {
                                //设置密码成功
                                ToastUtil.simpleToastCenter(context, "设置成功");
                            }
                        });
            } else {
                //显示密码格式不正确
                CommonDialog.Builder customBuilder = new CommonDialog.Builder(context);
                // Same dialog layout as the mismatch case, shown when the equal entries are
                // shorter than 6 or longer than 16 characters.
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

    private void setActionBar() {
        mActionBar = (HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle("重设密码");
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
    }
}
