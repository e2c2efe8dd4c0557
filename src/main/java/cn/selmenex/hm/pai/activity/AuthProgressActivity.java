/*
 * Shows the current user's authentication progress list and offers a button that opens
 * AuthActivity for a new application. On each resume, a fresh AuthProgressFixedListFragment is
 * built with a first-page request carrying the user's token and placed in list_content. This
 * reloads the list when the user comes back from applying.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.fragment.AuthProgressFixedListFragment;
import cn.selmenex.hm.pai.rp.AuthListRequestParams;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

/**
 * 认证进度列表及点击进行重新认证
 */
public class AuthProgressActivity extends BaseActivity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private static String tag = AuthProgressActivity.class.getSimpleName();
	private HMActionBar mActionBar;

	private Button submit;
	Fragment fragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_process);

		this.context = this;
		findViews();
	}

	/**
	 * Rebuilding the fragment here rather than in onCreate refreshes the list every time the
	 * screen returns to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		replaceFragment();
	}

	/**
	 * 切换Fragment
	 */
	public void replaceFragment() {
		AuthListRequestParams authListRequestParams = new AuthListRequestParams();
		// Always requests page "0". The fragment receives the parameters under the key
		// requestParams.
		authListRequestParams.page = "0";
		authListRequestParams.token = HMApplication.getCurrentUser().getToken();
		Bundle arguments = new Bundle();
		arguments.putSerializable("requestParams", authListRequestParams);

		fragment = new AuthProgressFixedListFragment();
		fragment.setArguments(arguments);
		FragmentUtil.replaceFragment(this, fragment, arguments, R.id.list_content);
	}

	private void findViews() {
		setActionBar();
		
		submit = (Button)findViewById(R.id.btn_submit);

		setListeners();

	}




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens a new application form. This screen stays on the back stack, so coming back
		// reloads the list through onResume.
		case R.id.btn_submit:
			
			Intent intent = new Intent(context, AuthActivity.class);
			startActivity(intent);
			
			break;
		default:
			break;
		}
	}

	public void setListeners(){
		submit.setOnClickListener(this);

	}



	private void setActionBar() {
		mActionBar = (HMActionBar) findViewById(R.id.action_bar);
		mActionBar.setTitle("认证进度");
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);

	}

}
