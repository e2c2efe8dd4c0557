/*
 * Edits a single bank account field chosen by the "flag" extra: bankuser for the holder name,
 * bankcard for the card number, and bankaddress for the opening branch. The flag sets the title
 * and hint. The confirm button returns the text to the caller with result code 2 and the same
 * flag, then finishes.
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

public class BankFieldEditActivity extends BaseActivity {

	@SuppressWarnings("unused")
	private static String tag = BankFieldEditActivity.class.getSimpleName();

	private EditText et_field;
	private HMActionBar mActionBar;

	private Context context;
	private String flag = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_bank_field);
		// The caller must pass extras containing a flag. An unknown flag keeps the generic title
		// set in setActionBar.
		flag = getIntent().getExtras().getString("flag");
		context = this;
		findViews();
	}

	private void findViews() {
		// setActionBar must run first, since setEntity overwrites the title it sets.
		setActionBar();
		
		et_field = (EditText) findViewById(R.id.et_field);
		
		setEntity();
	}

	public void setEntity() {
		switch(flag){
		case "bankuser":
			mActionBar.setTitle("户主姓名");
			et_field.setHint("输入户主姓名");
			break;
		case "bankcard":
			mActionBar.setTitle("银行卡号");
			et_field.setHint("输入银行卡号");
			break;
		case "bankaddress":
			mActionBar.setTitle("开户行名称");
			et_field.setHint("开户行名称");
			break;
		}

	}

	private void setActionBar() {
		mActionBar = (HMActionBar) findViewById(R.id.action_bar);
		mActionBar.setTitle("银行卡账号");
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
		mActionBar.setRightText("确定");
		mActionBar.setRightTextOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String value = et_field.getText().toString();
				// Empty input only shows a toast and keeps the screen open.
				if (TextUtils.isEmpty(value)) {
					ToastUtil.simpleToastCenter(context, "输入为空");
				} else {
					Intent mIntent = new Intent();
					// For an unknown flag, the result intent carries no extras but is still
					// returned with code 2.
					switch(flag){
					case "bankuser":
						mIntent.putExtra("flag", "bankuser");
						mIntent.putExtra("value", et_field.getText().toString());
						break;
					case "bankcard":
						mIntent.putExtra("flag", "bankcard");
						mIntent.putExtra("value", et_field.getText().toString());
						break;
					case "bankaddress":
						mIntent.putExtra("flag", "bankaddress");
						mIntent.putExtra("value", et_field.getText().toString());
						break;
					}
					setResult(2, mIntent);
					finish();
				}
			}
		});
	}

}
