/*
 * Shows artist search results for the keyword passed in the "keyword" extra. The keyword is shown
 * in a label, and ArtistPListFragment is placed in the content area with request parameters that
 * match SearchActivity's artist probe: keytype "2", keyid "0", order "1", page "0", and the
 * current location or "无".
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.fragment.ArtistPListFragment;
import cn.selmenex.hm.pai.rp.ClientListRequestParams;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import com.amap.api.location.AMapLocation;

public class SearchArtistResultActivity extends BaseActivity {

	private static String tag = SearchArtistResultActivity.class.getSimpleName();
	private TextView tv_keyword;	
	private HMActionBar mActionBar;
	private Context context;
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_artist_result);

		context = this;
		// Requires the starting intent to carry extras with a "keyword" string, as SearchActivity
		// puts one there.
		keyword=(String)this.getIntent().getExtras().get("keyword");
		findViews();
		// onResume calls replaceFragment too, so on first start the list fragment is built twice:
		// once here and once in onResume.
		replaceFragment();
	}

	public void replaceFragment(){

		ClientListRequestParams clientListRequestParams = new ClientListRequestParams();
		clientListRequestParams.token = HMApplication.getCurrentUser().getToken();
		clientListRequestParams.keytype = "2";
		clientListRequestParams.keyid = "0";
		clientListRequestParams.order = "1";

		// Without a location fix the coordinates go out as "无", the same fallback SearchActivity
		// uses.
		if (HMApplication.getLocationInstance() != null) {
			AMapLocation location = HMApplication.getLocationInstance();
			clientListRequestParams.lat = "" + location.getLatitude();
			clientListRequestParams.lng = "" + location.getLongitude();
		} else {
			clientListRequestParams.lat = "无";
			clientListRequestParams.lng = "无";
		}
		clientListRequestParams.page = "0";
		clientListRequestParams.keyword = keyword;

		Bundle arguments = new Bundle();
		// The fragment gets the whole parameter object through its arguments under
		// "requestParams".
		arguments.putSerializable("requestParams", clientListRequestParams);

		Fragment fragment = new ArtistPListFragment();
		FragmentUtil.replaceFragment(this, fragment, arguments, R.id.content_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		replaceFragment();
	}

	private void findViews() {
		setActionBar();	
		tv_keyword=(TextView)findViewById(R.id.tv_keyword);
		setEntity();
		
	}

	public void setEntity()  {
		// Runs from findViews after tv_keyword is bound, so keyword must already be read from the
		// intent.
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
