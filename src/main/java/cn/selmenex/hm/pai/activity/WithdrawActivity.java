/*
 * Withdrawal form for one account type chosen by the "flag" extra: "zfb" for alipay and "yhk" for
 * bank card. AndroidAnnotations injects the extra and views, and onAfterViews fills the title and
 * account rows. onResume reloads the available balance and refreshes those rows. The edit button
 * opens an editor for the stored account, and its result is saved through AccountUtil. Submit
 * checks the amount and password before asking AccountUtil to withdraw. With any other flag the
 * title and rows stay empty and editing does nothing, and a missing flag makes the equals calls
 * throw.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.AccountUtil;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.entity.Account;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_withdrawals)
public class WithdrawActivity extends BaseActivity {

	private static String tag = WithdrawActivity.class.getSimpleName();
	private Context context;

	/**
	 * Only "zfb" and "yhk" are handled anywhere in this class.
	 */
	@Extra("flag")
	String flag;

	@ViewById
	HMActionBar action_bar;

	@ViewById
	TextView tv_bankname, tv_bankuser, tv_bankcard, tv_feeaccount;

	@ViewById
	LinearLayout btn_edit;

	@ViewById
	EditText et_cash_fee, et_cash_password;

	@ViewById
	Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	/**
	 * Runs on every return to the screen, so the balance and account rows pick up changes made
	 * elsewhere.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getAccountInfo();
		setEntity();
	}

	/**
	 * Reads the stored account from the in-memory current user, not the server; alipay hides the
	 * account-holder row and bank card shows it again.
	 */
	private void setEntity() {
		if (flag.equals("zfb")) {
			tv_bankname.setText("支付宝账户");
			tv_bankcard.setText(HMApplication.getCurrentUser().getAlipay());
			tv_bankuser.setVisibility(View.GONE);
		} else if (flag.equals("yhk")) {
			tv_bankuser.setVisibility(View.VISIBLE);
			tv_bankname.setText(HMApplication.getCurrentUser().getBankname());
			tv_bankuser.setText(HMApplication.getCurrentUser().getBankuser());
			tv_bankcard.setText(HMApplication.getCurrentUser().getBankcard());
		}
	}

	@AfterViews
	void onAfterViews() {
		setActionBar();
		setEntity();
	}

	/**
	 * The three rows are updated from the returned extras only after saveBankcardInfo succeeds, so
	 * a failed save leaves the old values shown.
	 */
	private void onSaveBankInfo(Intent data) {
		final String banktype = data.getStringExtra("banktype");
		final String bankuser = data.getStringExtra("bankuser");
		final String bankcard = data.getStringExtra("bankcard");
		final String bankname = data.getStringExtra("bankname");
		Log.d("tag",
				String.format("banktype:%s,bankname:%s", banktype, bankname));
		AccountUtil.saveBankcardInfo(context, bankuser, banktype, bankcard, bankname, new OnSuccessListener<String>() {

			@Override
			public void onSuccess(String object) {
				tv_bankname.setText(banktype);
				tv_bankuser.setText(bankuser);
				tv_bankcard.setText(bankcard);
			}
		});

	}

	private void onSaveAlipayInfo(Intent data) {
		String alipay = data.getStringExtra("alipay");
		// The success callback's parameter hides the local alipay, so the row shows the string the
		// server call returns.
		AccountUtil.saveAlipayInfo(context, alipay, new OnSuccessListener<String>() {
			@Override
			public void onSuccess(String alipay) {
				tv_bankcard.setText(alipay);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode: the editor must return 1 for bank data and 2
		// for alipay data, and any other result, including a cancel (0), is ignored.
		switch (resultCode) {
		case 1:
			onSaveBankInfo(data);
			break;
		case 2:
			onSaveAlipayInfo(data);
			break;
		}
	}

	@Click(R.id.btn_edit)
	public void editBtnClickHandler() {
		// Alipay editing uses request code 1 and bank editing uses 2; neither code is checked when
		// the result comes back.
		if (flag.equals("zfb")) {
			Intent intent = new Intent(context, EditAlipayAccountActivity.class);
			this.startActivityForResult(intent, 1);
		} else if (flag.equals("yhk")) {
			Intent intent = new Intent(context, EditBankCardActivity.class);
			this.startActivityForResult(intent, 2);
		}
	}

	@Click(R.id.btn_submit)
	public void submitBtnClickHandler() {
		String cash_fee = et_cash_fee.getText().toString();
		String cash_password = et_cash_password.getText().toString();
		// Checks run in order, and the first failure shows a toast and returns. The empty check
		// comes first so parseDouble never sees an empty string. Non-numeric text still throws
		// NumberFormatException. The amount must be a whole multiple of 100.
		if (TextUtils.isEmpty(cash_fee)) {
			ToastUtil.simpleToastCenter(context, "请输入要提现的金额");
			return;
		} else if (Double.parseDouble(cash_fee) % 100 != 0) {
			ToastUtil.simpleToastCenter(context, "提现金额为100的整数倍");
			return;
		} else if (TextUtils.isEmpty(cash_password)) {
			ToastUtil.simpleToastCenter(context, "请输入提现密码");
			return;
		}
		// The amount is sent as the text the user typed, not the parsed number.
		AccountUtil.askForWithdraw(context, flag, cash_fee, cash_password);
	}

	/**
	 * 获得账户资金相关信息
	 */
	public void getAccountInfo() {
		// Only the balance row is filled from the server; a failed load leaves it as it was.
		AccountUtil.loadAccountInfo(context, new OnSuccessListener<Account>() {
			@Override
			public void onSuccess(Account account) {
				tv_feeaccount.setText(account.feeaccount + "");
			}
		});

	}

	/**
	 * The title follows the flag, while the back icon is set for every flag.
	 */
	private void setActionBar() {
		if (flag.equals("zfb")) {
			action_bar.setTitle("支付宝提现");
		} else if (flag.equals("yhk")) {
			action_bar.setTitle("银行卡提现");
		}
		action_bar.setLeftImageResource(R.drawable.common_back_icon);

	}
}
