/*
 * Builds the signed-in user's personal menu screen. onCreate inflates the layout, findViews sets
 * up the action bar and looks up eleven row views, and setListeners sends every row tap to
 * onClick, which picks one handler per row by view id. Each handler starts another screen, and
 * some put an order key type in the extras so that one order list activity can show different
 * subsets. onResume refreshes the avatar and nickname from the cached current user and fetches a
 * fresh copy from the server to choose the bell icon. The identity row first queries the
 * authentication list and then opens either the progress screen or the application screen.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.UserUtil;
import cn.selmenex.hm.pai.entity.Progress;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.rp.OrderRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.widget.HMActionBar;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends BaseBackActivity implements View.OnClickListener {
    private static String tag = MineActivity.class.getSimpleName();

    /**
     * Left icon opens settings and the right bell opens messages; onResume swaps the bell drawable
     * according to the unread count.
     */
    private HMActionBar mActionBar;
    private LinearLayout btn_home;
    private LinearLayout btn_appointment;
    private LinearLayout btn_pre_customer;
    private LinearLayout btn_pre_comment;
    private LinearLayout btn_refund;
    private LinearLayout btn_account;
    private LinearLayout btn_collection;
    private LinearLayout btn_browser_history;
    private LinearLayout btn_identity;
    private LinearLayout btn_update_password;
    private LinearLayout btn_blacklist;

    private ImageView img_avatar;
    private TextView tv_nickname;


    /**
     * Set to this activity in onCreate so anonymous listeners can build intents with it; it is
     * null until onCreate runs.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        context = this;
        // Must come after setContentView, because findViewById only finds views in the inflated
        // layout; the row listeners are also attached here.
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so changes to the cached user show up; with no
        // current user the header and bell are left as they were.
        User currentUser = HMApplication.getCurrentUser();
        if (currentUser != null) {
            ImageService.displayImage(currentUser.getAvatar(), img_avatar, DisplayImageOptionsConstants.HOME_PAGE_AVATAR);
            tv_nickname.setText(currentUser.getNickname());

            // The id becomes a string by concatenating it with an empty string. The call returns
            // before the result arrives, so the bell changes later in the listener, and the
            // fetched user affects only the bell while the header keeps the cached values.
            UserUtil.getOne(context, "" + currentUser.getId(), new OnSuccessListener<User>() {
                @Override
                public void onSuccess(User user) {
                    // Any positive unread count shows the alternate bell, and zero restores the
                    // plain one, so the icon also clears once messages have been read.
                    if (user.getNewmsgcount() > 0) {
                        mActionBar.setRightImageResource(R.drawable.icon_bell2);
                    } else {
                        mActionBar.setRightImageResource(R.drawable.icon_bell);
                    }
                }
            });
        }
    }


    private void findViews() {
        // The action bar is set up first and the rows after it; setListeners at the end needs
        // every row field assigned, or it would dereference null.
        setActionBar();
        btn_home = (LinearLayout) findViewById(R.id.btn_home);
        btn_appointment = (LinearLayout) findViewById(R.id.btn_appointment);
        btn_pre_customer = (LinearLayout) findViewById(R.id.btn_pre_customer);
        btn_pre_comment = (LinearLayout) findViewById(R.id.btn_pre_comment);
        btn_refund = (LinearLayout) findViewById(R.id.btn_refund);
        btn_account = (LinearLayout) findViewById(R.id.btn_account);
        btn_collection = (LinearLayout) findViewById(R.id.btn_collection);
        btn_browser_history = (LinearLayout) findViewById(R.id.btn_browser_history);
        btn_identity = (LinearLayout) findViewById(R.id.btn_identity);
        btn_update_password = (LinearLayout) findViewById(R.id.btn_update_password);
        btn_blacklist = (LinearLayout) findViewById(R.id.btn_blacklist);
        // The avatar view is looked up under the layout id icon_trade_type.
        img_avatar = (ImageView) findViewById(R.id.icon_trade_type);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);


        setListeners();


    }

    private boolean isArtist() {
        // Reads from the cached current user, so a signed-in user is required; for example "1,3"
        // splits into two parts and counts as an artist.
        String at = HMApplication.getCurrentUser().getArtist_type();
        // A null or empty value, or a value made only of commas, counts as not an artist.
        if (at == null || "".equals(at) || at.split(",").length <= 0) {
            return false;
        }
        return true;
    }

    public void onHomeBtnClickHandler() {
        {
            // Artists get their own home page screen; everyone else gets the generic home page,
            // given a User under the key data.
            if (isArtist()) {
                Intent intent = new Intent(context, HomePageArtistActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, HomePageActivity_.class);
                Bundle bundle = new Bundle();
                // Only the id is copied into a new User, so the serialized extra carries no other
                // field of the cached user.
                User user = new User();
                user.setId(HMApplication.getCurrentUser().getId());
                bundle.putSerializable("data", user);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        }
    }

    public void onAppointmentBtnClickHandler() {
        // Unlike the two handlers below, this passes no key type under data.
        Intent intent = new Intent(context, AppointmentOrderActivity_.class);
        startActivity(intent);
    }

    /**
     * 待顾客清单 被客户预约的所有订单
     */
    public void onPreCustomerBtnClickHandler() {
        Intent intent = new Intent(context, AppointmentOrderActivity_.class);

        Bundle bundle = new Bundle();
        // The string under data tells the shared order list which orders to load; PRE_CONSUME is
        // used for orders customers booked with this user.
        bundle.putString("data", OrderRequestParams.KeyType.PRE_CONSUME);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 我的待评论 预约完成但是还没有进行评论的订单
     */
    public void onPreCommentClickHandler() {
        Intent intent = new Intent(context, AppointmentOrderActivity_.class);

        Bundle bundle = new Bundle();
        // Same screen as above, filtered by PRE_COMMENT to finished bookings without a comment
        // yet.
        bundle.putString("data", OrderRequestParams.KeyType.PRE_COMMENT);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 退款 预约已经付款退款正在处理或已经退款的订单
     */
    public void onRefundClickHandler() {
        Intent intent = new Intent(context, RefundOrderListActivity.class);

        Bundle bundle = new Bundle();
        // This list is given the filter under keytype rather than data, plus the label 退款 under
        // type.
        bundle.putString("keytype", OrderRequestParams.KeyType.PRE_REFUND);
        bundle.putString("type", "退款");

        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * 我的账户
     */
    public void onAccountClickHandler() {
        Intent i = new Intent(this, MyAccountActivity_.class);
        startActivity(i);
    }

    /**
     * 收藏
     */
    public void onCollectionClickHandler() {
        Intent i = new Intent(this, CollectionActivity.class);
        startActivity(i);
    }

    /**
     * 浏览记录
     */
    public void onBrowerHistory() {
        Intent intent = new Intent(context, ServiceHistoryActivity.class);
        startActivity(intent);
    }

    /**
     * 身份认证
     */
    public void onIdentityBtnClickHandler() {

        // Asks for page 0 of the authentication list with the user's token; the text 获取进度 is
        // handed to the loader along with the request.
        String url = HMApplication.getRemoteInterfaceUrl(Constants.AUTH_LIST_URL_SUFFIX);
        Map<String, String> params = new HashMap<>();
        params.put("token", HMApplication.getCurrentUser().getToken());
        params.put("page", "0");

        HttpUtil.loadJsonObject(url, params, "获取进度", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject object;
                try {
                    // The records sit at infor.listItems; infor is turned back into text, passed
                    // through HttpUtil.repairJsonString and parsed again, so the repair applies
                    // before listItems is read.
                    object = response.getJSONObject("infor");
                    String str = object.toString();
                    str = HttpUtil.repairJsonString(str);
                    JSONArray listItems = new JSONObject(str).getJSONArray("listItems");

                    Gson gson = new Gson();
                    Progress[] list = gson.fromJson(listItems.toString(), Progress[].class);
                    // Even one record opens the progress screen; an empty array opens AuthActivity
                    // so an application can be started.
                    if (list.length > 0) {
                        Intent intent = new Intent(MineActivity.this.context, AuthProgressActivity.class);
                        MineActivity.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(MineActivity.this.context, AuthActivity.class);
                        MineActivity.this.startActivity(intent);
                    }
                } catch (JSONException e) {
                    // A missing infor or listItems key ends here: the trace is printed, no screen
                    // opens, and the tap has no visible effect.
                    e.printStackTrace();
                }


            }
        });
    }

    public void onUpdatePasswordBtnClickHandler() {
        Intent intent = new Intent(context, PasswordManagerActivity.class);
        startActivity(intent);
    }

    public void onBlackListBtnClickHandler() {
        Intent i = new Intent(this, BlackListActivity.class);
        startActivity(i);
    }


    @Override
    public void onClick(View v) {
        // Dispatch is by view id, and a view with no case is ignored; a new row needs a field, a
        // findViewById, a setListeners line and a case here.
        switch (v.getId()) {
            case R.id.btn_pre_customer:
                onPreCustomerBtnClickHandler();
                break;
            case R.id.btn_pre_comment:
                onPreCommentClickHandler();
                break;
            case R.id.btn_home:
                onHomeBtnClickHandler();
                break;
            case R.id.btn_appointment:
                onAppointmentBtnClickHandler();
                break;
            case R.id.btn_refund:
                onRefundClickHandler();
                break;
            case R.id.btn_account:
                onAccountClickHandler();
                break;
            case R.id.btn_collection:
                onCollectionClickHandler();
                break;
            case R.id.btn_browser_history:
                onBrowerHistory();
                break;
            case R.id.btn_identity:
                onIdentityBtnClickHandler();
                break;
            case R.id.btn_update_password:
                onUpdatePasswordBtnClickHandler();
                break;
            case R.id.btn_blacklist:
                onBlackListBtnClickHandler();
                break;

        }
    }

    public void setListeners() {
        // All rows share this activity as their listener, so onClick needs a case for each of
        // them.
        btn_home.setOnClickListener(this);
        btn_appointment.setOnClickListener(this);
        btn_pre_customer.setOnClickListener(this);
        btn_pre_comment.setOnClickListener(this);
        btn_refund.setOnClickListener(this);
        btn_account.setOnClickListener(this);
        btn_collection.setOnClickListener(this);
        btn_browser_history.setOnClickListener(this);
        btn_identity.setOnClickListener(this);
        btn_update_password.setOnClickListener(this);
        btn_blacklist.setOnClickListener(this);
    }

    private void setActionBar() {
        mActionBar = (HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle("我的");
        mActionBar.setLeftImageResource(R.drawable.icon_setting);
        // Starts with the plain bell; onResume replaces it once the fresh unread count arrives.
        mActionBar.setRightImageResource(R.drawable.icon_bell);
        mActionBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingActivity_.class);
                startActivity(intent);
            }
        });
        mActionBar.setRightViewImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MessageActivity.class);
                startActivity(intent);
            }
        });

    }
}
