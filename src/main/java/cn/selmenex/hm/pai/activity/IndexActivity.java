/*
 * Home screen: it loads ad banners into a ViewPager and shows either a service list or an artist
 * list fragment in one shared container. It also tracks the device location to pick the current
 * city. listFlag records which list is showing; it goes into the saved instance state, and on each
 * resume the matching fragment is rebuilt so its data reloads. Location requests start in onCreate
 * and onResume and stop in onPause. Each update stores the location app-wide and, unless a city
 * was chosen through the picker (request code 7), fetches the city list to match the located city.
 * Both list fragments are built only when a user is logged in.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.BlogUtil;
import cn.selmenex.hm.pai.butil.OnFailureListener;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.SystemUitl;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.entity.District;
import cn.selmenex.hm.pai.entity.IndexAd;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.fragment.ArtistFixedListFragment;
import cn.selmenex.hm.pai.fragment.ServiceFixedListFragment;
import cn.selmenex.hm.pai.rp.ClientListRequestParams;
import cn.selmenex.hm.pai.rp.PostListRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.vpi.ViewPagerOneFragmentAdapter;
import cn.selmenex.hm.pai.widget.HMActionBar;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends BaseBackActivity implements
		AMapLocationListener, OnClickListener{
	private ViewPager mPager;
	private PageIndicator mIndicator;
	private HMActionBar mActionBar;
	private static String tag = IndexActivity.class.getSimpleName();

	private TextView btn_service_list, btn_artist_list;
	private LinearLayout btn_camera, btn_video, btn_movie;
	private View v_line1, v_line2;
	private LocationManagerProxy mLocationManagerProxy;// 高德定位
	/** Set once a city is picked by hand; a location update then no longer replaces it. */
	private boolean cityPicked = false;

	private Context context;

	/**
	 * Written only by the two tab handlers; onResume reads it to rebuild whichever tab was last
	 * showing.
	 */
	public int listFlag = 0; // 0 表示是 fixedServiceList tab, 1 fiexedArtistList tab

	/**
	 * Reads back the value written by onSaveInstanceState. Bundle.getInt gives 0 for a missing
	 * key, which means the service list.
	 */
	private void handleSavedInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			listFlag = savedInstanceState.getInt("listFlag");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("listFlag", listFlag);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// 全局 context 对象
		context = this;
		// Must run first: it sets up the action bar and listeners, and looks up the views that the
		// tab handler called below changes.
		findViews();
		handleSavedInstanceState(savedInstanceState);

		// The banner request is asynchronous, so the pager stays empty until the response arrives.
		initViewPager();
		onServiceListClickListener();
		localize();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Location updates stop while the screen is away; onResume asks for them again.
		mLocationManagerProxy.removeUpdates(this);
	}

	// 切换按钮即时刷新数据

	@Override
	protected void onResume() {
		super.onResume();
		
		// Rebuilding the current tab's fragment on every resume makes the list reload after
		// returning from another screen.
		if (listFlag == 0) {
			onServiceListClickListener();
		} else {
			onArtistListClickListener();
		}
		// mAdapter is still null if the banner request has not succeeded yet.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		localize();

	}

	private ViewPagerOneFragmentAdapter mAdapter;
	
	

	public void initViewPager() {

		// The adapter, pager and indicator are created only inside the success callback. On
		// failure none of them is set up.
		String url = HMApplication
				.getRemoteInterfaceUrl(Constants.INDEX_AD_URL_SUFFIX);
		Map<String, String> mparams = new HashMap<String, String>();
		HttpUtil.loadJsonObject(url, mparams, "获取首页广告位",
				new HttpUtil.SimpleOnVolleyLoadDataListener(context) {

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						JSONObject infor;
						try {
							infor = response.getJSONObject("infor");
							JSONArray jsonArray = infor
									.getJSONArray("listItems");
							Gson gson = new Gson();
							// Gson maps each element of listItems to an IndexAd. An empty array
							// gives a pager with no pages.
							IndexAd[] indexAds = gson.fromJson(
									jsonArray.toString(), IndexAd[].class);
							mAdapter = new ViewPagerOneFragmentAdapter(
									getSupportFragmentManager(), Arrays
											.asList(indexAds),
									new ViewPagerOneFragmentAdapter.OnItemClickListener() {

										@Override
										public void onItemClick(
												Fragment fragment, View view,
												IndexAd indexAd) {
												// keytype picks the click target. 1 loads a blog by
												// keyid and opens the service detail. 2 opens the
												// artist profile. 3 opens the banner detail, passing
												// the ad's own id rather than keyid. Any other value
												// does nothing.
												int keytype = indexAd.keytype;
													switch(keytype){
														case 1:
															// 跳转至服务详情页面
															final long blog_id = indexAd.keyid;
															// The blog id goes over as a string, for example 42
															// becomes "42". If loading fails, a centered toast
															// appears and no screen opens.
															BlogUtil.getOne(context, "" + blog_id,
																	new OnSuccessListener<Blog>() {

																		@Override
																		public void onSuccess(Blog blog) {
																			Intent intent2 = new Intent(context, ServiceDetailActivity.class);
																			Bundle bundle = new Bundle();
																			bundle.putSerializable("data", blog);
																			intent2.putExtras(bundle);
																			startActivity(intent2);
																		}

																	}, new OnFailureListener<String>() {

																		@Override
																		public void onFailure(String message) {
																			ToastUtil.simpleToastCenter(context, "服务不存在");
																		}
																		
																	});
															break;
														case 2:
															// 跳转至 艺人主页  
															Intent intent = new Intent(context,
																	HomePageActivity_.class);

															long artist_id = indexAd.keyid;
															// The User passed on carries only the id; no other
															// field is filled in.
															User artist = new User();
															artist.setId(artist_id);
															Bundle bundle = new Bundle();
															bundle.putSerializable("data", artist);
															bundle.putString("from", "artistlist"); // 以此来记录从哪里来
															intent.putExtras(bundle);
															startActivity(intent);
															break;
														case 3:
															// goto BannerDetailActivity
															long ad_id = indexAd.id;
															Intent intent3 = new Intent(context, BannerDetailActivity.class);
															Bundle bundle3 = new Bundle();
															bundle3.putSerializable("data", ad_id);
															intent3.putExtras(bundle3);
															startActivity(intent3);
															break;
														
													}
									
											
										}

									});
							// The views are looked up here rather than in findViews because they
							// are only needed once banner data exists. Every successful response
							// replaces the pager's adapter.
							mPager = (ViewPager) findViewById(R.id.pager);
							mPager.setAdapter(mAdapter);

							mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
							mIndicator.setViewPager(mPager);

						} catch (JSONException e) {
							// Thrown when "infor" or "listItems" is missing. The exception is only
							// printed, and the banner area stays empty.
							e.printStackTrace();
						}

					}
				});

	}

	private void findViews() {
		setActionBar();
		btn_service_list = (TextView) findViewById(R.id.btn_service_list);
		btn_artist_list = (TextView) findViewById(R.id.btn_artist_list);
		btn_camera = (LinearLayout) findViewById(R.id.btn_camera);
		btn_video = (LinearLayout) findViewById(R.id.btn_video);
		btn_movie = (LinearLayout) findViewById(R.id.btn_movie);
		v_line1 = findViewById(R.id.v_line1);
		v_line2 = findViewById(R.id.v_line2);
		setListeners();
	}

	public void setListeners() {
		btn_service_list.setOnClickListener(this);
		btn_artist_list.setOnClickListener(this);
		btn_camera.setOnClickListener(this);
		btn_video.setOnClickListener(this);
		btn_movie.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_service_list:
			onServiceListClickListener();
			break;
		case R.id.btn_video:
			// Each category button sends its own User.UserKeyType constant to ArtistActivity as
			// the "keytype" extra.
			onGoToOtherActivityListener(User.UserKeyType.ALL_VIDEO);
			break;
		case R.id.btn_camera:
			onGoToOtherActivityListener(User.UserKeyType.ALL_CAMERA);
			break;
		case R.id.btn_movie:
			onGoToOtherActivityListener(User.UserKeyType.ALL_MOVIE);
			break;
		case R.id.btn_artist_list:
			onArtistListClickListener();
			break;
		default:
			break;
		}

	}

	public void onGoToOtherActivityListener(final int keytype) {
		// ArtistActivity opens only after savePosition reports success. No failure listener is
		// passed, so on failure nothing opens.
		SystemUitl.savePosition(context, new OnSuccessListener<JSONObject>() {

			@Override
			public void onSuccess(JSONObject jsonObject) {

				Intent intent = new Intent(context, ArtistActivity.class);
				intent.putExtra("keytype", keytype);
				context.startActivity(intent);

			}
		});
	}

	public void onServiceListClickListener() {
		// Set before the view changes, so a state save at any later point keeps this tab.
		listFlag = 0;
		btn_service_list.setTextColor(getResources().getColor(
				R.color.text_color_a));
		v_line1.setVisibility(View.VISIBLE);
		v_line1.setBackgroundResource(R.color.text_color_a);

		btn_artist_list.setTextColor(getResources().getColor(
				R.color.text_color_e));
		v_line2.setVisibility(View.INVISIBLE);
		replaceServiceFiexedFragment();
	}

	public void onArtistListClickListener() {
		// Set first for the same reason as in the service handler, so onResume and state saving
		// see the artist tab.
		listFlag = 1;

		btn_service_list.setTextColor(getResources().getColor(
				R.color.text_color_e));
		v_line1.setVisibility(View.INVISIBLE);
		btn_artist_list.setTextColor(getResources().getColor(
				R.color.text_color_a));
		v_line2.setVisibility(View.VISIBLE);
		v_line2.setBackgroundResource(R.color.text_color_a);

		replaceArtistFixedFragment();
	}

	/**
	 * Builds the artist-list request: keytype "2", order "1", and, only when both a user and a
	 * stored location exist, lat/lng as strings (latitude 36.65 becomes "36.65"). Without a
	 * logged-in user nothing is replaced, and the container keeps whatever fragment it held.
	 */
	public void replaceArtistFixedFragment() {

		Bundle arguments = new Bundle();

		ClientListRequestParams clientListRequestParams = new ClientListRequestParams();
		if (HMApplication.getCurrentUser() != null
				&& HMApplication.getLocationInstance() != null) {
			AMapLocation aMapLocation = HMApplication.getLocationInstance();
			clientListRequestParams.lat = "" + aMapLocation.getLatitude();
			clientListRequestParams.lng = "" + aMapLocation.getLongitude();
		}

		clientListRequestParams.keytype = "2";
		clientListRequestParams.order = "1";

		if (HMApplication.getCurrentUser() == null) {
			Log.d(tag,
					String.format("HMApplication.getCurrentUser():%s",
							HMApplication.getCurrentUser()));
		} else {
			clientListRequestParams.token = HMApplication.getCurrentUser()
					.getToken();

			arguments.putSerializable("requestParams", clientListRequestParams);
			ArtistFixedListFragment artistFixedListFragment = new ArtistFixedListFragment();
			artistFixedListFragment.setBtnMoreOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context,
							MoreArtistActivity.class);
					startActivity(intent);
				}
			});

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			artistFixedListFragment.setArguments(arguments);
			ft.replace(R.id.fragment_content, artistFixedListFragment);
			// commitAllowingStateLoss lets this run from onResume or from a callback even after
			// state has been saved. The cost is that the replacement may be missing if the
			// activity is later restored.
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Builds the service-list request: keytype "3", all services, multiple ordering, page "0" for
	 * the first page, plus the user's token. Without a logged-in user only a debug line is logged,
	 * and the container is left unchanged.
	 */
	public void replaceServiceFiexedFragment() {

		PostListRequestParams postListRequestParams = new PostListRequestParams();

		if (HMApplication.getCurrentUser() == null) {
			Log.d(tag,
					String.format("HMApplication.getCurrentUser():%s",
							HMApplication.getCurrentUser()));
		} else {

			postListRequestParams.token = HMApplication.getCurrentUser()
					.getToken();
			postListRequestParams.keytype = "3";
			postListRequestParams.keyid = PostListRequestParams.KeyType3.ALL_SERVICE;
			postListRequestParams.orderby = PostListRequestParams.OrderBy.MULTIPLE;
			postListRequestParams.page = "0";

			Bundle arguments = new Bundle();
		
			ServiceFixedListFragment fragment = new ServiceFixedListFragment();
			fragment.setBtnMoreOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context,
							MoreServiceActivity.class);
					startActivity(intent);
				}
			});

			arguments.putSerializable("requestParams", postListRequestParams);

			fragment.setArguments(arguments);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fragment_content, fragment);
			ft.commitAllowingStateLoss();
		}
	}

	private void setActionBar() {
		mActionBar = (HMActionBar) findViewById(R.id.action_bar);
		// The left text shows the user's district name only when someone is logged in. Both the
		// left image and the left text open the city picker.
		if (HMApplication.getCurrentUser() != null) {
			mActionBar.setLeftText(HMApplication.getCurrentUser()
					.getDistrict_name());
		}
		mActionBar.setLeftImageResource(R.drawable.head_down_icon);
		mActionBar.setTitle("首页");
		mActionBar.setRightImageResource(R.drawable.head_search_icon);
		mActionBar.setLeftImageOnClickListener(onClickListener);
		mActionBar.setLeftTextOnClickListener(onClickListener);
		mActionBar.setRightViewImageOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CitiesActivity.class);
			// Request code 7 must match the case handled in onActivityResult.
			startActivityForResult(intent, 7);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 7:
			// data is null when the picker closes without sending a city back, for example on back
			// press. In that case nothing changes.
			if (data != null) {
				District district = (District) data
						.getSerializableExtra("city");
				Gson gson = new Gson();
				// The chosen District is stored as Gson JSON as the current city. Setting
				// cityPicked then keeps later location updates from overwriting it while this
				// activity lives.
				String cityJson = gson.toJson(district);
				HMApplication.setCurrentCity(cityJson);
				mActionBar.setLeftText(district.getName());
				cityPicked = true;
			}
			break;

		default:
			break;
		}
	}
	// 高德定位
	private void localize() {
		// One proxy for the screen, so asking again replaces this listener's earlier request.
		if (mLocationManagerProxy == null) {
			// Created once and reused, so later calls renew the same proxy's request instead of
			// adding new ones.
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		}
		mLocationManagerProxy.setGpsEnable(false);
		// Uses the "lbs" provider with GPS disabled, at most one update per 60 * 1000 = 60000 ms
		// (one minute) and 15 m of movement. Every update triggers a new city-list request, unless
		// a city was picked by hand.
		mLocationManagerProxy.requestLocationData(
				"lbs", 60 * 1000, 15, this);
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {

		// Stored before the cityPicked check, so the artist list's coordinates stay current even
		// after a manual city pick.
		HMApplication.setLoactionInstance(aMapLocation);
		if (cityPicked) {
			return;
		}
		
		// Read now and captured by the callback below, which runs after the response arrives.
		final String city = aMapLocation.getCity();

		District district = new District();
		// A fixed default city is stored first, so a current city exists even if the list request
		// fails or finds no match.
		district.setName("济南");
		Gson gson = new Gson();
		String cityJson = gson.toJson(district);
		HMApplication.setCurrentCity(cityJson);
		// 也要获取所有城市，匹配定位到的城市
		Map<String, String> mparams = new HashMap<String, String>();
		mparams.put("parentid", "-1");
		String url = HMApplication
				.getRemoteInterfaceUrl(Constants.DISTRICT_LIST_URL_SUFFIX);

		HttpUtil.loadJsonObject(url, mparams, "获取城市列表",
				new HttpUtil.SimpleOnVolleyLoadDataListener(context) {

					@Override
					public void onSuccess(JSONObject response) {
						JSONObject infor;
						try {
							infor = response.getJSONObject("infor");
							JSONArray jsonArray = infor
									.getJSONArray("listItems");
							// The array text goes through HttpUtil.repairJsonString before Gson
							// parses it into District objects.
							String districtJson = HttpUtil
									.repairJsonString(jsonArray.toString());
							Gson gson = new Gson();
							District[] districts = gson.fromJson(districtJson,
									District[].class);
							List<District> list = Arrays.asList(districts);
							District districtLoacted = new District();
							districtLoacted.setName(city);
							// Matching uses District.equals against a District that carries only
							// the located city name. Every equal item is stored in turn, so the
							// last match wins. With no match, the fixed default stays.
							if (list.contains(districtLoacted)) {
								for (District item : list) {
									if (districtLoacted.equals(item)) {
										String json = gson.toJson(item);
										HMApplication.setCurrentCity(json);
									}
								}
							}

							} catch (JSONException e) {
								// A missing "infor" or "listItems" only prints the exception,
								// leaving the default city in place.
								e.printStackTrace();
						}
					}

				});

	}

	/**
	 * Left empty: location handling happens in the AMapLocation overload above, which receives the
	 * updates requested in localize.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
}
