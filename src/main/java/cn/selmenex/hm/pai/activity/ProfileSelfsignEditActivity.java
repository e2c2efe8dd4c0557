/*
 * Edits the self-introduction, prefilled from the "value" extra with 无 shown as empty. Every save
 * returns a result under "selfsign" with code 8 and closes the screen.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.widget.HMActionBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_profile_selfsign)
public class ProfileSelfsignEditActivity extends BaseActivity {
    @ViewById
    HMActionBar action_bar;

    @ViewById
    EditText et_seftsign;

    @Extra("value")
    String value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void onAfterViews() {
        // The placeholder is hidden only while editing; it comes back on save if the field is left
        // empty.
        if ("无".equals(value)) {
            value = "";
        }
        et_seftsign.setText(value);
        setActionBar();
    }

    // 自定义 ActionBar
    private void setActionBar() {
        action_bar.setTitle("编辑个人简介");
        action_bar.setLeftImageResource(R.drawable.common_back_icon);
        action_bar.setRightText("保存");
        action_bar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String seftsign = et_seftsign.getText().toString();
                // Unlike the nickname and contact editors, empty input is accepted and stored back
                // as the 无 placeholder, the same value the profile screen treats as unset.
                if (TextUtils.isEmpty(seftsign)) {
                    seftsign = "无";
                }
                Intent mIntent = new Intent();
                mIntent.putExtra("selfsign", seftsign);
                setResult(8, mIntent);
                finish();
            }
        });
    }
}
