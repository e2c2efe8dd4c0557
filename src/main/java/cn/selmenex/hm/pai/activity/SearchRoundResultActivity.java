/*
 * Shows a keyword search with keytype "4" through RoundPListFragment, using the artist-result
 * layout. Unlike the other result screens, it also works with no current user: in that case token
 * and client_id stay unset, and keyid falls back to "无".
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.fragment.RoundPListFragment;
import cn.selmenex.hm.pai.rp.PostListRequestParams;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

public class SearchRoundResultActivity extends BaseActivity {

	private static String tag = SearchRoundResultActivity.class.getSimpleName();
	private TextView tv_keyword;	
	private HMActionBar mActionBar;
	private Context context;
	private String keyword;
	private RoundPListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the artist-result layout, so it needs the same tv_keyword, actionbar and
		// content_list ids.
		setContentView(R.layout.activity_search_artist_result);

		context = this;
		keyword=(String)this.getIntent().getExtras().get("keyword");
		findViews();
		// onResume calls replaceRoundFragment again, so the first start creates two fragments in
		// turn.
		replaceRoundFragment();

	}

	//替换Fragment
	public void replaceRoundFragment(){
		PostListRequestParams postListRequestParams = new PostListRequestParams();
		if (HMApplication.getCurrentUser() != null) {
			postListRequestParams.token = HMApplication.getCurrentUser().getToken();
		}
		postListRequestParams.keytype = "4";
		User user =HMApplication.getCurrentUser();
		// keyid needs both a user and a location fix; if either is missing, it is "无".
		if(user==null||HMApplication.getLocationInstance()==null){
			postListRequestParams.keyid = "无";
		}else {
			// Builds "longitude,latitude,0"; for example, a fix at longitude 116.4 and latitude
			// 39.9 gives "116.4,39.9,0".
			postListRequestParams.keyid = String.format("%s,%s,%s",
					HMApplication.getLocationInstance().getLongitude(),
					HMApplication.getLocationInstance().getLatitude(),
					0);
		}
		if (user != null) {
			// The numeric user id is turned into a string by concatenating it with an empty
			// string.
			postListRequestParams.client_id = ""+user.getId();
		}
		postListRequestParams.orderby = PostListRequestParams.OrderBy.WHATEVER;
		postListRequestParams.page = "0";
		postListRequestParams.keyword = keyword;

		Bundle arguments = new Bundle();
		arguments.putSerializable("requestParams", postListRequestParams);
		fragment = new RoundPListFragment();
		FragmentUtil.replaceFragment(this, fragment, arguments, R.id.content_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		replaceRoundFragment();
	}

	private void findViews() {
		setActionBar();	
		tv_keyword=(TextView)findViewById(R.id.tv_keyword);
		setEntity();
	}

	public void setEntity()  {
		tv_keyword.setText(keyword);
	}

	// setActionBarLayout
	private void setActionBar()
	{
		mActionBar = (HMActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle("搜索");
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
	}

}
