/*
 * List adapter for chat bubbles, reading the same LinkedList that ChatActivity fills. Each row is
 * classed by comparing the message's client_id with the current user's id: own messages use
 * item_chat_msg_right and view type 0, others use item_chat_msg_left and type 1. getView inflates
 * a new row on each call and fills a ViewHolder with avatar, time and text; the holder makes the
 * avatar open HomePageActivity_ for the message's sender.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.entity.ChatMessage;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.util.DateUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.ImageService;

import java.util.LinkedList;

public class ChatMsgViewAdapter extends BaseAdapter {
	private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();
	private LinkedList<ChatMessage> mListItems;// 消息对象数组;
	private LayoutInflater mInflater;
	private Context context;

	/**
	 * Keeps the caller's list by reference, not a copy, so changes made there show after
	 * notifyDataSetChanged.
	 */
	public ChatMsgViewAdapter(Context context, LinkedList<ChatMessage> mListItems) {
		this.context = context;
		this.mListItems = mListItems;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 得到自己定的布局文件的类型
	 */
	public int getItemViewType(int position) {
		ChatMessage entity = mListItems.get(position);
		int viewType = 0;
		// Own messages get 0 and others 1, the two types getViewTypeCount reports;
		// HMApplication.getCurrentUser() must be non-null while rows are built.
		if (entity.getClient_id() == HMApplication.getCurrentUser().getId()) {
			viewType = 0;
		} else {
			viewType = 1;
		}
		return viewType;
	}

	/**
	 * 布局文件中布局数的大小的总数
	 */
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ChatMessage entity = mListItems.get(position);
		boolean isComMsg = true;
		if (entity.getClient_id() == HMApplication.getCurrentUser().getId()) {
			isComMsg = false;
		}
		if (isComMsg) {
			// isComMsg true means another user sent the message, so the left layout is used.
			viewHolder = new ViewHolder(context, true);
			convertView = mInflater.inflate(R.layout.item_chat_msg_left, null);
		} else {
			viewHolder = new ViewHolder(context, false);
			convertView = mInflater.inflate(R.layout.item_chat_msg_right, null);
		}

		// Both layouts need icon_trade_type, tv_sendtime and tv_chatcontent, since setEntity uses
		// all three without null checks.
		viewHolder.img_avatar = (ImageView) convertView.findViewById(R.id.icon_trade_type);

		viewHolder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);

		viewHolder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);

		viewHolder.isComMsg = isComMsg;

		convertView.setTag(viewHolder);

		viewHolder.setEntity(entity);
		return convertView;
	}

	static class ViewHolder {
		// 头像
		public ImageView img_avatar;

		// 发送时间
		public TextView tv_sendtime;

		// 聊天内容
		public TextView tv_chatcontent;


		// 是否为对方发出的消息
		public boolean isComMsg = true;
		private Context context;

		ViewHolder(Context context, boolean isComMsg) {
			this.isComMsg = isComMsg;
			this.context = context;
		}

		public void setEntity(final ChatMessage entity) {
			ImageService.displayImage(entity.getAvatar(), img_avatar, DisplayImageOptionsConstants.AVATAR_OPTIONS);
			tv_sendtime.setText(DateUtil.getDateStr(entity.getRegdate()));
			tv_chatcontent.setText(entity.getContent());
			setListener(entity);
		}

		public void setListener(final ChatMessage entity){
			img_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The User carries only the id, nickname and avatar copied from the message,
					// passed as a Serializable under "data".
					Intent intent = new Intent(context,HomePageActivity_.class);
					User user = new User();
					user.setId(entity.getClient_id());
					user.setNickname(entity.getNickname());
					user.setAvatar(entity.getAvatar());
					Bundle bundle = new Bundle();
					bundle.putSerializable("data",user);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		}
	}

	/**
	 * 聊天界面的左右气泡类型
	 */
	public interface IMsgViewType {
		// 本人发出的消息
		int IMVT_COM_MSG = 0;

		// 别人发出的消息
		int IMVT_TO_MSG = 1;

	}
}
