/*
 * Collects an Alipay account from a single text field and returns it to the calling activity when
 * the action bar's confirm text is tapped. An empty field shows a centred toast and keeps the
 * screen open. Otherwise the text goes back under the extra "alipay" with result code 2, and the
 * activity finishes.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

/**
 * 描述：修改支付宝账号
 */

public class EditAlipayAccountActivity extends BaseActivity  {
	private HMActionBar mActionBar;
	private static String tag = EditAlipayAccountActivity.class.getSimpleName();
	private Context context;
	private EditText et_alipay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_alipay_account);
		this.context = this;
		findViews();
	}
	private void findViews(){
		setActionBar();
		// The EditText is looked up after setActionBar, but the confirm listener reads it only
		// when tapped, so it is set by then.
		et_alipay = (EditText) findViewById(R.id.et_field);
	}
	//支付宝账号-actionBar
	private void setActionBar(){
		mActionBar = (HMActionBar)findViewById(R.id.action_bar);
		mActionBar.setTitle("支付宝账号");
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
		mActionBar.setRightText("确定");
		/**
		 * 确定监听器
		 */
		mActionBar.setRightTextOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String alipay = et_alipay.getText().toString();
				if(TextUtils.isEmpty(alipay)) {
					ToastUtil.simpleToastCenter(context, "请填写支付宝账号");
				}else{
					Intent mIntent = new Intent();
					mIntent.putExtra("alipay", et_alipay.getText().toString());
					// Result code 2 rather than RESULT_OK, so the caller must check for 2 to read
					// the account.
					EditAlipayAccountActivity.this.setResult(2, mIntent);
					EditAlipayAccountActivity.this.finish();
				}
			}
		});
	}

}
