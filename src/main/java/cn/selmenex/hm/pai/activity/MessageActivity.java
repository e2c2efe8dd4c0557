/*
 * Shows one of three message lists in the list_content container: system notices (noticetype 1),
 * blog replies (2) and private letters (3), switched by three tab buttons. Each tab handler builds
 * a new MessageListFragment with its noticetype argument and item-click behavior, highlights its
 * tab and replaces the container's fragment. currentFragment records the active tab with the same
 * numbering, and the action-bar settings dialog uses it to clear or mark read the matching list.
 * Launch extras choose the first tab and set fromflag, which decides what the back button does.
 */
package cn.selmenex.hm.pai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.MessageUtil;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.SystemUitl;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.entity.Message;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.fragment.MessageListFragment;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DialogUtil;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.CommonBottomDialog;
import cn.selmenex.hm.pai.widget.HMActionBar;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息Activity
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

	private static String tag = MessageActivity.class.getSimpleName();
	/**
	 * 视图对象
	 */
	private Button btn_personal_letter;
	private Button btn_comment;
	private Button btn_system_notice;

	/**
	 * 帖子回复
	 */
	MessageListFragment blogReplay;
	/**
	 * 系统消息
	 */
	MessageListFragment systemMessage;
	/**
	 * 私信
	 */
	MessageListFragment letters;
	/**
	 * 其他
	 */
	private Context context;
	private HMActionBar mActionBar;
	/**
	 * Stays -1 when the screen opens without extras, and back then simply finishes. Any other
	 * value, including 0 when the extras lack a fromflag key because Bundle.getInt defaults to 0,
	 * makes back open HMTabHostActivity instead.
	 */
	private int fromflag = -1;
	/**
	 * Active tab code, equal to the noticetype of the shown list; it starts at 3 to match the
	 * letters tab opened when there are no extras, and is passed to MessageUtil.clearAll as text.
	 */
	int currentFragment = 3;

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		context = this;
		findViews();
		Bundle bundle = this.getIntent().getExtras();
		// With extras the screen always opens on system notices (tab 1), which the settings dialog
		// then acts on. If init info or the current user is missing, the list loads only after
		// initWhenPushMessage succeeds.
		if (null != bundle) {
			currentFragment = 1;
			fromflag = bundle.getInt("fromflag");
			Log.d(tag, String.format("fromflag:%s", fromflag));
			if (HMApplication.getInitInfo() == null
					|| HMApplication.getCurrentUser() == null) {
				SystemUitl.initWhenPushMessage(context,
						new OnSuccessListener<User>() {
							@Override
							public void onSuccess(User user) {
								// 系统初始化完毕加载消息
								onSystemNoticeClickHandler();
							}
						});
			} else {
				onSystemNoticeClickHandler();
			}
		} else {
			onPersonalLetterClickHandler();
		}
	}

	/**
	 * 私信被点击
	 */
	public void onPersonalLetterClickHandler() {

		// A new fragment is built on every call, so the field points to the one most recently
		// placed in the container.
		letters = new MessageListFragment();
		letters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item id is turned back into an int and used as an index into mListItems, so
				// it must equal the item's list position; the chat opens with the sender's id as
				// to_id.
				Message message = letters.mListItems.get(Integer.parseInt("" + id));
				Intent intent = new Intent(context, ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("to_id", message.from_id);
				bundle.putString("nickname", message.nickname);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		Bundle argument = new Bundle();
		argument.putString("noticetype", "3");
		letters.setArguments(argument);

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.list_content, letters);

		// The active tab gets the tab background and text_color_j, and the other two become
		// transparent with text_color_b; the other two handlers follow the same pattern.
		btn_personal_letter.setBackgroundResource(R.drawable.icon_message_tab_bg);
		btn_comment.setBackgroundResource(R.color.transparent);
		btn_system_notice.setBackgroundResource(R.color.transparent);
		btn_personal_letter.setTextColor(getResources().getColor(
				R.color.text_color_j));
		btn_comment.setTextColor(getResources().getColor(R.color.text_color_b));
		btn_system_notice.setTextColor(getResources().getColor(
				R.color.text_color_b));

		ft.replace(R.id.list_content, letters);

		// commitAllowingStateLoss does not throw if the activity's state was already saved, which
		// can happen when this runs from the asynchronous init callback in onCreate.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 初始化click监听
	 */
	public void setListeners() {
		btn_personal_letter.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
		btn_system_notice.setOnClickListener(this);
	}

	/**
	 * @Title onCommentClickHandler
	 * @Description 方法描述：设置评论部分的数据
	 */
	public void onCommentClickHandler() {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		blogReplay = new MessageListFragment();
		blogReplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Loads the full blog for the reply's keyid with the current user's token, so a
				// user must be logged in by the time an item is clicked.
				Message message = blogReplay.mListItems.get(Integer.parseInt(""
						+ id));
				final long keyid = message.keyid;
				String url = HMApplication
						.getRemoteInterfaceUrl(Constants.BLOG_GET_URL_SUFFIX);
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", HMApplication.getCurrentUser().getToken());
				params.put("id", "" + keyid);
				HttpUtil.loadJsonObject(url, params, "获取帖子详细信息",
						new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
							@Override
							public void onSuccess(JSONObject response) {
								try {
									JSONObject object = response.getJSONArray(
											"infor").getJSONObject(0);
									String str = object.toString();
									str = HttpUtil.repairJsonString(str);
									Gson gson = new Gson();
									Blog entity = gson.fromJson(str, Blog.class);
									// Routes by blog_type: exactly "0" opens the image detail with
									// only id, goodflag and a fixed sex of 男; a type starting with
									// 1, such as "12", opens the service detail with only the id;
									// one starting with 2 opens the work detail with the whole
									// Blog; any other type does nothing.
									if (entity.blog_type.equals("0")) {
										Intent intent = new Intent(
												MessageActivity.this,
												ShowImageDetailActivity.class);
										Bundle bundle = new Bundle();
										Blog showImageItem = new Blog();
										showImageItem.setId(entity.id);
										showImageItem.setGoodflag(entity.goodflag);
										showImageItem.setSex("男");
										bundle.putSerializable("data",
												showImageItem);
										intent.putExtras(bundle);
										startActivity(intent);
									} else if (entity.blog_type.startsWith("1")) {
										Intent intent = new Intent(
												MessageActivity.this,
												ServiceDetailActivity.class);
										Bundle bundle = new Bundle();
										Blog serviceOrWork = new Blog();
										serviceOrWork.id = entity.id;
										bundle.putSerializable("data",
												serviceOrWork);
										intent.putExtras(bundle);
										startActivity(intent);
									} else if (entity.blog_type.startsWith("2")) {
										Intent intent = new Intent(
												MessageActivity.this,
												WorkDetailActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("data", entity);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		});
		Bundle argument = new Bundle();
		argument.putString("noticetype", "2");
		blogReplay.setArguments(argument);

		btn_personal_letter.setBackgroundResource(R.color.transparent);
		btn_comment.setBackgroundResource(R.drawable.icon_message_tab_bg);
		btn_system_notice.setBackgroundResource(R.color.transparent);

		btn_personal_letter.setTextColor(getResources().getColor(
				R.color.text_color_b));
		btn_comment.setTextColor(getResources().getColor(R.color.text_color_j));
		btn_system_notice.setTextColor(getResources().getColor(
				R.color.text_color_b));

		ft.replace(R.id.list_content, blogReplay);
		ft.commitAllowingStateLoss();
	}

	/**
	 * 系统信息被点击
	 */
	public void onSystemNoticeClickHandler() {
		Log.d(tag, "onSystemNoticeClickHandler");
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		systemMessage = new MessageListFragment();
		systemMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the clicked notice as read, using the item id as its index in mListItems.
				systemMessage.setReaded(systemMessage.mListItems.get(new Integer("" + id)));
			}
		});
		Bundle argument = new Bundle();
		argument.putString("noticetype", "1");
		systemMessage.setArguments(argument);

		btn_personal_letter.setBackgroundResource(R.color.transparent);
		btn_comment.setBackgroundResource(R.color.transparent);
		btn_system_notice.setBackgroundResource(R.drawable.icon_message_tab_bg);

		btn_personal_letter.setTextColor(getResources().getColor(
				R.color.text_color_b));
		btn_comment.setTextColor(getResources().getColor(R.color.text_color_b));
		btn_system_notice.setTextColor(getResources().getColor(
				R.color.text_color_j));

		ft.replace(R.id.list_content, systemMessage);
		ft.commitAllowingStateLoss();

	}

	@Override
	public void onClick(View v) {
		// Each case sets currentFragment before switching, keeping the settings dialog aimed at
		// the list being shown. The comment tab's button has the id et_comment.
		switch (v.getId()) {
		/**
		 * 评论被点击
		 */
		case R.id.et_comment:
			currentFragment = 2;
			onCommentClickHandler();
			break;
		/**
		 * 私信被点击
		 */
		case R.id.personal_letter:
			currentFragment = 3;
			onPersonalLetterClickHandler();
			break;
		/**
		 * 系统信息被点击
		 */
		case R.id.system_notice:
			currentFragment = 1;
			onSystemNoticeClickHandler();
			break;
		default:
			break;
		}

	}

	/**
	 * 初始化元素绑定
	 */
	private void findViews() {
		setActionBar();
		btn_personal_letter = (Button) findViewById(R.id.personal_letter);
		btn_comment = (Button) findViewById(R.id.et_comment);
		btn_system_notice = (Button) findViewById(R.id.system_notice);
		setListeners();
	}

	/**
	 * 点击响应
	 */
	public void onDialogClickListener() {
		// Both actions act on the list named by currentFragment and need that tab's fragment field
		// to have been set by its handler.
		cn.selmenex.hm.pai.widget.CommonBottomDialog.Builder customBuilder = new cn.selmenex.hm.pai.widget.CommonBottomDialog.Builder(
				context);
		customBuilder.setTitan("全部清空",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing is sent to the server with currentFragment as the notice type,
						// and the matching list is refreshed only after the request succeeds; a
						// failure gets no toast here.
						MessageUtil.clearAll(context, currentFragment + "",
								new OnSuccessListener<JSONObject>() {
									@Override
									public void onSuccess(JSONObject jsonObject) {
										ToastUtil.simpleToastCenter(context, "清空成功");
										if (currentFragment == 3) {
											letters.notifyDataSetChanged();
										} else if (currentFragment == 2) {
											blogReplay.notifyDataSetChanged();
										} else if (currentFragment == 1) {
											systemMessage.notifyDataSetChanged();
										}
									}
								});
					}
				})
				.setZous("全部设置为已读", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (currentFragment == 3) {
							letters.setAllReaded();
						} else if (currentFragment == 2) {
							blogReplay.setAllReaded();
						} else if (currentFragment == 1) {
							systemMessage.setAllReaded();
						}
					}
				});
		cn.selmenex.hm.pai.widget.CommonBottomDialog dialog = customBuilder
				.create();
		// The cast holds because context is this activity.
		DialogUtil.setSizeAndPosition((Activity) context, dialog);
		dialog.show();
	}

	/**
	 * actionBar设置
	 */
	private void setActionBar() {
		mActionBar = (HMActionBar) findViewById(R.id.action_bar);
		mActionBar.setTitle("消息通知");
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
		mActionBar.setRightImageResource(R.drawable.icon_mes_set);
		mActionBar.setRightViewImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDialogClickListener();
			}
		});
		mActionBar.setLeftImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(tag, String.format("fromflag:%s", fromflag));
				// With no launch extras back just finishes; otherwise it starts HMTabHostActivity
				// and leaves this screen in place.
				if (fromflag == -1) {
					finish();
				} else {
					Intent intent = new Intent(context, HMTabHostActivity.class);
					startActivity(intent);
				}
			}
		});
	}
}
