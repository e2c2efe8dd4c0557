/*
 * Chat screen with the user whose id arrives in the "to_id" extra. onCreate sets the title from
 * that user's nickname, first running SystemUitl.initWhenPushMessage when init info or the current
 * user is missing, then loads page "0" and starts a timer that polls page "0". Every load adds to
 * the shared mListItems, re-sorts it by regdate and refreshes the adapter. Pulling down fetches
 * older pages by raising currentPageNumber; pulling up and sending go back to page 0.
 */
package cn.selmenex.hm.pai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.ChatUtil;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.SystemUitl;
import cn.selmenex.hm.pai.butil.UserUtil;
import cn.selmenex.hm.pai.entity.ChatMessage;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity extends Activity implements View.OnClickListener {

	private HMActionBar mActionBar;
	private Button btn_send; // 发送btn
	private EditText et_sendmessage; // 设置发送内容
	private ListView listview;
	private ChatMsgViewAdapter mAdapter;
	private PullToRefreshListView pull_refresh_list;
	private String to_id;
	private String nickname;
	/**
	 * The adapter holds this same list, so loaders change it in place and then call
	 * notifyDataSetChanged.
	 */
	private LinkedList<ChatMessage> mListItems = new LinkedList<>();
	private Context context;
	private Timer mTimer = new Timer();
	/**
	 * -1 when the intent has no "fromflag" extra; back then just finishes, while any other value
	 * starts HMTabHostActivity.
	 */
	private int fromflag = -1;
	private static String tag = ChatActivity.class.getSimpleName();

	/**
	 * Index of the oldest page fetched, with 0 the newest; nextPage raises it and an empty result
	 * lowers it again.
	 */
	private int currentPageNumber = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_chat_mainpage);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		to_id = getIntent().getStringExtra("to_id");
		fromflag = getIntent().getIntExtra("fromflag", -1);
		findViews();

		// Without init info or a current user, init runs first and the other user is fetched only
		// in its callback.
		if (HMApplication.getInitInfo() != null && HMApplication.getCurrentUser() != null) {
			UserUtil.getOne(context, to_id, new OnSuccessListener<User>() {
				@Override
				public void onSuccess(User user) {
					mActionBar.setTitle(user.getNickname());
				}
			});
		} else {
			SystemUitl.initWhenPushMessage(context, new OnSuccessListener<User>() {
				@Override
				public void onSuccess(User currentUser) {
					UserUtil.getOne(context, to_id, new OnSuccessListener<User>() {
						@Override
						public void onSuccess(User user) {
							mActionBar.setTitle(user.getNickname());
						}
					});
				}
			});
		}
		mAdapter = new ChatMsgViewAdapter(context, mListItems);
		listview.setAdapter(mAdapter);
		mListItems.clear();
		loadPage("0");

		startLoadDataJob();
	}

	public void startLoadDataJob() {
		// First run after 5 s, then every 10 s, each fetching page "0" and keeping only messages
		// newer than the last one shown.
		this.mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.d("TAG", "拉去第" + currentPageNumber + ".................");
				loadNewerMessages("0");
			}
		}, 5000,10000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the polling task, which would otherwise keep running after the activity
		// is gone.
		mTimer.cancel();
		mTimer = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void findViews() {
		setActionBar();
		listview = (ListView) findViewById(R.id.listview);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
		// The ListView found by id is replaced by the one inside the pull-to-refresh view, which
		// is the one given the adapter.
		listview = pull_refresh_list.getRefreshableView();
		setListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send:
				send();
				break;
			default:
				break;
		}
	}

	public void setListeners() {
		btn_send.setOnClickListener(this);
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉加载更早的一页消息
				nextPage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 这个方法应该做上拉刷新的操作，通过currentPageNumber获取后台最新的数据
				currentPageNumber = 0;
				loadNewerMessages("0");
			}
		});

	}

	/**
	 * Since mListItems stays sorted oldest first, its last item is the newest; only fetched
	 * messages strictly later than it are added, so repeated polls of page 0 do not add messages
	 * already shown.
	 */
	public void loadNewerMessages(String pageNumber) {
		ChatUtil.loadMsgList(context, to_id, pageNumber, new OnSuccessListener<ChatMessage[]>() {
			@Override
			public void onSuccess(ChatMessage[] list) {
				if(list.length ==0 && currentPageNumber >= 1) {
					currentPageNumber --;
				}
				if (mListItems.size() > 0) {
					ChatMessage cmLast = mListItems.getLast();
					for (ChatMessage e : list) {
						if (dateCompare(e.getRegdate(), cmLast.getRegdate()))
							mListItems.add(e);
					}
				} else {
					mListItems.addAll(Arrays.asList(list));
				}
				Collections.sort(mListItems, new ChatMessageComporator());
				mAdapter.notifyDataSetChanged();
				pull_refresh_list.onRefreshComplete();
				// Selecting index size(), one past the end, scrolls to the bottom so the newest
				// message is visible.
				listview.setSelection(mListItems.size());
			}
		});
	}


	/**
	 * True only when date1 parses to a later moment than date2 in "yyyy-MM-dd HH:mm:ss"; equal
	 * times or a parse failure give false. Example: 10:00:01 against 10:00:00 on the same day
	 * gives true.
	 */
	public boolean dateCompare(String date1, String date2) {
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		boolean result = false;
		Date ldate;
		Date rdate;
		try {
			ldate = simpleDateFormat.parse(date1);
			rdate = simpleDateFormat.parse(date2);
			result = ldate.after(rdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 日期比较器
	 */
	public class ChatMessageComporator implements Comparator<ChatMessage> {

		@Override
		public int compare(ChatMessage lhs, ChatMessage rhs) {
			String lhsRegdate = lhs.getRegdate();
			String rhsRegdate = rhs.getRegdate();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			int result = 0;
			Date ldate;
			Date rdate;
			try {
				ldate = simpleDateFormat.parse(lhsRegdate);
				rdate = simpleDateFormat.parse(rhsRegdate);
				result = ldate.compareTo(rdate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Adds the whole page with no date filter, so it expects an empty mListItems, as in onCreate
	 * and after a send.
	 */
	public void loadPage(String pageNumber) {
		ChatUtil.loadMsgList(context, to_id, pageNumber, new OnSuccessListener<ChatMessage[]>() {
			@Override
			public void onSuccess(ChatMessage[] list) {
				Log.d("TAG","服务器返回了："+list.length +"条记录");
				if(list.length ==0 && currentPageNumber >= 1) {
					currentPageNumber --;
				}
				mListItems.addAll(Arrays.asList(list));
				Collections.sort(mListItems, new ChatMessageComporator());
				mAdapter.notifyDataSetChanged();
				pull_refresh_list.onRefreshComplete();
				listview.setSelection(mListItems.size());
			}
		});
	}

	public void loadOlderPage(String pageNumber) {
		ChatUtil.loadMsgList(context, to_id, pageNumber, new OnSuccessListener<ChatMessage[]>() {
			@Override
			public void onSuccess(ChatMessage[] list) {
				// An empty page means nextPage went past the oldest page, so the counter steps
				// back: at 3 with nothing returned it drops to 2, and the next pull asks for 3
				// again.
				if(list.length ==0 && currentPageNumber >= 1) {
					currentPageNumber --;
				}
				// Keeps messages not later than the current first item, ties included; the sort
				// afterwards puts them at the top.
				if (mListItems.size() > 0) {
					ChatMessage cmFirst = mListItems.getFirst();
					for (ChatMessage e : list) {
						if (!dateCompare(e.getRegdate(), cmFirst.getRegdate()))
							mListItems.add(e);
					}
				} else {
					mListItems.addAll(Arrays.asList(list));
				}
				Collections.sort(mListItems, new ChatMessageComporator());
				mAdapter.notifyDataSetChanged();
				pull_refresh_list.onRefreshComplete();
				listview.setSelection(mListItems.size());
			}
		});
	}

	/**
	 * Raises the page before fetching, e.g. 0 to 1 on the first pull-down.
	 */
	public void nextPage() {
		currentPageNumber++;
		loadOlderPage("" + currentPageNumber);
	}

	private void send() {
		String content = et_sendmessage.getText().toString();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.simpleToastCenter(context, "请输入要发送的消息");
		} else {
			btn_send.setClickable(false);
			ChatUtil.sendMsg(context, to_id, content, new OnSuccessListener<String>() {
				@Override
				public void onSuccess(String s) {
					et_sendmessage.setText("");
					// After a successful send, the list is rebuilt from the newest page, which holds
					// the letter just sent, even after older pages were pulled in.
					mListItems.clear();
					currentPageNumber = 0;
					loadPage("" + currentPageNumber);
				}
			});
			btn_send.setClickable(true);
		}
	}

	private void setActionBar() {
		mActionBar = (HMActionBar) findViewById(R.id.action_bar);
		// nickname is null here; the real title is set later in the UserUtil.getOne callbacks.
		mActionBar.setTitle(nickname);
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
		mActionBar.setLeftTextOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting HMTabHostActivity does not finish this activity.
				if (fromflag == -1) {
					finish();
				} else {
					Intent intent = new Intent(context, HMTabHostActivity.class);
					startActivity(intent);
				}
			}
		});
		mActionBar.setLeftImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
