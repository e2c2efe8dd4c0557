/*
 * Edits the nickname. The caller's text arrives in the "value" extra and is shown with the 无
 * placeholder replaced by an empty string. Saving returns a non-empty entry under "nickname" with
 * result code 5, then closes the screen.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_profile_nickname)
public class ProfileNickNameEditActivity extends BaseActivity {
    @ViewById
    HMActionBar action_bar;
    @ViewById(R.id.et_nickname)
    EditText et_nickname;
    @Extra("value")
    String value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void onAfterViews() {
        // Clearing the placeholder lets the user type a name without first deleting 无.
        if ("无".equals(value)){
            value = "";
        }
        et_nickname.setText(value);
        setActionBar();
    }


    // 自定义 ActionBar
    private void setActionBar() {
        action_bar.setTitle("编辑昵称");
        action_bar.setLeftImageResource(R.drawable.common_back_icon);
        action_bar.setRightText("保存");
        action_bar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = et_nickname.getText().toString();
                // An empty nickname is refused with a toast and the screen stays open, so the
                // caller never receives a blank name from here.
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtil.simpleToast(context, "请输入昵称");
                } else {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("nickname", nickname);
                    setResult(5, mIntent);
                    finish();
                }
            }
        });
    }
}
