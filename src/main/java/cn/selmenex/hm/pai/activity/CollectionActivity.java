/*
 * Shows the current user's collected items in two swipeable pages under tab titles with a sliding
 * cursor image. Each page is an AbstractEditableFragment that receives serialized
 * CollectionListRequestParams as an argument. onCreate must run InitImageView first, because the
 * page-change listener created in InitViewPager copies offset and bmpWidth into its own fields
 * when it is constructed. currIndex, changed only in onPageSelected, picks which fragment in
 * mFragments the edit label, select-all checkbox and delete button act on. The edit label's own
 * text doubles as the edit-mode state, and any page selection resets it.
 */
package cn.selmenex.hm.pai.activity;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.fragment.AbstractEditableFragment;
import cn.selmenex.hm.pai.fragment.RoundEditablePListFragment;
import cn.selmenex.hm.pai.fragment.ServiceEditableListFragment;
import cn.selmenex.hm.pai.rp.CollectionListRequestParams;

import com.amap.api.location.AMapLocation;

import java.util.LinkedList;
import java.util.List;

/**
 * 描述：收藏
 */

public class CollectionActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton imgb_back;
	private ImageView cursor;//动画图片
	private TextView t1,t2;//页卡头标
	private TextView btn_edit;
	private LinearLayout con_delete;
	private CheckBox cb_check_alll;
	private Button btn_delete;
	/**
	 * Left margin in pixels that centres the cursor under the first tab; set in InitImageView.
	 */
	private int offset=0;//动画图片偏移量
	/**
	 * Index of the selected page; stays 0 until onPageSelected fires.
	 */
	private int currIndex = 0;//当前页卡编号
	private int bmpWidth;//动画图片宽度
	private ViewPager mPager;//页卡内容
	/**
	 * The adapter holds this same list and swaps in the instances the fragment manager actually
	 * shows, so lookups here reach the visible fragment.
	 */
	private List<AbstractEditableFragment> mFragments;// 初始化几个fragment
	/**
	 * Page titles, parallel to mFragments by index.
	 */
	private List<CharSequence> mPageTitleList;// 标题

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		InitImageView();
		InitTextView();
		InitViewPager();
	}
	// 初始化文字
	private void InitTextView() {
		t1 = (TextView) findViewById(R.id.tv_tab_text1);
		t2 = (TextView) findViewById(R.id.tv_tab_text2);
		btn_edit = (TextView) findViewById(R.id.btn_edit);
		con_delete = (LinearLayout) findViewById(R.id.con_delete);
		cb_check_alll = (CheckBox) findViewById(R.id.cb_check_all);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		imgb_back = (ImageButton) findViewById(R.id.imgb_back);
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		imgb_back.setOnClickListener(this);
		btn_edit.setOnClickListener(this);

		/**
		 * 监听器
		 */
		cb_check_alll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Acts only on the page selected when the box changes, so the other page's
				// selection is untouched.
				AbstractEditableFragment abstractEditableFragment = mFragments.get(currIndex);
				abstractEditableFragment.checkAll(isChecked);
			}
		});
		btn_delete.setOnClickListener(this);

	}
	/**
	 * 编辑事件
	 */
	public void onEditClickHandler() {
		AbstractEditableFragment abstractEditableFragment = mFragments.get(currIndex);
		// The label text is the only record of edit mode: "编辑" enters editing and shows the delete
		// bar, and "完成" leaves it; any other text makes this a no-op.
		if(btn_edit.getText().toString().equals("编辑")) {
			con_delete.setVisibility(View.VISIBLE);
			btn_edit.setText("完成");
			abstractEditableFragment.edit(true);
		}else if (btn_edit.getText().toString().equals("完成")) {
			con_delete.setVisibility(View.GONE);
			btn_edit.setText("编辑");
			abstractEditableFragment.edit(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgb_back:
				this.finish();
				break;
			case R.id.btn_edit:
				onEditClickHandler();
				break;
			case R.id.btn_delete:
				// Deletion is delegated to the selected fragment; this activity keeps no record of
				// what is checked.
				AbstractEditableFragment abstractEditableFragment = mFragments.get(currIndex);
				abstractEditableFragment.remove();
				break;
		}
	}

	/**
	 * 获取服务收藏列表显示Fragment
	 * @return
	 */
	public AbstractEditableFragment getServiceListFragment() {
		CollectionListRequestParams params = new CollectionListRequestParams();
		params.token = HMApplication.getCurrentUser().getToken();
		// Service collections are requested with keytype "2", the literal "无" as position, and
		// page "0".
		params.keytype = "2";
		// Appending "" turns the numeric user id into the string field keyid.
		params.keyid = HMApplication.getCurrentUser().getId() + "";
		params.position = "无";
		params.page = "0";

		Bundle mBundle = new Bundle();
		mBundle.putSerializable("requestParams", params);

		AbstractEditableFragment serviceListFragment = new ServiceEditableListFragment();
		serviceListFragment.setArguments(mBundle);

		return serviceListFragment;
	}

	/**
	 * 获取周边收藏列表显示Fragment
	 * @return
	 */
	public AbstractEditableFragment getWorkListFragment() {
		CollectionListRequestParams params = new CollectionListRequestParams();
		params.token = HMApplication.getCurrentUser().getToken();
		// Nearby collections use keytype "3".
		params.keytype = "3";
		params.keyid = HMApplication.getCurrentUser().getId() + "";
		// Position is sent as "longitude,latitude", for example "116.4,39.9"; with no known
		// location it keeps whatever value the params object starts with.
		if (HMApplication.getCurrentUser() != null && HMApplication.getLocationInstance() != null) {
			AMapLocation location = HMApplication.getLocationInstance();
			params.position = String.format("%s,%s", location.getLongitude(), location.getLatitude());
		}
		params.page = "0";

		Bundle mBundle = new Bundle();
		mBundle.putSerializable("requestParams", params);

		AbstractEditableFragment workListFragment = new RoundEditablePListFragment();
		workListFragment.setArguments(mBundle);

		return workListFragment;
	}

	/**
	 * getItem hands back the instances held in mFragments; after recreation the fragment manager's
	 * restored instances take their places there. Titles come from mPageTitleList, which must match
	 * it in length and order.
	 */
	private class ShowImagePagerAdapter extends FragmentPagerAdapter {
		public List<AbstractEditableFragment> fragments;

		private ShowImagePagerAdapter(FragmentManager fm, List<AbstractEditableFragment> fragmentList) {
			super(fm);
			fragments = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			// The manager may hand back an existing or restored fragment instead of calling
			// getItem, so the list entry is overwritten to keep it pointing at the instance on
			// screen.
			fragments.set(position, (AbstractEditableFragment) fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mPageTitleList.get(position);
		}
	}

	/**
	 *	初始化ViewPager
	 */
	private void InitViewPager() {
		mPager=(ViewPager) findViewById(R.id.vPager);
		mFragments = new LinkedList<AbstractEditableFragment>();

		// 实例化几个fragment
		// 服务收藏列表
		AbstractEditableFragment serviceListFragment =  getServiceListFragment();
		// 周边收藏列表
		AbstractEditableFragment distributionPListFragment = getWorkListFragment();

		// 将几个fragment加到list中
		mFragments.add(serviceListFragment);
		mFragments.add(distributionPListFragment);

		// 初始化标题
		mPageTitleList = new LinkedList<CharSequence>();
		mPageTitleList.add("服务");
		mPageTitleList.add("周边");

		// Index 0 is the service page and index 1 the nearby page; onPageSelected and the tab
		// listeners rely on that order.
		mPager.setAdapter(new ShowImagePagerAdapter(getSupportFragmentManager(), mFragments));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化图片的位移像素
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		// The drawable is decoded only to read the width of the cursor image.
		bmpWidth = BitmapFactory.decodeResource(getResources(), R.drawable.icon_line).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Example: a screen width of 1080 and a bitmap width of 100 give offset (540 - 200) / 2 =
		// 170.
		offset = (screenW / 2 - bmpWidth * 2) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		// The cursor's resting position is applied through its image matrix; the
		// TranslateAnimation later moves the whole view relative to that position.
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * ViewPager切换监听方法
	 *
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance from the cursor's first-tab position to its second-tab position; with offset
		 * 170 and width 100 it is 170*2 + 100 = 440.
		 */
		int one = offset*2 + bmpWidth;// 页卡1 -> 页卡2 偏移量
		int two = one*2;// 页卡1 -> 页卡3 偏移量
		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
				case 0:
					t1.setTextColor(getResources().getColor(R.color.text_color_a));
					t2.setTextColor(getResources().getColor(R.color.text_color_j));
					AbstractEditableFragment abstractEditableFragment = mFragments.get(0);
					// Leaves edit mode on the page now shown, matching the label reset below.
					abstractEditableFragment.edit(false);
					// Slides from the second-tab position back to 0; setFillAfter keeps the cursor
					// where it stops instead of snapping back.
					animation = new TranslateAnimation(one, 0, 0, 0);
					break;
				case 1:
					t1.setTextColor(getResources().getColor(R.color.text_color_j));
					t2.setTextColor(getResources().getColor(R.color.text_color_a));
					AbstractEditableFragment abstractEditableFragment1 = mFragments.get(1);
					abstractEditableFragment1.edit(false);
					animation = new TranslateAnimation(0, one, 0, 0);
					break;
			}
			// Selecting either page closes the delete bar and restores the edit label, so edit
			// mode never carries over to the newly selected page.
			con_delete.setVisibility(View.GONE);
			btn_edit.setText("编辑");
			// Updated here so that later checkbox, edit and delete handlers target the new page.
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	/**
	 * 头标点击监听类
	 *
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			// When the item changes, the pager fires onPageSelected, which does the colour, cursor
			// and edit-mode updates.
			mPager.setCurrentItem(index);
		}
	}
}
