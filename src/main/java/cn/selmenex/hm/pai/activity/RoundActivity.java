/*
 * Lists nearby services and lets the user sort them by distance or filter them by category. Each
 * onResume calls replaceRoundFragment, which builds PostListRequestParams and puts a new
 * RoundPListFragment into content_list. The distance button cycles sort orders through
 * fragment.changeOrderBy. The category button fetches a name-to-value catalog map from BlogUtil,
 * shows it in a popup, and passes the chosen value to fragment.changeFilter. Both handlers use the
 * fragment field, so they rely on onResume having run first. Touches that reach the activity
 * dismiss any open popup.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.BlogUtil;
import cn.selmenex.hm.pai.butil.OnFailureListener;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.fragment.RoundPListFragment;
import cn.selmenex.hm.pai.rp.PostListRequestParams;
import cn.selmenex.hm.pai.util.DensityUtil;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.widget.CustomPopupWindow;
import cn.selmenex.hm.pai.widget.HMActionBar;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class RoundActivity extends BaseBackActivity implements
		View.OnClickListener {
	private static String tag = RoundActivity.class.getSimpleName();
	
	private HMActionBar mActionBar;
	private LinearLayout btn_distance;
	private LinearLayout btn_category;
	private ImageView image_sort_distance;
	private ImageView image_category;
	private Context context;
	/**
	 * Replaced by a new instance on every onResume. Later sort and filter calls go to whichever
	 * instance was created last.
	 */
	private RoundPListFragment fragment;
	private TextView tv_category;
	private TextView tv_distance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_round);
		
		context = this;
		
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		replaceRoundFragment();
	}
	
	private void findViews(){
		setActionBar();
		btn_distance = (LinearLayout) findViewById(R.id.btn_distance);
		btn_category = (LinearLayout) findViewById(R.id.btn_category);
		image_sort_distance = (ImageView) findViewById(R.id.image_sort_distance);
		image_category = (ImageView) findViewById(R.id.image_category);
		tv_category = (TextView) findViewById(R.id.tv_category);
		tv_distance = (TextView)findViewById(R.id.tv_distance);
		
		setListeners();
	}
	
	/**
	 * 加载周边服务列表
	 */
	public void replaceRoundFragment(){
		
		// The fragment receives these parameters as a Serializable under "requestParams". Each
		// resume starts from page "0" with OrderBy.WHATEVER and no category filter.
		PostListRequestParams postListRequestParams = new PostListRequestParams();
		if (HMApplication.getCurrentUser() != null) {
			// The token is set only when a user is logged in; otherwise it keeps whatever default
			// PostListRequestParams gives it.
			postListRequestParams.token = HMApplication.getCurrentUser().getToken();
		}

		postListRequestParams.keytype = "4";
		
		User user = HMApplication.getCurrentUser();
		
		// keyid：经度,纬度,距离
		if(user != null && HMApplication.getLocationInstance() != null){
			// keyid is "longitude,latitude,0". For example, longitude 116.4 and latitude 39.9 give
			// "116.4,39.9,0". It needs both a logged-in user and a location instance; otherwise
			// the literal "无" is sent.
			postListRequestParams.keyid = String.format("%s,%s,%s", HMApplication.getLocationInstance().getLongitude(), HMApplication.getLocationInstance().getLatitude(), 0);
		}else{
			postListRequestParams.keyid = "无";
		}

		//client_id	string	用户client_iD
		if (user != null) {
			postListRequestParams.client_id = user.getId()+"";
		}
		postListRequestParams.orderby = PostListRequestParams.OrderBy.WHATEVER;
		postListRequestParams.page = "0";
		
		Bundle arguments = new Bundle();
		arguments.putSerializable("requestParams", postListRequestParams);
		fragment = new RoundPListFragment();
		FragmentUtil.replaceFragment(this, fragment, arguments, R.id.content_list);
		tv_category.setTextColor(getResources().getColor(R.color.text_color_a));
		// The category label is reset to "全部" because the new fragment starts with no filter.
		tv_category.setText("全部");
	}
	
	/**
	 * Holds the most recently shown category popup so that onTouchEvent can dismiss it. It is null
	 * until the first popup is shown and again after a dismissal.
	 */
	PopupWindow popupWindow = null;
	
	/**
	 * The image's tag stores the icon for the next click, and the local tag hides the static field
	 * of the same name. Starting with no tag (0), clicks give DISTANCE_UP with tag right, then
	 * DISTANCE_DOWN with tag mid, then MULTIPLE with tag left. Tag left matches no case, so it
	 * falls to default and the cycle repeats.
	 */
	public void onDistanceBtnClickHandler(){
		tv_category.setTextColor(getResources().getColor(R.color.text_color_e));
		tv_distance.setTextColor(getResources().getColor(R.color.text_color_a));
		// tag 中保存下一次点击要切换到的排序图标
		Integer tag = (Integer)image_sort_distance.getTag();
		switch (tag==null?0:tag) {
		case R.drawable.sort_mid_icon:
			image_sort_distance.setImageResource(R.drawable.sort_mid_icon);
			image_sort_distance.setTag(R.drawable.sort_left_icon);
			fragment.changeOrderBy(PostListRequestParams.OrderBy.MULTIPLE);
			break;
		case R.drawable.sort_right_icon:
			image_sort_distance.setImageResource(R.drawable.sort_right_icon);
			image_sort_distance.setTag(R.drawable.sort_mid_icon);
			fragment.changeOrderBy(PostListRequestParams.OrderBy.DISTANCE_DOWN);
			break;
		default:
			image_sort_distance.setImageResource(R.drawable.sort_left_icon);
			image_sort_distance.setTag(R.drawable.sort_right_icon);
			fragment.changeOrderBy(PostListRequestParams.OrderBy.DISTANCE_UP);
			break;
		}
	}
	
	
	/**
	 * Resets the distance icon to mid with tag left, so the next distance click starts again at
	 * DISTANCE_UP. The current sort order itself is not changed here.
	 */
	public void onCategoryBtnClickHandler(final View v){
		tv_category.setTextColor(getResources().getColor(R.color.text_color_a));
		tv_distance.setTextColor(getResources().getColor(R.color.text_color_e));
		image_sort_distance.setImageResource(R.drawable.sort_mid_icon);
		image_sort_distance.setTag(R.drawable.sort_left_icon);
		
		BlogUtil.getRoundCatalogList(context, new OnSuccessListener<Map<String,String>>() {

			@Override
			public void onSuccess(final Map<String, String> catalogs) {
				// The popup lists the map's keys in its iteration order, and position indexes this
				// same list.
				final LinkedList<String> mListItems = new LinkedList<String>(catalogs.keySet());
		
				// 处理pop浮动的item点击监听
				CustomPopupWindow customPopupWindow = new CustomPopupWindow(context, mListItems, new CustomPopupWindow.OnCustomPopupWindowItemClickListener() {
					@Override
					public void onItemClick(PopupWindow popupWindow, AdapterView<?> parent, View view, int position,
							long id) {
						popupWindow.dismiss();
						String item = mListItems.get(position);
						tv_category.setTextColor(getResources().getColor(R.color.text_color_a));
						tv_category.setText(item);
						
						// The selected display name is mapped back to its catalog value, which
						// becomes the fragment's filter.
						fragment.changeFilter(catalogs.get(item));
					}
				});
				popupWindow = customPopupWindow.builder();
				
				// Dropped below the clicked button, with an 11 dp vertical offset converted to
				// pixels.
				popupWindow.showAsDropDown(v, 0, DensityUtil.dip2px(context, 11));
			}
		}, new OnFailureListener<JSONObject>() {
			@Override
			public void onFailure(JSONObject data) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed, so taps on empty
		// areas close the popup.
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
			popupWindow = null;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_distance:
			onDistanceBtnClickHandler();
			break;
		case R.id.btn_category:
			onCategoryBtnClickHandler(v);
			break;
		}
	}
	
	public void setListeners(){
		btn_distance.setOnClickListener(this);
		btn_category.setOnClickListener(this);
	}
	
	
	
	
	/********************************actionbar按钮点击事件**************************************/
	
	private void setActionBar(){
		mActionBar = (HMActionBar) findViewById(R.id.action_bar);
		
		mActionBar.setTitle("周边服务");
		
		mActionBar.setRightImageResource(R.drawable.head_search_icon);
		// The search icon opens RoundSearchActivity.
		mActionBar.setRightViewImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RoundSearchActivity.class);
				startActivity(intent);
			}
		});
	}
}
