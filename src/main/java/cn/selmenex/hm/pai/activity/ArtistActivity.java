/*
 * Lists artists of one category, given as the integer extra "keytype", and lets the user re-sort
 * them. onCreate reads the keytype before findViews, because setActionBar titles the screen from
 * it. It then builds a request for page "0" with order "1", keyid "0" and the device location when
 * one is known, and installs an artist list fragment. The degree and distance buttons cycle the
 * sort and pass each step to that fragment, keeping their cycle position in the ImageView tags.
 */
package cn.selmenex.hm.pai.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.fragment.ArtistPListFragment;
import cn.selmenex.hm.pai.rp.ClientListRequestParams;
import cn.selmenex.hm.pai.widget.HMActionBar;

import com.amap.api.location.AMapLocation;

public class ArtistActivity extends BaseActivity implements View.OnClickListener{
	
	private Integer keytype;
	private HMActionBar mActionBar;
	private LinearLayout btn_degree,btn_distance;
	private ImageView image_sort_left, image_sort_right;
	private ArtistPListFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artist_list);
		// Bundle.getInt returns 0 when the key is absent.
		keytype = getIntent().getExtras().getInt("keytype");
		findViews();
		replaceArtistFragment();
	}
	
	public void replaceArtistFragment() {
		ClientListRequestParams requestParams = new ClientListRequestParams();
		requestParams.token = HMApplication.getCurrentUser().getToken();
		requestParams.keytype = "" + keytype;
		requestParams.keyid = "0";
		requestParams.order = "1";
		// Coordinates are sent as text; without a user or a location fix, both become the literal
		// 无.
		if (HMApplication.getCurrentUser() != null && HMApplication.getLocationInstance() != null) {
			AMapLocation location = HMApplication.getLocationInstance();
			requestParams.lat = "" + location.getLatitude();
			requestParams.lng = "" + location.getLongitude();
		} else {
			requestParams.lat = "无";
			requestParams.lng = "无";
		}
		requestParams.page = "0";
		Bundle bundle = new Bundle();
		bundle.putSerializable("requestParams", requestParams);
		// The fragment is kept in a field because both sort handlers call changeOrderBy on it.
		fragment = new ArtistPListFragment();
		fragment.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.artist_list_content, fragment);
		ft.commit();
	}
	
	private void findViews() {
		setActionBar();
		btn_degree = (LinearLayout)findViewById(R.id.btn_degree);
		btn_distance = (LinearLayout)findViewById(R.id.btn_distance);
		image_sort_left = (ImageView)findViewById(R.id.image_sort_left);
		image_sort_right = (ImageView)findViewById(R.id.image_sort_right);
		setListeners();
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_degree:
			onDegreeBtnClickHandler();
			break;
		case R.id.btn_distance:
			onDistanceBtnClickHandler();
			break;
		}
	}
	
	public void onDegreeBtnClickHandler() {
		// The tag holds the drawable id now shown on image_sort_left, and a null or unknown tag
		// counts as the mid state. Trace: mid goes to the left icon with degree down, left goes to
		// the right icon with degree up, and right goes back to mid with multiple.
		Integer tag = (Integer)image_sort_left.getTag();
		tag = (tag == null ? 0 : tag);
		image_sort_right.setImageResource(R.drawable.sort_mid_icon);
		// Setting image_sort_right's tag to sort_left_icon sends its next click to the default
		// case, so distance sorting restarts at nearest.
		image_sort_right.setTag(R.drawable.sort_left_icon);
		switch(tag){
		case R.drawable.sort_left_icon:
			image_sort_left.setImageResource(R.drawable.sort_right_icon);
			image_sort_left.setTag(R.drawable.sort_right_icon);
			fragment.changeOrderBy(User.SORT_DEGREE_UP);
			break;
		case R.drawable.sort_right_icon:
			image_sort_left.setImageResource(R.drawable.sort_mid_icon);
			image_sort_left.setTag(R.drawable.sort_mid_icon);
			fragment.changeOrderBy(User.SORT_MULTIPLE);
			break;
		default:
			image_sort_left.setImageResource(R.drawable.sort_left_icon);
			image_sort_left.setTag(R.drawable.sort_left_icon);
			fragment.changeOrderBy(User.SORT_DEGREE_DOWN);
			break;
		}
	}
	
	/**
	 * Here the tag holds the next step, not the shown icon: nearest, longest, multiple, then
	 * nearest again. image_sort_left is reset to the mid icon and its tag, so its next click sorts
	 * degree-down again.
	 */
	public void onDistanceBtnClickHandler() {
		Integer tag = (Integer)image_sort_right.getTag();
		tag = (tag == null ? 0 : tag);
		image_sort_left.setImageResource(R.drawable.sort_mid_icon);
		image_sort_left.setTag(R.drawable.sort_mid_icon);
		switch(tag){
		case R.drawable.sort_mid_icon:
			image_sort_right.setImageResource(R.drawable.sort_mid_icon);
			image_sort_right.setTag(R.drawable.sort_left_icon);
			fragment.changeOrderBy(User.SORT_MULTIPLE);
			break;
		case R.drawable.sort_right_icon:
			image_sort_right.setImageResource(R.drawable.sort_right_icon);
			image_sort_right.setTag(R.drawable.sort_mid_icon);
			fragment.changeOrderBy(User.SORT_DISTANCE_LONGEST);
			break;
		default:
			image_sort_right.setImageResource(R.drawable.sort_left_icon);
			image_sort_right.setTag(R.drawable.sort_right_icon);
			fragment.changeOrderBy(User.SORT_DISTANCE_NEAREST);
			break;
		}
	}
	
	
	public void setListeners() {
		// The activity handles both clicks itself, and onClick tells them apart by view id.
		btn_degree.setOnClickListener(this);
		btn_distance.setOnClickListener(this);
	}
	
	private void setActionBar() {
		mActionBar = (HMActionBar)findViewById(R.id.action_bar);
		// Only the three listed keytypes set a title; any other value sets none.
		if(keytype.intValue() == User.UserKeyType.ALL_CAMERA.intValue()) {
			mActionBar.setTitle("摄像");
		} else if(keytype.intValue() == User.UserKeyType.ALL_VIDEO.intValue()) {
			mActionBar.setTitle("摄影");
		} else if(keytype.intValue() == User.UserKeyType.ALL_MOVIE.intValue()) {
			mActionBar.setTitle("微电影");
		}
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
	}
	
}
