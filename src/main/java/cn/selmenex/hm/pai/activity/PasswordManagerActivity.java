/*
 * Shows a menu with two rows that each open PasswordUpdateActivity, passing a "title" extra that
 * decides which password that screen changes. onCreate inflates the layout, then findViews sets up
 * the action bar, looks up both rows and registers this activity as their click listener. onClick
 * then routes by view id to one of two handlers that build and start the intent.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.widget.HMActionBar;

public class PasswordManagerActivity extends BaseActivity implements
        View.OnClickListener {
    private static String tag = PasswordManagerActivity.class.getSimpleName();
    private LinearLayout btn_update_login_password;
    private LinearLayout btn_update_cash_password;
    private Context context;//上下文

    private HMActionBar mActionBar;

    private void findViews() {
        setActionBar();
        btn_update_login_password = (LinearLayout) findViewById(R.id.btn_update_login_password);
        btn_update_cash_password = (LinearLayout) findViewById(R.id.btn_update_cash_password);
        // This runs after both lookups because setListeners dereferences both button fields.
        setListeners();
    }

    /**
     * 单击修改登录密码Handler
     */
    public void onUpdateLoginPasswordHandler() {
        // The title text must equal the exact literal that PasswordUpdateActivity compares
        // against. Only an exact match makes that screen hide its hint and send the LOGIN_PASSWORD
        // key type.
        Intent intent = new Intent(context, PasswordUpdateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", "修改登录密码");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 单击修改支付密码Handler
     */
    public void onUpdateCashPassword() {
        // Any title other than the login one makes PasswordUpdateActivity show its hint text and
        // send the PAY_PASSWORD key type, so this string only needs to differ from the login
        // title.
        Intent intent = new Intent(context, PasswordUpdateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", "修改支付密码");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update_login_password:
                onUpdateLoginPasswordHandler();
                break;
            case R.id.btn_update_cash_password:
                onUpdateCashPassword();
                break;
            default:
                break;
        }
    }

    /**
     * 设置监听
     */
    public void setListeners() {
        btn_update_login_password.setOnClickListener(this);
        btn_update_cash_password.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, because every findViewById lookup made there
        // returns null without it.
        setContentView(R.layout.activity_password_manage);
        context = this;
        findViews();
    }

    private void setActionBar() {
        mActionBar = (HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle("密码管理");
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
    }
}
