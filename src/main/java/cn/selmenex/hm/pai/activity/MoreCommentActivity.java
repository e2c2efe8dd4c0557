/*
 * Shows the replies to one blog post and lets the user add a reply. onCreate reads the Blog stored
 * under data in the intent extras, and onResume builds a new ReplayPListFragment keyed by that
 * blog's id, so the list reloads each time the screen comes back. Tapping a reply focuses the
 * input and sets its hint to the replied-to nickname; the send button passes the text to the
 * fragment's addComment, then clears the input and closes the keyboard.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.entity.ReplayListItem;
import cn.selmenex.hm.pai.fragment.ReplayPListFragment;
import cn.selmenex.hm.pai.rp.ReplayListRequestParams;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.util.KeyBoardUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

public final class MoreCommentActivity extends BaseActivity implements View.OnClickListener {
    private static String tag = MoreCommentActivity.class.getSimpleName();
    private HMActionBar mActionBar;
    private EditText et_sendmessage;
    private Button btn_send;

    private Blog blog;
    private ReplayPListFragment fragment = null;

    /**
     * 当前界面上下文
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_comment);
        context = this;
        findViews();
        // Must be read here, because onResume runs next and builds the request from blog.id; the
        // intent needs extras holding a Blog under data.
        blog = (Blog) this.getIntent().getExtras().getSerializable("data");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replacing the fragment on every resume reloads page 0 each time the screen returns.
        replaceReplayListFragment();
    }

    public void replaceReplayListFragment() {
        ReplayListRequestParams replayListRequestParams = new ReplayListRequestParams();
        replayListRequestParams.token = HMApplication.getCurrentUser().getToken();
        replayListRequestParams.keytype = "2";
        // keytype 2 together with this blog's id selects which record's replies are listed.
        replayListRequestParams.keyid = "" + blog.id;  // 具体数据记录id
        replayListRequestParams.page = "0";

        Bundle arguments = new Bundle();
        arguments.putSerializable("requestParams", replayListRequestParams);

        fragment = new ReplayPListFragment();
        fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Making the field focusable in touch mode before requestFocus lets a list tap
                // move focus to it; the hint changes only when the fragment has recorded a clicked
                // item.
                et_sendmessage.setFocusable(true);
                et_sendmessage.setFocusableInTouchMode(true);
                et_sendmessage.requestFocus();
                ReplayListItem currentClickItem = fragment.currentClickItem;
                if (currentClickItem != null) {
                    et_sendmessage.setHint("回复" + currentClickItem.nickname);
                }
            }
        });
        FragmentUtil.replaceFragment(this, fragment, arguments, R.id.replay_list);
    }

    public void findViews() {
        setActionBar();
        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        btn_send = (Button) findViewById(R.id.btn_send);
        setListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                onSendBtnClickHandler();
                break;
        }
    }

    public void onSendBtnClickHandler() {
        String str = et_sendmessage.getText().toString();
        // Empty input shows a centred toast and sends nothing.
        if (TextUtils.isEmpty(str)) {
            ToastUtil.simpleToastCenter(context, "请输入评论内容");
        } else {
            fragment.addComment(str);
            et_sendmessage.setText("");
            // Clearing the hint removes the 回复 nickname prompt left by a list tap.
            et_sendmessage.setHint("");
            KeyBoardUtil.close(context);
        }
    }

    public void setListeners() {
        btn_send.setOnClickListener(this);
    }

    private void setActionBar() {
        mActionBar = (HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle("更多评论");
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
    }
}
