/*
 * Gathers bank card details (bank type, holder name, card number and opening-bank address) by
 * sending the user to other screens and copying back what they return. The bank-type row opens
 * BankListActivity, and the other three rows open BankFieldEditActivity with a "flag" extra naming
 * the field. All four requests use request code 1, so onActivityResult tells the replies apart by
 * result code and flag instead. The confirm action returns the four values with result code 1, but
 * only when none of them is empty.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

/**
 * 描述：修改银行卡
 */

public class EditBankCardActivity extends BaseActivity implements View.OnClickListener {
	private HMActionBar mActionBar;
	private static String tag = EditBankCardActivity.class.getSimpleName();
	private Context context;

	private LinearLayout btn_bank_name;
	private LinearLayout btn_bank_user;
	private LinearLayout btn_bank_card;
	private LinearLayout btn_bank_address;

	private TextView tv_bank_name;
	private TextView tv_bank_user;
	private TextView tv_bank_card;
	private TextView tv_bank_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_bank_card);
		this.context = this;
		findViews();
	}

	private void findViews(){
		setActionBar();
		btn_bank_name = (LinearLayout) findViewById(R.id.btn_bank_name); //银行类型
		btn_bank_user = (LinearLayout) findViewById(R.id.btn_bank_user); //持卡人姓名
		btn_bank_card = (LinearLayout) findViewById(R.id.btn_bank_card); //银行卡号
		btn_bank_address = (LinearLayout) findViewById(R.id.btn_bank_address);//开户银行地址

		tv_bank_name = (TextView) findViewById(R.id.tv_bank_type); //银行类型
		tv_bank_user = (TextView) findViewById(R.id.tv_bank_user); //持卡人姓名
		tv_bank_card = (TextView) findViewById(R.id.tv_bank_card);//银行卡号
		tv_bank_address = (TextView) findViewById(R.id.tv_bank_address); //开户银行地址

		// Must follow the row lookups above, since it registers this activity on those fields.
		setListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_bank_name:
				onBankNameClickHandler();
				break;
			case R.id.btn_bank_user:
				onBankUserClickHandler();
				break;
			case R.id.btn_bank_card:
				onBankCardClickHandler();
				break;
			case R.id.btn_bank_address:
				onBankAddressClickHandler();
				break;
		}

	}

	/**
	 *   银行类型
	 */
	public void onBankNameClickHandler(){
		// The reply is read under result code 1, with the chosen name in "bankname".
		Intent intent = new Intent(context,BankListActivity.class);
		startActivityForResult(intent,1);
	}

	/**
	 *   持卡人姓名
	 */
	public void onBankUserClickHandler(){
		Intent intent = new Intent(context,BankFieldEditActivity.class);
		Bundle bundle = new Bundle();
		// The flag comes back in the result and decides which TextView receives the returned
		// value.
		bundle.putString("flag", "bankuser");
		intent.putExtras(bundle);
		startActivityForResult(intent,1);
	}

	/**
	 *  银行卡号
	 */
	public void onBankCardClickHandler(){
		Intent intent = new Intent(context,BankFieldEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("flag", "bankcard");
		intent.putExtras(bundle);
		startActivityForResult(intent,1);
	}

	/**
	 * 开户银行地址
	 */
	public void onBankAddressClickHandler(){
		Intent intent = new Intent(context,BankFieldEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("flag", "bankaddress");
		intent.putExtras(bundle);
		startActivityForResult(intent,1);
	}

	public void setListeners(){
		btn_bank_name.setOnClickListener(this);
		btn_bank_user.setOnClickListener(this);
		btn_bank_card.setOnClickListener(this);
		btn_bank_address.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode because every request here uses request code 1. A cancelled child
		// returns RESULT_CANCELED (0), which matches neither case, so the text views keep their
		// values.
		switch (resultCode){
			case 1:
				String bankname = data.getStringExtra("bankname");
				tv_bank_name.setText(bankname);
				break;
			case 2:
				String flag = data.getStringExtra("flag");
				String value = data.getStringExtra("value");
				// For example, a reply with flag "bankcard" writes its value into tv_bank_card; a
				// flag matching no case changes nothing.
				switch (flag) {
					case "bankuser":
						tv_bank_user.setText(value);
					break;
				case "bankcard":
					tv_bank_card.setText(value);
					break;
				case "bankaddress":
					tv_bank_address.setText(value);
				break;
			}
		}
	}

	/**
	 * 银行卡账号-actionBar
  	 */
	private void setActionBar(){
		mActionBar = (HMActionBar)findViewById(R.id.action_bar);
		mActionBar.setTitle("银行卡账号");
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
		mActionBar.setRightText("确定");
		//确定监听器
		mActionBar.setRightTextOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are read from the displayed text, so a field counts as filled once a
				// child screen has written into its TextView.
				String bank_name = tv_bank_name.getText().toString();  //银行类型
				String bank_user = tv_bank_user.getText().toString();  //持卡人姓名
				String bank_card = tv_bank_card.getText().toString();  //银行卡号
				String bank_address = tv_bank_address.getText().toString();  //开户银行地址
				if(TextUtils.isEmpty(bank_name)||TextUtils.isEmpty(bank_user)||TextUtils.isEmpty(bank_card)
						||TextUtils.isEmpty(bank_address)){
					ToastUtil.simpleToastCenter(context, "请补全银行卡信息");
				}else{
					Intent mIntent = new Intent();
					// Callers rely on this key mapping: the bank type goes under "banktype" and
					// the opening-bank address under "bankname".
					mIntent.putExtra("banktype", bank_name);
					mIntent.putExtra("bankuser", bank_user);
					mIntent.putExtra("bankcard", bank_card);
					mIntent.putExtra("bankname", bank_address);
					// Result code 1 is this screen's success signal to its caller.
					EditBankCardActivity.this.setResult(1, mIntent);
					EditBankCardActivity.this.finish();
				}
			}
		});
	}

}
