/*
 * Runs the app's main screen as a TabActivity with four tabs, each backed by its own Activity. A
 * bottom RadioGroup, not the TabHost's own indicators, switches between them. Each selection
 * stores the tab position in indexFlag, gives the chosen button its selected icon and text color,
 * resets the other three, and selects the tab by tag. indexFlag is saved with the instance state
 * and picks the starting tab when the activity is recreated. A separate publish button opens the
 * publish screen only for a logged-in artist. On create, the installed version name is compared
 * with the one in HMApplication's init info, and an update notification is offered if they differ.
 */
package cn.selmenex.hm.pai.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.SystemUitl;
import cn.selmenex.hm.pai.butil.UserUtil;
import cn.selmenex.hm.pai.service.UpdateService;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.util.Version;
import cn.selmenex.hm.pai.widget.CommonDialog;

import org.json.JSONObject;

public class HMTabHostActivity extends TabActivity {

	private static String tag = HMTabHostActivity.class.getSimpleName();

	private TabHost tabHost;
	private ImageView btn_publish_picture;
	private RadioButton rb_index, btn_tab_show_image, rb_round, rb_mine;
	private Context context;

	/**
	 * Each tab has a selected and an unselected icon, loaded once in initDrawable and given bounds
	 * there so they can be passed to setCompoundDrawables.
	 */
	Drawable indexSelected, indexUnselect;
	Drawable showingSelected, showingUnselect;
	Drawable roundSelected, roundUnselect;
	Drawable mineSelected, mineUnselect;
	/**
	 * Position of the current tab, 0 to 3, in the order the tabs are added in onCreate; it is
	 * saved in onSaveInstanceState and used as the starting tab.
	 */
	int indexFlag = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved value must be restored before the tabs are built so that
		// setCurrentTab(indexFlag) below uses it; on a fresh start the bundle is null and
		// indexFlag stays 0.
		handleSavedInstanceState(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.tabhost);
		// findViewById returns null before the layout is inflated, so this has to follow
		// setContentView.
		findViews();
		/** TabHost容器 **/
		tabHost = getTabHost();
		TabHost.TabSpec spec;
		Intent intent;
		/** 每选项卡对象Intent **/
		intent = new Intent().setClass(this, IndexActivity.class);
		/** 每选项卡的Spec **/
		spec = tabHost.newTabSpec("首页").setIndicator("首页").setContent(intent);
		/** 将Spec加进容器 **/
		tabHost.addTab(spec);

