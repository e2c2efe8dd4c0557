/*
 * Hosts a bank picker. The action bar is set in onCreate, and each resume places a new
 * BankFixedListFragment with an empty argument Bundle in list_content, replacing any earlier one.
 */
package cn.selmenex.hm.pai.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.fragment.BankFixedListFragment;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

/**
 * 银行选择
 */
public class BankListActivity extends BaseActivity {
	private HMActionBar mActionBar;

	private void findViews() {
		setActionBar();
		setEntity();
	}

	public void setEntity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_list);
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		replaceFragment();
	}

	/**
	 * 切换Fragment
	 */
	public void replaceFragment() {
		// Creating a fresh fragment on every resume means the list is rebuilt whenever the screen
		// returns to the front.
		Fragment fragment = new BankFixedListFragment();
		FragmentUtil.replaceFragment(this, fragment, new Bundle(), R.id.list_content);
	}

	private void setActionBar() {
		mActionBar = (HMActionBar) findViewById(R.id.action_bar);
		mActionBar.setTitle("选择银行");
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
	}

}
