/*
 * Hosts the current user's trade history list under the account title. Because the list fragment
 * is built again in every onResume, coming back to the screen reloads the list from page "0" using
 * the user's token.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.fragment.TradeHistroyPListFragment;
import cn.selmenex.hm.pai.rp.PcItemParams;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

public class TradeHistoryActivity extends BaseActivity{

	private static String tag=TradeHistoryActivity.class.getSimpleName();
	private Context context;
	private HMActionBar mActionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_history);
		context=this;
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate refreshes the list each time the screen becomes
		// visible again.
		replaceFragment();
	}
	
	/**
	 * 加载Fragment
	 */
	public void replaceFragment(){
		Bundle b=new Bundle();
		Fragment fragment=new TradeHistroyPListFragment();
		// The request parameters go to the fragment as one serializable object under
		// "requestParams".
		PcItemParams params=new PcItemParams();
		params.token=HMApplication.getCurrentUser().getToken();
		params.page="0";
		b.putSerializable("requestParams", params);
		FragmentUtil.replaceFragment(this, fragment, b, R.id.list_content);
	}
	
	private void findViews(){
		setActionBar();
	}

	private void setActionBar(){
		mActionBar=(HMActionBar)findViewById(R.id.action_bar);
		mActionBar.setTitle("我的账户");
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);	
	}
}
