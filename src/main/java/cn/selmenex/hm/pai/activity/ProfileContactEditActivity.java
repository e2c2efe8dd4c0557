/*
 * Edits the profile contact value. The caller's current text arrives in the "value" extra, and the
 * 无 placeholder is shown as an empty box. Saving a non-empty entry returns it under "contact" with
 * result code 6 and closes the screen. An empty entry only shows a toast and keeps the screen
 * open.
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

@EActivity(R.layout.activity_profile_contact)
public class ProfileContactEditActivity extends BaseActivity {
    @ViewById
    HMActionBar action_bar;

    /**
     * This field is bound to the view whose id is et_nickname in the contact layout.
     */
    @ViewById(R.id.et_nickname)
    EditText et_contact;

    @Extra("value")
    String value;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void onAfterViews() {
        // Clearing the placeholder lets the user type a contact without first deleting 无.
        if ("无".equals(value)) {
            value = "";
        }
        et_contact.setText(value);
        setActionBar();
    }

    // 自定义 ActionBar
    private void setActionBar() {
        action_bar.setTitle("编辑联系方式");
        action_bar.setLeftImageResource(R.drawable.common_back_icon);
        action_bar.setRightText("保存");
        action_bar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contact = et_contact.getText().toString();
                if (TextUtils.isEmpty(contact)) {
                    ToastUtil.simpleToast(context, "请输入联系方式");
                } else {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("contact", contact);
                    // The result code matches the request code ProfileActivity used, though
                    // ProfileActivity dispatches on the request code alone.
                    setResult(6, mIntent);
                    finish();
                }
            }
        });
    }
}
