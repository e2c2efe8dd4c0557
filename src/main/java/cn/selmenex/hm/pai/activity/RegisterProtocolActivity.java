/*
 * Shows the registration agreement page in a WebView. onResume builds the address from
 * HMApplication.getRemoteInterfaceUrl with REGISTER_PROTOCAL_URL_SUFFIX. When that address is
 * empty, onResume shows the network toast instead of loading. Because this happens in onResume,
 * the page is loaded again each time the activity returns to the foreground.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

public class RegisterProtocolActivity extends BaseActivity {

	private static String tag = RegisterProtocolActivity.class.getSimpleName();
	
	
	private Context context;
	private HMActionBar mActionBar;
	private WebView protocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_protocol);
		context = this;
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		String url = HMApplication.getRemoteInterfaceUrl(Constants.REGISTER_PROTOCAL_URL_SUFFIX);
		if(TextUtils.isEmpty(url)){
			ToastUtil.checkNetToast(context);
		}else{
			protocol.loadUrl(url);
		}
	}
	
	private void findViews() {
		setActionBar();
		// The WebView must be found in onCreate, because onResume, which runs after it, calls
		// loadUrl on it.
		protocol = (WebView) findViewById(R.id.wv_content);
	}

	private void setActionBar(){
		mActionBar = (HMActionBar) findViewById(R.id.action_bar);
		
		mActionBar.setTitle("注册协议");
		
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
	}
}
