/*
 * Renders messages as swipeable rows whose hidden action is a delete button. The adapter holds the
 * caller's LinkedList by reference, so the fragment's appends and this adapter's removals act on
 * one list. fillValues binds the avatar, nickname, formatted date, content and a read indicator.
 * The trash button posts a delete request, and once the server accepts it the message is removed,
 * the list is redrawn and all open swipe rows are closed.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.entity.Message;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DateUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.ToastUtil;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 消息的listview
 */
public class MessageListViewAdapter extends BaseSwipeAdapter {

    private static String tag = MessageListViewAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * The same list object the fragment owns. It is never replaced here, only read and changed in
     * place.
     */
    LinkedList<Message> adapterData;

    public MessageListViewAdapter(Context context, LinkedList<Message> data) {
        this.mContext = context;
        this.adapterData = data;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, so the position argument is ignored.
        return R.id.swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        Log.d("Position", String.format("Position:%s", position));
        Message message = adapterData.get(position);
        // A new row is inflated on each call with no parent. Data is bound separately in
        // fillValues.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_message, null);
        final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));

        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });

        swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {
            }
        });
        return v;
    }

    /**
     * 通知数据改变的方法
     */
    public void notifiyDataChanged() {
        this.notifyDataSetChanged();
    }

    @Override
    public void fillValues(final int position, View convertView) {
        // Leaves the row unbound when position is beyond the list; for example, position 5 with 5
        // items returns here.
        if (position + 1 > adapterData.size()) {
            return;

        }
        ImageView img_avatar = (ImageView) convertView.findViewById(R.id.icon_trade_type);
        ImageView img_indicator = (ImageView) convertView.findViewById(R.id.img_indicator);
        TextView tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
        TextView tv_regdate = (TextView) convertView.findViewById(R.id.tv_regdate);
        TextView et_content = (TextView) convertView.findViewById(R.id.con_content);
        Button trash = (Button) convertView.findViewById(R.id.btn_trash);
        View v_bottom_line = convertView.findViewById(R.id.v_bottom_line);
        final Message message = adapterData.get(position);
        // An avatar given as this bare relative path is made absolute by prefixing
        // Constants.SYS_ROOT. The message itself is changed, so the prefix is added at most once.
        if("images/logo_thumb.png".equals(message.avatar)){
            message.avatar = Constants.SYS_ROOT+"images/logo_thumb.png";
        }
        ImageService.displayImage(message.avatar, img_avatar,
                DisplayImageOptionsConstants.AVATAR_OPTIONS);
        tv_nickname.setText(message.nickname);
        tv_regdate.setText(DateUtil.getDateStr(message.regdate));
        et_content.setText(message.content);

        // Hides the divider under the last row only; with 5 items that is position 4.
        if(position == adapterData.size() - 1){
            v_bottom_line.setVisibility(View.INVISIBLE);
        }

        // looktype 1 shows the unread indicator and 2 hides it. Any other value leaves the
        // indicator as the layout or an earlier binding left it.
        if(message.looktype==1){
            img_indicator.setVisibility(View.VISIBLE);
        }else if(message.looktype==2){
            img_indicator.setVisibility(View.GONE);
        }

        trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = HMApplication.getRemoteInterfaceUrl(Constants.NOTICE_OPERATE_URL_SUFFIX);
                Map<String, String> params = new HashMap<>();
                params.put("token", HMApplication.getCurrentUser().getToken());
                // The message is named to the server by id, keytype and keyid, and operatetype is
                // fixed at 3 for this button.
                params.put("id", "" + message.id);
                params.put("keytype", "" + message.keytype);
                params.put("keyid", "" + message.keyid);
                params.put("operatetype", "3");
                HttpUtil.loadJsonObject(url, params, "删除单条消息", new HttpUtil.SimpleOnVolleyLoadDataListener(mContext) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        ToastUtil.simpleToastCenter(mContext, "删除成功");
                        // Removes the first element equal to message from the shared list. Later
                        // rows shift up by one position, and the fragment sees the removal too.
                        adapterData.remove(message);
                        notifyDataSetChanged();
                        // Closes every swipe row left open once the list has changed.
                        closeAllItems();
                    }
                });
            }
        });
    }

    @Override
    public int getCount() {
        return adapterData.size();
    }

    @Override
    public Object getItem(int position) {
        return adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, which the fragment uses to index its list when a row is
        // tapped.
        return position;
    }
}
