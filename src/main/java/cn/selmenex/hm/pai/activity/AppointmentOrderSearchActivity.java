/*
 * Shows the order search screen. On every resume it builds order-list request parameters for the
 * current user, with keytype "1" and page "0". It then puts a fresh order list fragment into the
 * list area and hands that fragment the search input box.
 */
package cn.selmenex.hm.pai.activity;

import android.os.Bundle;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.fragment.ArtistOrderPListFragment;
import cn.selmenex.hm.pai.rp.OrderRequestParams;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.widget.ClearEditText;
import cn.selmenex.hm.pai.widget.HMActionBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search_appointment_order)
public class AppointmentOrderSearchActivity extends BaseActivity{

	@ViewById
	HMActionBar action_bar;
	@ViewById
	ClearEditText search_code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so a new fragment replaces the previous one every time the screen
		// comes back.
		onChangeFragmetHandler("1");
	}
	
	public void onChangeFragmetHandler(String keytype){
		Bundle bundle=new Bundle();
		OrderRequestParams params=new OrderRequestParams();
		params.token=HMApplication.getCurrentUser().getToken();
		params.keytype=keytype;
		params.page="0";
		bundle.putSerializable("requestParams", params);
		ArtistOrderPListFragment fragment=new ArtistOrderPListFragment();
		// The input widget itself is passed, not its current text, and it is handed over before
		// the replace call attaches the fragment.
		fragment.setSearchInputText(search_code);
		FragmentUtil.replaceFragment(this, fragment, bundle, R.id.list_content);
	}

	@AfterViews
	void onAfterViews(){
		setActionBar();
	}
	
	public void setActionBar(){
		action_bar.setTitle("搜索");
		action_bar.setLeftImageResource(R.drawable.common_back_icon);
		
	}

}
