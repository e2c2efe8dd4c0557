/*
 * Changes either the login or the pay password, chosen by the "title" extra that
 * PasswordManagerActivity sets. onCreate reads the title before findViews, because both
 * setActionBar and the hint visibility depend on it. onSubmitClickHandler validates the three
 * fields and hands a ChangePasswordRequestParams, carrying the current user's token, to
 * UserUtil.passwordSave.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.UserUtil;
import cn.selmenex.hm.pai.rp.ChangePasswordRequestParams;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.CommonDialog;
import cn.selmenex.hm.pai.widget.HMActionBar;

/**
 * 密码更新页面
 */
public class PasswordUpdateActivity extends BaseActivity implements View.OnClickListener {
    private Context context; //上下文
    private static String tag = PasswordUpdateActivity.class.getSimpleName();

    private Button btn_submit;//提交按钮

    private EditText original_password;//原始密码
    private EditText new_password;//新密码
    private EditText new_password2;//第二次输入的密码
    private TextView tv_text_message;//提示文本框
    private HMActionBar mActionBar;

    private String title;//"修改登录密码"或者"修改支付密码"

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_change_password);
        //从上一个Activity中获取title
        title = getIntent().getExtras().getString("title");
        findViews();
    }

    /**
     * 加载控件
     */
    private void findViews() {
        setActionBar();
        original_password = (EditText) findViewById(R.id.original_password);
        new_password = (EditText) findViewById(R.id.new_password);
        new_password2 = (EditText) findViewById(R.id.new_password2);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_text_message = (TextView) findViewById(R.id.tv_text_message);

        // Only an exact match on the login title hides the hint; any other title shows it.
        if (title.equals("修改登录密码")) {
            tv_text_message.setVisibility(View.GONE);
        } else {
            tv_text_message.setVisibility(View.VISIBLE);
        }
        setListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                onSubmitClickHandler(); //单击提交按钮
                break;
            default:
                break;
        }
    }

    /**
     * 单击提交
     */
    public void onSubmitClickHandler() {
        String oldPassword = original_password.getText().toString();
        String newPassword = new_password.getText().toString();
        String newPassword2 = new_password2.getText().toString();
        // Only the two new-password fields are required. The original password may be empty, and
        // the pay branch below then replaces it with "无".
        if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(newPassword2)) {
            ToastUtil.simpleToastCenter(context, "信息不能为空");
        } else if (!newPassword.equals(newPassword2)) {
            ToastUtil.simpleToastCenter(context, "两次输入的密码不一致");
        } else if (newPassword.length() >= 6 && newPassword.length() <= 16){
            //修改密码的Request
            ChangePasswordRequestParams changePasswordRequestParams = new ChangePasswordRequestParams();
            // Reached for matching new passwords of 6 to 16 characters: 8 passes and 20 shows the
            // dialog. getToken is called directly on the current user from HMApplication.
            changePasswordRequestParams.token = HMApplication.getCurrentUser().getToken();
            // The login title gives LOGIN_PASSWORD; every other title gives PAY_PASSWORD, the same
            // split that drives the hint visibility.
            if (title.equals("修改登录密码")) {
                changePasswordRequestParams.keytype = ChangePasswordRequestParams.KeyType.LOGIN_PASSWORD;
            } else {
                changePasswordRequestParams.keytype = ChangePasswordRequestParams.KeyType.PAY_PASSWORD;
            }
            changePasswordRequestParams.new_password = newPassword;
            changePasswordRequestParams.old_password = oldPassword;
            // For the pay password an empty original is sent as "无". For the login password an
            // empty original is sent unchanged.
            if (title.equals("修改支付密码") && TextUtils.isEmpty(oldPassword)) {
                changePasswordRequestParams.old_password = "无";
            }
            // The outcome of the request is not handled in this class; passwordSave receives only
            // the context and the params.
            UserUtil.passwordSave(context, changePasswordRequestParams);//调用passwordSave()
        } else {
            //密码格式不正确
            CommonDialog.Builder customBuilder = new CommonDialog.Builder(
                    context);
            // Shown when the matching new passwords are shorter than 6 or longer than 16
            // characters.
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
     * 设置按钮监听
     */
    public void setListeners() {
        btn_submit.setOnClickListener(this);
    }

    private void setActionBar() {
        mActionBar = (HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle(title);
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
    }
}