		// The tag strings given here are the ones passed to setCurrentTabByTag in the listener
		// below, so both places must use exactly the same text.
		intent = new Intent().setClass(this, ShowImageActivity.class);
		spec = tabHost.newTabSpec("晒图").setIndicator("晒图").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, RoundActivity.class);
		spec = tabHost.newTabSpec("周边").setIndicator("周边").setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, MineActivity.class);
		spec = tabHost.newTabSpec("我的").setIndicator("我的").setContent(intent);
		tabHost.addTab(spec);
		// 默认选项卡
		tabHost.setCurrentTab(indexFlag);

		RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.main_tab_group);

		// checkVersion uses the context field, so it must run after context is assigned above.
		checkVersion();

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Every case follows the same pattern: the chosen button gets its selected icon
				// and text_color_a, the other three get unselected icons and text_color_j, and
				// then the matching tab is selected by tag.
				switch (checkedId) {
				case R.id.rb_index:
					indexFlag = 0;

					rb_index.setCompoundDrawables(null, indexSelected, null, null);
					rb_index.setTextColor(getResources().getColor(R.color.text_color_a));
					btn_tab_show_image.setCompoundDrawables(null, showingUnselect, null, null);
					btn_tab_show_image.setTextColor(getResources().getColor(R.color.text_color_j));
					rb_round.setCompoundDrawables(null, roundUnselect, null, null);
					rb_round.setTextColor(getResources().getColor(R.color.text_color_j));
					rb_mine.setCompoundDrawables(null, mineUnselect, null, null);
					rb_mine.setTextColor(getResources().getColor(R.color.text_color_j));

					tabHost.setCurrentTabByTag("首页");
					break;
				case R.id.btn_tab_show_image:
					indexFlag = 1;
					rb_index.setCompoundDrawables(null, indexUnselect, null, null);
					rb_index.setTextColor(getResources().getColor(R.color.text_color_j));
					btn_tab_show_image.setCompoundDrawables(null, showingSelected, null, null);
					btn_tab_show_image.setTextColor(getResources().getColor(R.color.text_color_a));
					rb_round.setCompoundDrawables(null, roundUnselect, null, null);
					rb_round.setTextColor(getResources().getColor(R.color.text_color_j));
					rb_mine.setCompoundDrawables(null, mineUnselect, null, null);
					rb_mine.setTextColor(getResources().getColor(R.color.text_color_j));

					tabHost.setCurrentTabByTag("晒图");
					break;
				case R.id.rb_round:

					// For this tab, the state change and the tab switch happen only inside the
					// onSuccess callback. Until it runs, indexFlag, the icons and the current tab
					// keep their previous values, even though the radio button is already checked.
					SystemUitl.savePosition(context, new OnSuccessListener<JSONObject>() {

						@Override
						public void onSuccess(JSONObject obj) {
							indexFlag = 2;
							rb_index.setCompoundDrawables(null, indexUnselect, null, null);
							rb_index.setTextColor(getResources().getColor(R.color.text_color_j));
							btn_tab_show_image.setCompoundDrawables(null, showingUnselect, null, null);
							btn_tab_show_image.setTextColor(getResources().getColor(R.color.text_color_j));
							rb_round.setCompoundDrawables(null, roundSelected, null, null);
							rb_round.setTextColor(getResources().getColor(R.color.text_color_a));
							rb_mine.setCompoundDrawables(null, mineUnselect, null, null);
							rb_mine.setTextColor(getResources().getColor(R.color.text_color_j));
							tabHost.setCurrentTabByTag("周边");
						}
					});

					break;
				case R.id.rb_mine:
					indexFlag = 3;
					rb_index.setCompoundDrawables(null, indexUnselect, null, null);
					rb_index.setTextColor(getResources().getColor(R.color.text_color_j));
					btn_tab_show_image.setCompoundDrawables(null, showingUnselect, null, null);
					btn_tab_show_image.setTextColor(getResources().getColor(R.color.text_color_j));
					rb_round.setCompoundDrawables(null, roundUnselect, null, null);
					rb_round.setTextColor(getResources().getColor(R.color.text_color_j));
					rb_mine.setCompoundDrawables(null, mineSelected, null, null);
					rb_mine.setTextColor(getResources().getColor(R.color.text_color_a));
					tabHost.setCurrentTabByTag("我的");
					break;

				}
			}
		});

	}

	/**
	 * Order matters: the buttons are looked up first, then initDrawable loads the icons, and only
	 * then does setListeners attach handlers that use both.
	 */
	public void findViews() {
		btn_publish_picture = (ImageView) this.findViewById(R.id.btn_publish_picture);

		rb_index = (RadioButton) this.findViewById(R.id.rb_index);
		btn_tab_show_image = (RadioButton) this.findViewById(R.id.btn_tab_show_image);
		rb_round = (RadioButton) this.findViewById(R.id.rb_round);
		rb_mine = (RadioButton) this.findViewById(R.id.rb_mine);
		initDrawable();

		setListeners();

	}

	public void initDrawable() {

		indexSelected = getResources().getDrawable(R.drawable.banner_index_icon_selected);
		// setCompoundDrawables draws each drawable within its own bounds, so every icon is given
		// bounds of its minimum size; without bounds it would have zero size and not show.
		indexSelected.setBounds(0, 0, indexSelected.getMinimumWidth(), indexSelected.getMinimumHeight());
		indexUnselect = getResources().getDrawable(R.drawable.banner_index_icon_unselect);
		indexUnselect.setBounds(0, 0, indexUnselect.getMinimumWidth(), indexUnselect.getMinimumHeight());
		showingSelected = getResources().getDrawable(R.drawable.banner_showimg_icon_selected);
		showingSelected.setBounds(0, 0, showingSelected.getMinimumWidth(), showingSelected.getMinimumHeight());
		showingUnselect = getResources().getDrawable(R.drawable.banner_showimg_icon);
		showingUnselect.setBounds(0, 0, showingUnselect.getMinimumWidth(), showingUnselect.getMinimumHeight());
		roundSelected = getResources().getDrawable(R.drawable.banner_around_icon_selected);
		roundSelected.setBounds(0, 0, roundSelected.getMinimumWidth(), roundSelected.getMinimumHeight());
		roundUnselect = getResources().getDrawable(R.drawable.banner_around_icon);
		roundUnselect.setBounds(0, 0, roundUnselect.getMinimumWidth(), roundUnselect.getMinimumHeight());
		mineSelected = getResources().getDrawable(R.drawable.banner_mine_icon_selected);
		mineSelected.setBounds(0, 0, mineSelected.getMinimumWidth(), mineSelected.getMinimumHeight());
		mineUnselect = getResources().getDrawable(R.drawable.banner_mine_icon);
		mineUnselect.setBounds(0, 0, mineUnselect.getMinimumWidth(), mineUnselect.getMinimumHeight());

	}

	private void handleSavedInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// getInt returns 0 when the key is absent, which falls back to the first tab.
			indexFlag = savedInstanceState.getInt("indexFlag");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This key must match the one read in handleSavedInstanceState.
		outState.putInt("indexFlag", indexFlag);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void setListeners() {

		btn_publish_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There are three outcomes: with no user a login prompt is shown, a user who is
				// not an artist gets a certification prompt, and only an artist reaches
				// PublishShowImageActivity.
				if (HMApplication.getCurrentUser() == null) {
					ToastUtil.simpleToast(context, "请先登录！");
				} else if (!UserUtil.isArtist(HMApplication.getCurrentUser())) {
					ToastUtil.simpleToast(context, "请先认证，成为艺术家在此晒图");
				} else {
					Intent intent = new Intent(context, PublishShowImageActivity.class);
					context.startActivity(intent);
				}
			}
		});

		// This click handler runs alongside the RadioGroup callback for the same button and
		// applies the same state. It also fires when the button is already checked, a case in
		// which the group reports no change.
		btn_tab_show_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				indexFlag = 1;
				rb_index.setCompoundDrawables(null, indexUnselect, null, null);
				rb_index.setTextColor(getResources().getColor(R.color.text_color_j));
				btn_tab_show_image.setCompoundDrawables(null, showingSelected, null, null);
				btn_tab_show_image.setTextColor(getResources().getColor(R.color.text_color_a));
				rb_round.setCompoundDrawables(null, roundUnselect, null, null);
				rb_round.setTextColor(getResources().getColor(R.color.text_color_j));
				rb_mine.setCompoundDrawables(null, mineUnselect, null, null);
				rb_mine.setTextColor(getResources().getColor(R.color.text_color_j));

				tabHost.setCurrentTabByTag("晒图");
			}
		});
	}

	void checkVersion() {
		// The check uses equals, so any difference, not only an older installed version, shows the
		// dialog; getInitInfo() must already be non-null when onCreate runs.
		if (!Version.getVersionName(context).equals(HMApplication.getInitInfo().android_last_version)) {
			CommonDialog.Builder customBuilder = new CommonDialog.Builder(
					context);
			customBuilder
					.setMessage("检测到新版本")
					.setPositiveButton(
							"确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {

									// Confirming does not start the update itself. It only posts a
									// notification, and tapping that notification starts
									// UpdateService.
									dialog.dismiss();

									String tickerText = context.getResources()
											.getText(R.string.app_name)
											.toString()
											+ "发现新版本，建议您更新！";
									String title = context.getResources()
											.getText(R.string.app_name)
											.toString()
											+ "更新";
									String content = "点击更新"
											+ context.getResources()
											.getText(R.string.app_name)
											.toString();

									int icon = R.drawable.ic_launcher;
									Notification notification = new Notification(
											icon, tickerText,
											System.currentTimeMillis());

									Intent updateinte = new Intent(context,
											UpdateService.class);

									String url = HMApplication.getInitInfo()
											.getAndroid_update_url();

									// The download address travels to UpdateService as the "url"
									// extra of the service intent.
									updateinte.putExtra("url", url);

									// With request code 0 and FLAG_UPDATE_CURRENT, an existing
									// matching PendingIntent is reused with its extras replaced,
									// so the latest url wins.
									PendingIntent pendingIntent = PendingIntent
											.getService(
													context,
													0,
													updateinte,
													PendingIntent.FLAG_UPDATE_CURRENT);
									notification.setLatestEventInfo(context,
											title, content, pendingIntent);
									// These assignments replace any earlier defaults and flags.
									// FLAG_AUTO_CANCEL removes the notification once it is tapped.
									notification.defaults = Notification.DEFAULT_SOUND;
									notification.flags = Notification.FLAG_AUTO_CANCEL;
									NotificationManager notificationManager = (NotificationManager) context
											.getSystemService(Context.NOTIFICATION_SERVICE);

									// Because the notification id is fixed, repeated confirmations
									// replace the same notification instead of stacking new ones.
									notificationManager
											.notify(101, notification);
								}
							});

			customBuilder.create().show();
		}
	}
}
