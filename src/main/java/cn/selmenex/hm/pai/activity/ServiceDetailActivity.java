/*
 * Shows one service record handed in through the intent extra "data" and lets the user act on it.
 * onCreate binds the views, wires the click handlers and fills the content area with a detail
 * fragment built from that intent record. Every onResume fetches the record again by id through
 * BlogUtil.getOne. A successful fetch fills the header, icons, collect icon and image pager, then
 * stores the result in entity; a failed fetch shows a toast and closes the screen. Most handlers
 * read entity and return early or show a toast while it is still null, so they only work once a
 * fetch has succeeded.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.BlogUtil;
import cn.selmenex.hm.pai.butil.OnFailureListener;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.UserUtil;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.entity.ImgItem;
import cn.selmenex.hm.pai.entity.IndexAd;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.fragment.ReplayFixedListFragment;
import cn.selmenex.hm.pai.fragment.ServiceDetailFragment;
import cn.selmenex.hm.pai.rp.AuthSaveRequestParams;
import cn.selmenex.hm.pai.rp.ReplayListRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.MoneyUtil;
import cn.selmenex.hm.pai.util.PhotoViewUtil;
import cn.selmenex.hm.pai.util.ShareUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.vpi.ViewPagerOneFragmentAdapter;
import cn.selmenex.hm.pai.widget.AppointmentDialog;
import cn.selmenex.hm.pai.widget.HMActionBar;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceDetailActivity extends BaseActivity implements View.OnClickListener {

    private static String tag = ServiceDetailActivity.class.getSimpleName();
    private TextView tv_name;
    private TextView tv_price;
    /**
     * Record from the intent extras: its id drives each reload, and it is what the detail tab
     * shows.
     */
    private Blog service;
    private ImageView img_avatar;
    private TextView tv_nickname;
    private Context context;
    private LinearLayout con_score;
    /**
     * Stays null until the first successful fetch and is replaced on each later one; share,
     * collect, reviews, chat and the artist home page all read it.
     */
    private Blog entity;
    private HMActionBar mActionBar;
    private ImageView img_artist_type_camera;
    private ImageView img_artist_type_video;
    private ImageView img_artist_type_movie;

    private Button btn_detail, btn_evaluation;
    private LinearLayout btn_consult, btn_appointment;
    private RelativeLayout btn_artist_detail;
    private ViewPagerOneFragmentAdapter mAdapter;
    private ViewPager mPager;
    private PageIndicator mIndicator;
    private LinearLayout con_bottom;

    /**
     * Builds two lists in step, small image URLs for the pager and large URLs for the full-screen
     * viewer, so the same index points at the same picture in both. The adapter is made only on
     * the first call; later calls find it set, leave the existing adapter and its lists as they
     * are, and throw the new lists away.
     */
    public void initViewPager(final Blog service) {
        final List<IndexAd> adList = new LinkedList<IndexAd>();
        final ArrayList<String> arrayList = new ArrayList<String>();
        for (ImgItem img : service.imgItems) {
            IndexAd ad = new IndexAd();
            ad.imgurl = img.getImgurl();
            adList.add(ad);
            arrayList.add(img.getImgurlbig());
        }
        if (mAdapter == null) {
            mAdapter = new ViewPagerOneFragmentAdapter(getSupportFragmentManager(), adList, new ViewPagerOneFragmentAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Fragment fragment, View view, IndexAd ad) {
                    // indexOf finds the clicked item's position in adList, which is also the
                    // position of its large URL; a click on the third thumbnail gives index 2 and
                    // opens arrayList[2].
                    PhotoViewUtil.imageBrower(context, adList.indexOf(ad), arrayList);
                }
            });
            mPager.setAdapter(mAdapter);
            mIndicator.setViewPager(mPager);
        }
    }

    /**
     * Fills the header from a freshly fetched record and is called before entity is assigned to
     * that record.
     */
    public void setEntity(Blog service) {
        btn_evaluation.setText(String.format("客户口碑 %s", service.replycount));
        ImageService.displayImage(service.avatar, img_avatar, DisplayImageOptionsConstants.AVATAR_OPTIONS);
        tv_name.setText(service.name);
        tv_price.setText(MoneyUtil.toString(service.price));
        tv_nickname.setText(service.nickname);
        UserUtil.setStars(context, con_score, service.getScore());
        // artist_type holds comma-separated codes; each code that matches an AuthType constant
        // makes its icon visible. split does not trim, so a code with a space after the comma does
        // not match, and icons are only ever shown here, never hidden again.
        String[] artist_types = service.artist_type.split(",");
        List<String> typeList = Arrays.asList(artist_types);
        if (typeList.contains(AuthSaveRequestParams.AuthType.CAMERA)) {
            img_artist_type_camera.setVisibility(View.VISIBLE);
        }
        if (typeList.contains(AuthSaveRequestParams.AuthType.VIDEO)) {
            img_artist_type_video.setVisibility(View.VISIBLE);
        }
        if (typeList.contains(AuthSaveRequestParams.AuthType.MOVIE)) {
            img_artist_type_movie.setVisibility(View.VISIBLE);
        }
        // A collectflag of 0 gives the plain icon; any other value gives the selected icon.
        if (service.collectflag == 0) {
            mActionBar.setRightImageResource2(R.drawable.icon_attention);
        } else {
            mActionBar.setRightImageResource2(R.drawable.icon_attention_selected);
        }

        // The consult and appointment bar is hidden when UserUtil.isMyHomePage says the record's
        // user is the current one.
        if (UserUtil.isMyHomePage(service.getUserEntity())) {
            con_bottom.setVisibility(View.GONE);
        }

        initViewPager(service);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        this.context = this;
        // getExtras() returns null when the starting intent has no extras, and the call on it then
        // throws, so callers must always put a Blog under "data".
        service = (Blog) getIntent().getExtras().getSerializable("data");
        findViews();
        // The detail tab is shown right away from the intent record, before any fetch completes.
        replaceServiceDetailFragment();
    }


    public void replaceServiceDetailFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", service);
        ServiceDetailFragment fragment = new ServiceDetailFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.con_content, fragment).commit();
    }

    public void loadServiceDetailAndSetEntity() {
        // Called on every resume; on success the header is filled, then entity is set, and on
        // failure the user is told no matching service was found and the screen closes.
        BlogUtil.getOne(context, service.id + "", new OnSuccessListener<Blog>() {
            @Override
            public void onSuccess(Blog blog) {
                setEntity(blog);
                entity = blog;
            }
        }, new OnFailureListener<String>() {
            @Override
            public void onFailure(String code) {
                ToastUtil.simpleToastCenter(context, "没有找到对应的服务信息");
                finish();
            }
        });
    }

    private void findViews() {
        setActionBar();
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        img_avatar = (ImageView) findViewById(R.id.icon_trade_type);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        img_artist_type_camera = (ImageView) findViewById(R.id.img_artist_type_camera);
        img_artist_type_video = (ImageView) findViewById(R.id.img_artist_type_video);
        img_artist_type_movie = (ImageView) findViewById(R.id.img_artist_type_movie);
        con_score = (LinearLayout) findViewById(R.id.con_score);

        btn_detail = (Button) findViewById(R.id.btn_detail);
        btn_evaluation = (Button) findViewById(R.id.btn_evaluation);
        con_bottom = (LinearLayout) findViewById(R.id.con_bottom);
        btn_consult = (LinearLayout) findViewById(R.id.btn_consult);
        btn_appointment = (LinearLayout) findViewById(R.id.btn_appointment);
        btn_artist_detail = (RelativeLayout) findViewById(R.id.btn_artist_detail);

        mPager = (ViewPager) findViewById(R.id.pager);
        // The indicator is read as a CirclePageIndicator but kept only through the PageIndicator
        // interface.
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        setListeners();
    }

    @Override
    public void onClick(View v) {
        // Each of the five ids here is registered with this listener in setListeners; any other id
        // is ignored.
        switch (v.getId()) {
            case R.id.btn_appointment:
                onAppointmentBtnClickHandler();
                break;
            case R.id.btn_artist_detail:
                onGotoHome();
                break;
            case R.id.btn_detail:
                onDetailBtnClickHandler();
                break;
            case R.id.btn_evaluation:
                onEvaluationClickHandler();
                break;
            case R.id.btn_consult:
                onConsultClickHandler();
                break;
            default:
                break;
        }
    }

    // 跳转到艺人的首页
    public void onGotoHome() {
        // Does nothing until a fetch has filled entity.
        if (entity == null) return;
        User user = entity.getUserEntity();
        Intent toProfile = new Intent(context, HomePageActivity_.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", user);
        toProfile.putExtras(bundle);
        startActivity(toProfile);
    }

    public void onConsultClickHandler() {
        Intent intent = new Intent(context, ChatActivity.class);
        Bundle bundle = new Bundle();
        // Only this handler tells the user when the load has not finished yet.
        if (entity == null) {
            ToastUtil.simpleToastCenter(context, "请检查网络");
        } else {
            // The chat screen gets the record's client id as a string together with its nickname.
            bundle.putString("to_id", "" + entity.getClient_id());
            bundle.putString("nickname", entity.getNickname());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Marks the left button selected and the right one not, then replaces the content area with a
     * new detail fragment. It uses the intent record, not entity, so it works even before any
     * fetch.
     */
    public void onDetailBtnClickHandler() {
        btn_detail.setBackgroundResource(R.drawable.btn_left_corner_selected);
        btn_detail.setTextColor(getResources().getColor(R.color.white));
        btn_evaluation.setBackgroundResource(R.drawable.btn_right_corner_unselect);
        btn_evaluation.setTextColor(getResources().getColor(R.color.black));
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", service);
        ServiceDetailFragment fragment = new ServiceDetailFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.con_content, fragment).commit();

    }

    /**
     * Needs the fetched record, since its id keys the review list; before that the tap is ignored
     * and the tab styles stay as they were.
     */
    public void onEvaluationClickHandler() {
        if (entity == null) return;
        btn_detail.setBackgroundResource(R.drawable.btn_left_corner_unselect);
        btn_detail.setTextColor(getResources().getColor(R.color.black));
        btn_evaluation.setBackgroundResource(R.drawable.btn_right_corner_selected);
        btn_evaluation.setTextColor(getResources().getColor(R.color.white));
        ReplayListRequestParams params = new ReplayListRequestParams();
        params.keytype = "2";
        params.keyid = entity.id + "";
        params.page = "0";
        Bundle bundle = new Bundle();
        // keytype "2" is the same key type the collect request sends, and page "0" asks for the
        // first page of reviews.
        bundle.putString("keytype", "2");
        bundle.putString("keyid", entity.id + "");
        bundle.putString("page", "0");
        ReplayFixedListFragment replayFixedListFragment = new ReplayFixedListFragment();
        // The star score is cut to a whole number, so 4.7 shows as 4 stars.
        replayFixedListFragment.setRatingBarStars((int) entity.getStarscore());
        replayFixedListFragment.setBtnMoreOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's "more" button opens the full comment list with the fetched
                // record.
                Intent moreComment = new Intent(context, MoreCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", entity);
                moreComment.putExtras(bundle);
                startActivity(moreComment);
            }
        });
        replayFixedListFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.con_content, replayFixedListFragment).commit();
    }


    /**
     * Opens the appointment form; its next button checks the input and only moves on when every
     * check passes. A failed check leaves the dialog open with a toast.
     */
    public void onAppointmentBtnClickHandler() {
        AppointmentDialog.Builder builder = new AppointmentDialog.Builder(context);
        builder.setNextButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppointmentDialog appointmentDialog = (AppointmentDialog) dialog;
                if (appointmentDialog.name == null || "".equals(appointmentDialog.name)) {
                    ToastUtil.simpleToastCenter(context, "请填写姓名");
                    return;
                }
                if (appointmentDialog.contact == null || "".equals(appointmentDialog.contact)) {
                    ToastUtil.simpleToastCenter(context, "请填写联系方式");
                    return;
                }
                // Only the length is checked: a 10-character contact such as "1380013800" is
                // rejected, while any 11 characters pass.
                if (appointmentDialog.contact.length() != 11) {
                    ToastUtil.simpleToastCenter(context, "请填写正确的联系方式");
                    return;
                }
                // An empty comment is replaced with "无" so the next screen always receives some
                // text.
                if (appointmentDialog.comment == null || "".equals(appointmentDialog.comment)) {
                    appointmentDialog.comment = "无";
                }
                Intent intent = new Intent(context, AppointmentActivity_.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", entity);
                bundle.putString("appointment_name", appointmentDialog.name);
                bundle.putString("appointment_contact", appointmentDialog.contact);
                bundle.putString("appointment_comment", appointmentDialog.comment);
                intent.putExtras(bundle);
                startActivity(intent);
                // The dialog is dismissed only after the appointment screen has been started.
                appointmentDialog.dismiss();
            }
        });
        AppointmentDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here, not only in onCreate, refreshes the collect state and reply count
        // whenever the user returns to this screen.
        loadServiceDetailAndSetEntity();
    }

    public void setListeners() {
        btn_detail.setOnClickListener(this);
        btn_evaluation.setOnClickListener(this);
        btn_consult.setOnClickListener(this);
        btn_appointment.setOnClickListener(this);
        btn_artist_detail.setOnClickListener(this);
    }

    /**
     * The collect icon starts unselected and is corrected by setEntity once the fetch succeeds.
     */
    private void setActionBar() {
        mActionBar = (HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle("详情");
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
        mActionBar.setRightImageResource(R.drawable.icon_share);
        mActionBar.setRightImageResource2(R.drawable.icon_attention);
        mActionBar.setRightViewImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the fetched record, so taps made before the fetch are ignored.
                if (entity == null) return;
                ShareUtil.share(context, entity);
            }
        });
        mActionBar.setRightViewImageOnClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCollectOrNotHandler();
            }
        });
    }

    /**
     * Toggles the collect state on the server. It gives up with a network toast when the remote
     * URL is empty or no user is logged in.
     */
    public void onCollectOrNotHandler() {
        if (entity == null) return;
        String url = HMApplication.getRemoteInterfaceUrl(Constants.FOLLOW_COLLECT_OPERATOR_URL_SUFFIX);
        if (TextUtils.isEmpty(url) || HMApplication.getCurrentUser() == null) {
            ToastUtil.checkNetToast(context);
        } else {

            Map<String, String> params = new HashMap<String, String>();
            params.put("token", HMApplication.getCurrentUser().getToken());
            params.put("keytype", "2");
            params.put("keyid", entity.id + "");
            // oper "1" asks to collect when the local flag is 0, and "2" asks to cancel otherwise.
            if (entity.collectflag == 0) {
                params.put("oper", "1");
            } else {
                params.put("oper", "2");
            }
            HttpUtil.loadJsonObject(
                    url,
                    params,
                    "收藏、取消收藏",
                    new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // On success the local flag and icon are flipped without a refetch:
                            // flag 0 sends oper "1", and success sets the flag to 1 and shows the
                            // selected icon.
                            if (entity.collectflag == 0) {
                                mActionBar.setRightImageResource2(R.drawable.icon_attention_selected);
                                entity.collectflag = 1;
                                ToastUtil.showToastwithImage(context, "收藏成功", R.drawable.icon_sure);
                            } else {
                                mActionBar.setRightImageResource2(R.drawable.icon_attention);
                                entity.collectflag = 0;
                                ToastUtil.showToastwithImage(context, "取消收藏", R.drawable.icon_sure);
                            }
                        }
                    });
        }
    }

}
