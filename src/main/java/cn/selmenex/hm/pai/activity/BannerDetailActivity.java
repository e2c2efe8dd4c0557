/*
 * Shows a banner's detail page in a WebView. It loads the remote URL formed from the detail suffix
 * plus the ad id passed as the "data" extra.
 */
package cn.selmenex.hm.pai.activity;

import android.os.Bundle;
import android.webkit.WebView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.widget.HMActionBar;

/**
 * 轮播条详情
 */
public class BannerDetailActivity extends BaseActivity {
	private Long ad_id;
	private HMActionBar mActionBar;

	//内容
	private WebView wv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brodetail);
		// Without the extra, the id defaults to 0, so the URL ends in 0.
		ad_id = getIntent().getLongExtra("data", 0);
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loaded in onResume, so the page is fetched again whenever the screen resumes. For id 42,
		// "42" is appended to the suffix.
		String url = HMApplication.getRemoteInterfaceUrl(Constants.BRODETAIL_URL_SUFFIX + ad_id);
		wv_content.loadUrl(url);
	}

	private void findViews() {

		setActionBar();
		wv_content = (WebView) findViewById(R.id.wv_content);
	}

	private void setActionBar() {
		mActionBar = (HMActionBar) findViewById(R.id.action_bar);
		mActionBar.setTitle("详情");
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
	}

}
