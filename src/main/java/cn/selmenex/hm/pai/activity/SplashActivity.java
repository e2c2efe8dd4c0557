/*
 * Shows no layout of its own and picks the first real screen only after SystemUitl.loadInitData
 * reports success. The callback does not read the InitInfo it receives.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.butil.LoginUtil;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.SystemUitl;
import cn.selmenex.hm.pai.entity.InitInfo;
import cn.selmenex.hm.pai.util.SharePreferenceUtil;

/**
 * The launcher: waits for the server's settings, then logs in again with the saved user name and
 * password, or opens the login screen when none is saved.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUitl.loadInitData(this, new OnSuccessListener<InitInfo>() {
            @Override
            public void onSuccess(InitInfo initInfo) {
                SharePreferenceUtil spUtil = HMApplication.getInstance().getSpUtil();
                // Both the user name and the password must be non-empty for an automatic login; if
                // either is missing, the user goes to the login screen.
                if (TextUtils.isEmpty(spUtil.getUserName()) || TextUtils.isEmpty(spUtil.getPassword())) {
                    startActivity(new Intent(context, LoginActivity.class));
                    // Finishing removes the splash from the back stack, so pressing back on the
                    // login screen doesn't return to it.
                    finish();
                } else {
                    LoginUtil.splashLogin(context, spUtil.getUserName(), spUtil.getPassword());
                }
            }
        });
    }
}
