/*
 * Shows service search results for the keyword in the "keyword" extra, labeled under a "搜索结果"
 * action bar. Each resume builds PostListRequestParams with keytype "3", all services, MULTIPLE
 * ordering and page "0". It then hands them to a new ServicePListFragment through the
 * "requestParams" argument.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.fragment.ServicePListFragment;
import cn.selmenex.hm.pai.rp.PostListRequestParams;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

public class SearchServiceResultActivity extends BaseActivity {

	private static String tag = SearchServiceResultActivity.class.getSimpleName();
	private TextView tv_keyword;
	private String keyword;
	private HMActionBar mActionBar;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_service_result);

		context = this;
		// The keyword is read with getString, which matches the String that SearchActivity stores
		// with putSerializable.
		keyword=this.getIntent().getExtras().getString("keyword");
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fragment is built only here; onResume always follows onCreate, so the list appears
		// on first start and is rebuilt on every return.
		replaceFragment();
	}

	//替换Fragment
	public void replaceFragment(){
		PostListRequestParams postListRequestParams = new PostListRequestParams();
		// The token comes straight from the current user, so this screen expects someone to be
		// logged in.
		postListRequestParams.token = HMApplication.getCurrentUser().getToken();
		postListRequestParams.keytype = "3";
		postListRequestParams.keyid = PostListRequestParams.KeyType3.ALL_SERVICE;
		postListRequestParams.orderby = PostListRequestParams.OrderBy.MULTIPLE;
		postListRequestParams.page = "0";
		postListRequestParams.keyword = keyword;

		Bundle arguments = new Bundle();
		ServicePListFragment fragment = new ServicePListFragment();
		arguments.putSerializable("requestParams", postListRequestParams);

		FragmentUtil.replaceFragment(this, fragment, arguments, R.id.service_list_content);
	}


	private void findViews() {
		setActionBar();
		tv_keyword=(TextView)findViewById(R.id.tv_keyword);
		setEntity();

	}
	public void setEntity()  {
			tv_keyword.setText(keyword);//显示具体内容
	}
	

	// setActionBarLayout
	private void setActionBar()
	{
		mActionBar = (HMActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("搜索结果");
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
	}

}
