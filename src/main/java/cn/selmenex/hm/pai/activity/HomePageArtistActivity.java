/*
 * Builds an artist's home screen as a two-tab TabHost: one tab embeds the profile screen for the
 * current user, the other embeds appointment management. A bottom RadioGroup does the switching.
 * On each change of the checked button, the listener swaps icon drawables and text colors on both
 * buttons, then selects the tab by its tag. findViews runs before the listener is attached, so the
 * buttons and the four drawables the listener uses are already loaded.
 */
package cn.selmenex.hm.pai.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;

/**
 * 艺人主页
 * 
 * 有预约管理
 */
public class HomePageArtistActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_artist_homepage);
		// Runs before the RadioGroup listener is attached, so rb_mine, rb_appoint and all four
		// drawables are non-null when the first check change arrives.
		findViews();
		tabHost = this.getTabHost();
		// 每个tab是一个activity,并组装在tabHost中
		Intent intent = null;
		TabSpec tabSpec = null;

		//个人主页
		intent = new Intent().setClass(this, HomePageActivity_.class);
		Bundle bundle = new Bundle();
		// The profile tab gets the logged-in user under "data", the same key IndexActivity uses
		// when it opens this profile screen for an artist.
		bundle.putSerializable("data", HMApplication.getCurrentUser());
		intent.putExtras(bundle);
		// The tag given to newTabSpec is the key that setCurrentTabByTag uses in the listener
		// below, so the two strings must stay identical.
		tabSpec = tabHost.newTabSpec("主页").setIndicator("主页")
				.setContent(intent);
		tabHost.addTab(tabSpec);
		
		//预约管理
		intent = new Intent().setClass(this, AppointmentedManagerActivity_.class);
		tabSpec = tabHost.newTabSpec("预约管理").setIndicator("预约管理")
				.setContent(intent);
		tabHost.addTab(tabSpec);
		tabHost.addTab(tabSpec);
		
		// Starts on the home tab. The button icons are only changed when the RadioGroup's checked
		// item changes, not here.
		tabHost.setCurrentTab(0);
		//为底部导航按钮绑定事件及切换图标
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_mine:
					// Each branch sets both buttons, one to its selected look and one to its
					// unselected look, so the two can never both appear active.
					rb_mine.setCompoundDrawables(null, mineSelected, null, null);
					rb_mine.setTextColor(getResources().getColor(R.color.text_color_a));
					rb_appoint.setCompoundDrawables(null, appointmentUnselected, null, null);
					rb_appoint.setTextColor(getResources().getColor(R.color.text_color_j));
					tabHost.setCurrentTabByTag("主页");
					break;
				case R.id.rb_appoint:
					rb_mine.setCompoundDrawables(null, mineUnselect, null, null);
					rb_mine.setTextColor(getResources().getColor(R.color.text_color_j));
					rb_appoint.setCompoundDrawables(null, appointmentSelected, null, null);
					rb_appoint.setTextColor(getResources().getColor(R.color.text_color_a));
					tabHost.setCurrentTabByTag("预约管理");
					break;
				default:
					break;
				}
			}});
	}

	/**
	 * 注意查找组件
	 */
	public void findViews() {
		rb_mine = (RadioButton) findViewById(R.id.rb_mine);
		rb_appoint = (RadioButton) findViewById(R.id.rb_appoint);
		initDrawable();
		setListeners();
	}

	public void initDrawable() {
		mineSelected = getResources().getDrawable(R.drawable.banner_mine_icon_selected);
		// The bounds are needed because setCompoundDrawables draws a drawable with the bounds it
		// already has, unlike setCompoundDrawablesWithIntrinsicBounds. Without them the icon would
		// have zero size.
		mineSelected.setBounds(0, 0, mineSelected.getMinimumWidth(), mineSelected.getMinimumHeight());
		
		mineUnselect = getResources().getDrawable(R.drawable.banner_mine_icon);
		mineUnselect.setBounds(0, 0, mineUnselect.getMinimumWidth(), mineUnselect.getMinimumHeight());
		
		
		appointmentSelected = getResources().getDrawable(R.drawable.icon_appoint_mng_selected);
		appointmentSelected.setBounds(0, 0, appointmentSelected.getMinimumWidth(), appointmentSelected.getMinimumHeight());
		
		appointmentUnselected = getResources().getDrawable(R.drawable.icon_appoint_mng_unselect);
		appointmentUnselected.setBounds(0, 0, appointmentUnselected.getMinimumWidth(), appointmentUnselected.getMinimumHeight());
	}

	public void setListeners() {

	}

	/**
	 * Selected and unselected icons for the two buttons, loaded once in initDrawable and reused on
	 * every check change.
	 */
	Drawable mineSelected;
	Drawable mineUnselect;
	Drawable appointmentSelected;
	Drawable appointmentUnselected;

	private RadioButton rb_mine;
	private RadioButton rb_appoint;

	private TabHost tabHost;
}
