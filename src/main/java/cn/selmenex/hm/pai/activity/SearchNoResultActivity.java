/*
 * Plain screen shown when a search returns no items; it only loads its layout and sets an action
 * bar titled "搜索" with a back icon.
 */
package cn.selmenex.hm.pai.activity;

import android.os.Bundle;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.widget.HMActionBar;

public class SearchNoResultActivity extends BaseActivity {

	private HMActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_noresult);

		findViews();
	}


	private void findViews() {
		setActionBar();	
	}



	// setActionBarLayout
	private void setActionBar()
	{
		mActionBar = (HMActionBar) findViewById(R.id.action_bar);
		mActionBar.setTitle("搜索");
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
	}

}
