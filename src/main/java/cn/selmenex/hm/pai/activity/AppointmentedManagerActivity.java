/*
 * Manages appointments as two tabs: the all button and the pre-customer button pick keytype "1" or
 * "2". Each pick recolours both buttons and swaps in a fresh order list fragment for page "0". The
 * search icon in the action bar opens the order search screen.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.fragment.ArtistOrderPListFragment;
import cn.selmenex.hm.pai.rp.OrderRequestParams;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_appointment_manager)
public class AppointmentedManagerActivity extends BaseActivity {

	private static String tag = AppointmentedManagerActivity.class.getSimpleName();
	@ViewById
	HMActionBar action_bar;
	@ViewById
	Button btn_all, btn_pre_customer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume rebuilds the list for the all tab, so a tab picked before leaving the screen
		// is not kept.
		onChangeFragmetHandler(btn_all);
	}

	@Click({ R.id.btn_all, R.id.btn_pre_customer })
	void onChangeFragmetHandler(View view) {
		// Starts at "1", so a view id other than the two buttons falls back to the all list.
		String keyType = "1";
		switch (view.getId()) {
		case R.id.btn_all:
			keyType = "1";
			break;
		case R.id.btn_pre_customer:
			keyType = "2";
			break;
		}

		// With no current user a toast is shown and the current fragment stays in place; the token
		// below is read only after this check.
		if (HMApplication.getCurrentUser() == null) {
			ToastUtil.checkNetToast(context);
		} else if (TextUtils.isEmpty(keyType)) {
			Log.d(tag, "非法的数据格式");
		} else {
			if (keyType.equals("1")) {
				btn_all.setTextColor(getResources().getColor(R.color.text_color_a));
				btn_pre_customer.setTextColor(getResources().getColor(R.color.text_color_e));
			} else {
				btn_all.setTextColor(getResources().getColor(R.color.text_color_e));
				btn_pre_customer.setTextColor(getResources().getColor(R.color.text_color_a));
			}
			Bundle bundle = new Bundle();
			OrderRequestParams params = new OrderRequestParams();
			params.token = HMApplication.getCurrentUser().getToken();
			params.keytype = keyType;
			params.page = "0";
			bundle.putSerializable("requestParams", params);
			ArtistOrderPListFragment fragment = new ArtistOrderPListFragment();
			FragmentUtil.replaceFragment(this, fragment, bundle, R.id.list_content);
		}
	}

	@AfterViews
	void onAfterViews() {
		setActionBar();
	}

	private void setActionBar() {
		action_bar.setTitle("预约管理");
		action_bar.setLeftImageResource(R.drawable.common_back_icon);
		action_bar.setRightImageResource(R.drawable.head_search_icon);
		action_bar.setRightViewImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AppointmentOrderSearchActivity_ is the subclass that AndroidAnnotations
				// generates for the @EActivity class, and it is the one that sets up the layout
				// and injected views.
				Intent intent = new Intent(context, AppointmentOrderSearchActivity_.class);
				startActivity(intent);
			}
		});

	}
}
