/*
 * Shows the detail page for one Blog entry. The Blog passed in the intent extra "data" supplies
 * only its id, and every onResume refetches the full entry through BlogUtil.getOne. The result is
 * stored in entity and used to fill the text views, the follow icon and an image pager. Views are
 * looked up in onCreate before any fetch, so setEntity can assume they exist. The call, locate,
 * share and follow actions all read entity, and each returns or shows a toast while it is still
 * null.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.BlogUtil;
import cn.selmenex.hm.pai.butil.OnFailureListener;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.entity.ImgItem;
import cn.selmenex.hm.pai.entity.IndexAd;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.PhotoViewUtil;
import cn.selmenex.hm.pai.util.ShareUtil;
import cn.selmenex.hm.pai.util.TelphoneUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.vpi.ViewPagerOneFragmentAdapter;
import cn.selmenex.hm.pai.widget.CommonDialog;
import cn.selmenex.hm.pai.widget.HMActionBar;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RoundDetailActivity extends BaseActivity implements View.OnClickListener {
	private static String tag = RoundDetailActivity.class.getSimpleName();
	private TextView tv_name = null;
	private TextView tv_products = null;
	private TextView tv_company_address = null;
	private TextView tv_content = null;
	private ImageView btn_call_button;// 拨号
	private LinearLayout btn_locate;// 定位
	/**
	 * Fetched detail: null until the first successful load, then replaced by each later successful
	 * load.
	 */
	private Blog entity;
	private HMActionBar mActionBar;
	/**
	 * Entry from the launching intent; only its id is used, as the key for the detail request.
	 */
	private Blog roundListItem = null;
	private ViewPager mPager;
	private PageIndicator mIndicator;
	private ViewPagerOneFragmentAdapter mAdapter;
	private Context context;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_round_detail);
		context = this;
		// The launching intent has to carry a serializable Blog under "data"; if that entry is
		// absent, roundListItem stays null and loadRoundDetail does nothing.
		roundListItem = (Blog) getIntent().getExtras().getSerializable("data");
		findViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching again on every resume makes the text and follow icon reflect the server state
		// each time the screen returns to the foreground, not just on creation.
		loadRoundDetail();
	}

	public void loadRoundDetail() {
		if (roundListItem != null) {
			// The id goes out as a string. A failed request is silently ignored, so any previously
			// loaded entity and the views it filled stay as they were.
			BlogUtil.getOne(context, roundListItem.getId() + "",
					new OnSuccessListener<Blog>() {

						@Override
						public void onSuccess(Blog t) {
							entity = t;
							setEntity(entity);
						}
					}, new OnFailureListener<String>() {

						@Override
						public void onFailure(String message) {
						}
					});
		}
	}

	/**
	 * Pages come from imgItems in their order, followed by the entry's own large image as the last
	 * page. With two items, data and urls both hold [item0, item1, main] in that order.
	 */
	public void initViewPager(final Blog intro) {
		final List<IndexAd> data = new ArrayList<IndexAd>();
		final ArrayList<String> urls = new ArrayList<String>();
		for (ImgItem imgItem : intro.imgItems) {
			IndexAd ia = new IndexAd();
			ia.imgurl = imgItem.getImgurlbig();
			urls.add(ia.imgurl);
			data.add(ia);
		}
		IndexAd ad = new IndexAd();
		ad.imgurl = intro.getImgurlbig();
		urls.add(ad.imgurl);
		data.add(ad);
		// Only the first call creates and attaches the adapter and its click listener, which keep
		// that first call's data and urls. Later calls only notify the existing adapter.
		if (mAdapter == null) {
			mAdapter = new ViewPagerOneFragmentAdapter(getSupportFragmentManager(),
					data, new ViewPagerOneFragmentAdapter.OnItemClickListener() {

						@Override
						public void onItemClick(Fragment fragment, View view,
								IndexAd item) {
							// The tapped item's position is found with indexOf, which relies on
							// IndexAd's equals. That position selects the matching url because
							// data and urls were filled in lockstep.
							PhotoViewUtil.imageBrower(context, data.indexOf(item), urls);
						}
					});
			mPager.setAdapter(mAdapter);
			mIndicator.setViewPager(mPager);
		}
		mAdapter.notifyDataSetChanged();

	}

	public void setEntity(Blog entity) {
		this.tv_name.setText(entity.name);
		this.tv_products.setText(String.format("主营：%s", entity.products));
		this.tv_company_address.setText(entity.company_address);
		this.tv_content.setText(entity.content);
		// Any flag other than 0 shows the selected icon, whereas the follow toggle only acts on
		// the values 0 and 1.
		if (entity.collectflag == 0) {
			mActionBar.setRightImageResource2(R.drawable.icon_attention);
		} else {
			mActionBar.setRightImageResource2(R.drawable.icon_attention_selected);
		}
		initViewPager(entity);
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.btn_locate:// 定位
			onLocateBtnClickHandler();
			break;
		case R.id.btn_call_button:// 拨打店家电话
			onCallBtnClickHandler();
			break;
		default:
			break;
		}
	}

	public void onCallBtnClickHandler() {
		CommonDialog.Builder customBuilder = new CommonDialog.Builder(context);
		if (entity == null) {
			// No detail has loaded yet, so a network-check toast is shown instead of a dialog.
			ToastUtil.checkNetToast(context);
		} else {
			String message = entity.tel;
			// A null or empty tel puts a notice in the dialog's message. The dial button still
			// appears, but the check below makes it do nothing except close the dialog.
			if (TextUtils.isEmpty(entity.tel)) {
				message = "该商家没有填写联系方式！";
			}
			customBuilder.setMessage(message)
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton("拨打",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									// entity.tel is read when the button is pressed, not when the
									// dialog was built, so a reload in between would dial the
									// newer number.
									if (entity.tel!= null
											&& !"".equals(entity.tel)) {
										TelphoneUtil.call(context, entity.tel);
									}
									dialog.dismiss();
								}
							});
			customBuilder.create().show();
		}
	}

	/**
	 * Needs the loaded detail, a current user and a location instance.
	 */
	public void onLocateBtnClickHandler() {
		if (entity == null) return;
		// 需已登录且定位可用才能打开地图
		if (HMApplication.getCurrentUser() != null 
				&&HMApplication.getLocationInstance() != null) {
			// The whole fetched Blog goes to the route screen under the same "data" key that this
			// screen reads.
			Intent intent = new Intent(context, RouteShowWithListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", entity);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			ToastUtil.simpleToastCenter(context, "使用地图请先开启定位");
			return;
		}
	}

	public void setListeners() {

		// Both buttons share this activity's onClick, which dispatches on the view id.
		btn_call_button.setOnClickListener(this);// 拨打电话
		btn_locate.setOnClickListener(this);// 定位
	}

	private void findViews() {
		// The action bar is set up first, and it shows the unselected follow icon until setEntity
		// replaces it.
		setActionBar();
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		tv_products = (TextView) this.findViewById(R.id.tv_products);
		tv_company_address = (TextView) this
				.findViewById(R.id.tv_company_address);
		btn_call_button = (ImageView) this.findViewById(R.id.btn_call_button);
		tv_content = (TextView) this.findViewById(R.id.tv_content);
		btn_locate = (LinearLayout) this.findViewById(R.id.btn_locate);
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// Listeners are attached only after every view field has been assigned.
		setListeners();
	}

	/**
	 * collectflag 0 sends oper 1 and collectflag 1 sends oper 2; any other flag sends no oper. Does
	 * nothing until the detail has loaded (which needs a logged-in user).
	 */
	public void onCollectClickListener() {
		if (entity == null) return;
		// The request carries the current user's token, keytype "3" and the entry id as keyid.
		String url = HMApplication.getRemoteInterfaceUrl(Constants.FOLLOW_COLLECT_OPERATOR_URL_SUFFIX);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", HMApplication.getCurrentUser().getToken());
		params.put("keytype", "3");
		params.put("keyid", entity.id + "");
		if (entity.collectflag == 0) {
			params.put("oper", "1");
		} else if (entity.collectflag == 1) {
			params.put("oper", "2");
		}
		HttpUtil.loadJsonObject(url,
				params, "收藏、取消收藏",
				new HttpUtil.SimpleOnVolleyLoadDataListener() {
					@Override
					public void onSuccess(JSONObject requestResult) {
						// The flag flips only once the server confirms, and the new flag drives
						// both the icon and the toast text.
						if (entity.collectflag == 0) {
							entity.collectflag = 1;
							mActionBar.setRightImageResource2(R.drawable.icon_attention_selected);
							ToastUtil.showToastwithImage(context, "收藏成功",
									R.drawable.icon_sure);
						} else if (entity.collectflag == 1) {
							entity.collectflag = 0;
							mActionBar.setRightImageResource2(R.drawable.icon_attention);
							ToastUtil.showToastwithImage(context, "取消收藏",
									R.drawable.icon_sure);
						}
					}

					@Override
					public void onFailure(JSONObject requestResult) {
						// On failure, collectflag and the icon are left unchanged, so local state
						// still matches the last known server state.
						ToastUtil.showToastwithImage(context, "收藏失败",
								R.drawable.icon_sure);
					}
				});
	}

	private void setActionBar() {
		mActionBar = (HMActionBar) findViewById(R.id.round_actionbar);
		mActionBar.setTitle("详情");
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
		mActionBar.setRightImageResource(R.drawable.icon_share);
		// Starts out unselected; the loaded collectflag decides the final icon.
		mActionBar.setRightImageResource2(R.drawable.icon_attention);
		mActionBar.setRightViewImageOnClickListener2(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCollectClickListener();
			}
		});
		mActionBar.setRightViewImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing to share until the first load succeeds.
				if (entity == null) return;
				ShareUtil.share(context, entity);
			}
		});

	}
}
