/*
 * Order management screen with four filter tabs; choosing a tab highlights it and replaces the
 * list with a new AppointmentOrderPListFragment built for that filter. The filter starts from the
 * intent extra "data" and defaults to ALL. It is stored on every tab choice and reapplied in
 * onResume, so the list reloads on each return and keeps the last chosen tab.
 */
package cn.selmenex.hm.pai.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.fragment.AppointmentOrderPListFragment;
import cn.selmenex.hm.pai.rp.OrderRequestParams;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 预约管理
 * 订单管理界面
 */
@EActivity(R.layout.activity_appointment_order)
public class AppointmentOrderActivity extends BaseActivity {
    private static String tag = AppointmentOrderActivity.class.getSimpleName();
    @ViewById
    HMActionBar action_bar;
    @ViewById
    Button btn_all, btn_pre_comment, btn_pre_payment, btn_pre_customer;
    /**
     * The ALL default stays in place when the intent supplies no "data" extra.
     */
    @Extra("data")
    String keytype = OrderRequestParams.KeyType.ALL;

    /**
     * Activity callback
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the current filter, which builds a new list fragment on each resume.
        onClickHandler(keytype);
    }


    /**
     * Business logic
     */

    private void repalceFragment(String keytype) {

        // Needs a logged-in user for the token and client id; without one it shows the network
        // toast and leaves the list as it is.
        if (HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
            return;
        }

        if (TextUtils.isEmpty(keytype)) {
            Log.d(tag, "非法的数据格式");
            return;
        }

        // Requests the first page ("0") for the chosen filter; the fragment receives these
        // parameters as the serializable argument "requestParams".
        OrderRequestParams orderRequestParams = new OrderRequestParams();
        orderRequestParams.token = HMApplication.getCurrentUser().getToken();
        orderRequestParams.keytype = keytype;
        orderRequestParams.page = "0";
        orderRequestParams.client_id = "" + HMApplication.getCurrentUser().getId();

        Bundle args = new Bundle();
        args.putSerializable("requestParams", orderRequestParams);

        Fragment newFragment = new AppointmentOrderPListFragment();

        FragmentUtil.replaceFragment(this, newFragment, args, R.id.list_content);
    }


    /**
     * Event handler
     */

    public void onClickHandler(String btn) {

        // Stored first, so the next onResume reopens this tab even if the fragment replacement
        // below is skipped.
        keytype = btn;

        // 重置文本颜色
        btn_all.setTextColor(getResources().getColor(R.color.text_color_e));
        btn_pre_payment.setTextColor(getResources().getColor(R.color.text_color_e));
        btn_pre_customer.setTextColor(getResources().getColor(R.color.text_color_e));
        btn_pre_comment.setTextColor(getResources().getColor(R.color.text_color_e));

        // Only the matching tab is highlighted; an unknown filter leaves all four in the default
        // color but still tries to load the list.
        if (btn.equals(OrderRequestParams.KeyType.PRE_COMMENT)) {
            btn_pre_comment.setTextColor(getResources().getColor(R.color.text_color_a));
        } else if (btn.equals(OrderRequestParams.KeyType.ALL)) {
            btn_all.setTextColor(getResources().getColor(R.color.text_color_a));
        } else if (btn.equals(OrderRequestParams.KeyType.PRE_PAY)) {
            btn_pre_payment.setTextColor(getResources().getColor(R.color.text_color_a));
        } else if (btn.equals(OrderRequestParams.KeyType.PRE_CONSUME)) {
            btn_pre_customer.setTextColor(getResources().getColor(R.color.text_color_a));
        }

        repalceFragment(btn);
    }

    @Click({R.id.btn_all, R.id.btn_pre_customer, R.id.btn_pre_payment, R.id.btn_pre_comment})
    public void tabClickHandler(View v) {
        // Maps each tab button id to its filter constant.
        switch (v.getId()) {
            case R.id.btn_all:
                onClickHandler(OrderRequestParams.KeyType.ALL);
                break;
            case R.id.btn_pre_customer:
                onClickHandler(OrderRequestParams.KeyType.PRE_CONSUME);
                break;
            case R.id.btn_pre_payment:
                onClickHandler(OrderRequestParams.KeyType.PRE_PAY);
                break;
            case R.id.btn_pre_comment:
                onClickHandler(OrderRequestParams.KeyType.PRE_COMMENT);
                break;
        }
    }


    /**
     * Private method
     */

    @AfterViews
    void onAfterViews() {
        setActionBar();
    }

    /**
     * 设置标题栏
     */
    private void setActionBar() {
        action_bar.setTitle("预约管理");
        action_bar.setLeftImageResource(R.drawable.common_back_icon);
    }


}
