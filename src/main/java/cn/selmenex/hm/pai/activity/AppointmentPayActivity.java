/*
 * Lets the user choose how to pay for an order passed in as the "data" extra, then starts that
 * payment. Four check boxes act as a single-choice group. The pay button sends the checked choice
 * to the balance, UnionPay, Alipay or WeChat helper. Each resume reloads the account balance into
 * tv_feecount, and results returned to this activity go to the UnionPay result handler.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.AccountUtil;
import cn.selmenex.hm.pai.butil.PayUtil;
import cn.selmenex.hm.pai.entity.Order;
import cn.selmenex.hm.pai.pay.unionpay.UnionPayUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_appointment_pay)
public class AppointmentPayActivity extends BaseActivity {

	private static String tag = AppointmentPayActivity.class.getSimpleName();
	@Extra("data")
	Order order;
	@ViewById
	HMActionBar action_bar;
	@ViewById
	LinearLayout con_paytype;
	@ViewById
	ImageView btn_pay_pop;
	@ViewById
	TextView tv_feecount;
	@ViewById
	CheckBox rb_yue_pay, rb_unionpay, rb_aplpay, rb_weixin;
	@ViewById
	Button btn_pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void onAfterViews() {
		setActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because this runs on each resume, the balance is loaded again after returning from
		// another screen such as a payment page.
		getAccount();
	}

	public void getAccount() {
		AccountUtil.loadAccountInfo(context, tv_feecount);
	}

	@Click(R.id.btn_pay_pop)
	public void OnPayTypePopAndPush() {
		// Toggles the payment-method panel and swaps the arrow icon in the same step, so the icon
		// tracks whether the panel is shown.
		if (con_paytype.getVisibility() == View.VISIBLE) {
			btn_pay_pop.setImageResource(R.drawable.icon_less_pay);
			con_paytype.setVisibility(View.GONE);
		} else {
			btn_pay_pop.setImageResource(R.drawable.icon_more_pay);
			con_paytype.setVisibility(View.VISIBLE);
		}
	}

	@Click({ R.id.rb_unionpay, R.id.rb_yue_pay, R.id.rb_weixin, R.id.rb_aplpay })
	public void payRadioClickHandler(View view) {
		onRadioClickHandler(view.getId());
	}

	public void onRadioClickHandler(int resId) {
		// Clearing all four boxes before setting one makes them behave like a radio group; a click
		// on the box that is already checked leaves it checked.
		rb_yue_pay.setChecked(false);
		rb_unionpay.setChecked(false);
		rb_aplpay.setChecked(false);
		rb_weixin.setChecked(false);
		switch (resId) {
		case R.id.rb_unionpay:
			rb_unionpay.setChecked(true);
			break;
		case R.id.rb_weixin:
			rb_weixin.setChecked(true);
			break;
		case R.id.rb_yue_pay:
			rb_yue_pay.setChecked(true);
			break;
		case R.id.rb_aplpay:
			rb_aplpay.setChecked(true);
			break;
		}
	}

	@Click(R.id.btn_pay)
	public void onPayClickHandler() {
		// The checks run in a fixed order, but after onRadioClickHandler at most one box is
		// checked. Balance pay is keyed by order id and is also given tv_feecount, while the other
		// three use bill_sn; the fee is always sent as text.
		if (rb_yue_pay.isChecked()) {
			AccountUtil.onBlancePayHandler(context, "" + order.id, "" + order.goodsfee, tv_feecount);
		} else if (rb_unionpay.isChecked()) {
			PayUtil.onUnionPay(context, order.bill_sn, "" + order.goodsfee);
		} else if (rb_aplpay.isChecked()) {
			PayUtil.onAlipayPay(context, order.bill_sn, "" + order.goodsfee);
		} else if (rb_weixin.isChecked()) {
			PayUtil.onWxPay(context, order.bill_sn, "" + order.goodsfee);
		} else {
			ToastUtil.simpleToastCenter(context, "请选择支付方式");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// This is called for every result, whatever requestCode or resultCode is, so any activity
		// started for a result from here also reaches the UnionPay handler.
		UnionPayUtil.handlerRetMessage(context, data);
	}

	private void setActionBar() {
		action_bar.setTitle("选择支付方式");
		action_bar.setLeftImageResource(R.drawable.common_back_icon);
	}
}
