/*
 * Shows a user's profile page: the header, the score stars, the follow/message/share or edit
 * buttons, a row of work icons, and three tabs, the first of which hosts a post list fragment. The
 * user passed in the intent extra drives the first post load in onCreate. Each onResume fetches
 * the full user into entity through UserUtil.getOne, and setEntity then fills the views. Most
 * handlers return early while entity is null. One View.OnClickListener, this activity, receives
 * every click and dispatches on the view id.
 */
package cn.selmenex.hm.pai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.UserUtil;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.fragment.HomeShowImagePFragment;
import cn.selmenex.hm.pai.rp.PostListRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DensityUtil;
import cn.selmenex.hm.pai.util.DialogUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.PhotoViewUtil;
import cn.selmenex.hm.pai.util.ShareUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.CommonBottomDialog;
import cn.selmenex.hm.pai.widget.HMActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_home_page)
public class HomePageActivity extends BaseActivity implements View.OnClickListener {
    @ViewById
    HMActionBar action_bar;

    @ViewById
    ImageView img_avatar;
    @ViewById
    TextView tv_gender_and_districtname;
    @ViewById
    ImageButton imgbtn_expand;
    @ViewById
    TextView tv_seftsign;
    @ViewById
    RelativeLayout rll_brief;

    @ViewById
    LinearLayout con_score;
    @ViewById
    LinearLayout btn_tab_show_image;
    @ViewById
    LinearLayout btn_tab_follow;
    @ViewById
    LinearLayout btn_tab_like;

    @ViewById
    TextView tv_count_imgshow;
    @ViewById
    TextView tv_showimage;
    @ViewById
    View show_img_view_line;
    @ViewById
    ImageView btn_camera_icon;
    @ViewById
    ImageView btn_video_icon;
    @ViewById
    ImageView btn_movie_icon;


    @ViewById
    TextView tv_count_follow;
    @ViewById
    TextView tv_follow;
    @ViewById
    View follow_view_line;

    @ViewById
    TextView tv_count_fans;
    @ViewById
    TextView tv_fans;
    @ViewById
    View like_view_line;

    @ViewById
    Button btn_follow;
    @ViewById
    Button btn_letter;
    @ViewById
    Button btn_share;
    @ViewById
    Button btn_edit_profile;



    /**
     * The user handed in under the intent key "data". Only its id and its artist status are read;
     * onCreate and onResume dereference it, so the extra must be present.
     */
    @Extra("data")
    User userExotic;
    private static String tag = HomePageActivity.class.getSimpleName();
    /**
     * Starts false, so the brief block begins collapsed; onExpandImageBtnClickHandler flips it on
     * each tap.
     */
    private boolean isExpend = false;
    /**
     * Set to this in onCreate, before any handler or callback that builds an Intent, dialog or
     * toast from it.
     */
    private Context context;
    /**
     * The fully loaded user, null until the first getOne callback. isMyHomePage, the dialogs and
     * most click handlers read it instead of userExotic.
     */
    private User entity;



    /**
     * Runs once the injected views exist. It selects the show-image tab's underline and attaches
     * the fixed listeners; the work icons get theirs later, in setFunctionBar.
     */
    @AfterViews
    void onAfterViews() {
        setActionBar();
        // The active tab's line takes R.color.unselected and the other two take R.color.selected;
        // onResume and the tab handlers repeat this same pattern.
        show_img_view_line.setBackgroundResource(R.color.unselected);
        follow_view_line.setBackgroundResource(R.color.selected);
        like_view_line.setBackgroundResource(R.color.selected);
        setListeners();
    }

    /**
     * Makes the camera, movie and video icons clickable and swaps in their active drawables, but
     * only for an artist whose page is either the viewer's own or has a blackflag other than "1".
     * Each icon is enabled on its own role check, so an artist with one role gets one live icon.
     * Otherwise the icons keep whatever state the layout gave them.
     */
    public void setFunctionBar(User entity){
        if (UserUtil.isArtist(entity) && (isMyHomePage()||!"1".equals(entity.getBlackflag()))) {
            if (UserUtil.isCameraist(entity)) {
                btn_camera_icon.setClickable(true);
                btn_camera_icon.setOnClickListener(this);
                btn_camera_icon.setImageResource(R.drawable.userindex_camera_icon);
            }
            if (UserUtil.isMovieist(entity)) {
                btn_movie_icon.setClickable(true);
                btn_movie_icon.setOnClickListener(this);
                btn_movie_icon.setImageResource(R.drawable.userindex_movie_icon);
            }
            if (UserUtil.isVideoist(entity)) {
                btn_video_icon.setClickable(true);
                btn_video_icon.setOnClickListener(this);
                btn_video_icon.setImageResource(R.drawable.userindex_video_icon);
            }
        }
    }

    /**
     * The four branches cover every combination of own-page and artist. Own page: show edit and
     * hide follow, letter and share. Someone else's page: show follow and letter, plus share only
     * for an artist. The work icons appear only for artists. The score row is visible in every
     * case.
     */
    private void setShortcut() {
        if (isMyHomePage() && isArtist()) {
            con_score.setVisibility(View.VISIBLE);
            btn_edit_profile.setVisibility(View.VISIBLE);
            btn_follow.setVisibility(View.GONE);
            btn_letter.setVisibility(View.GONE);
            btn_share.setVisibility(View.GONE);
            btn_camera_icon.setVisibility(View.VISIBLE);
            btn_video_icon.setVisibility(View.VISIBLE);
            btn_movie_icon.setVisibility(View.VISIBLE);


        } else if (isMyHomePage() && !isArtist()) {
            con_score.setVisibility(View.VISIBLE);
            btn_edit_profile.setVisibility(View.VISIBLE);
            btn_follow.setVisibility(View.GONE);
            btn_letter.setVisibility(View.GONE);
            btn_share.setVisibility(View.GONE);
            btn_camera_icon.setVisibility(View.GONE);
            btn_video_icon.setVisibility(View.GONE);
            btn_movie_icon.setVisibility(View.GONE);

        } else if (!isMyHomePage() && isArtist()) {
            con_score.setVisibility(View.VISIBLE);
            btn_edit_profile.setVisibility(View.GONE);
            btn_follow.setVisibility(View.VISIBLE);
            btn_letter.setVisibility(View.VISIBLE);
            btn_share.setVisibility(View.VISIBLE);
            btn_camera_icon.setVisibility(View.VISIBLE);
            btn_video_icon.setVisibility(View.VISIBLE);
            btn_movie_icon.setVisibility(View.VISIBLE);

        } else if (!isMyHomePage() && !isArtist()) {
            con_score.setVisibility(View.VISIBLE);
            btn_edit_profile.setVisibility(View.GONE);
            btn_follow.setVisibility(View.VISIBLE);
            btn_letter.setVisibility(View.VISIBLE);
            btn_share.setVisibility(View.GONE);
            btn_camera_icon.setVisibility(View.GONE);
            btn_video_icon.setVisibility(View.GONE);
            btn_movie_icon.setVisibility(View.GONE);
        }
    }


    /**
     * Decides from entity, so this is only meaningful once the user has loaded. setEntity and the
     * getOne callback call it after entity is set.
     */
    private boolean isMyHomePage() {
        return UserUtil.isMyHomePage(entity);
    }

    /**
     * Decides from the intent extra, not from entity, so it already works before the user has
     * loaded.
     */
    private boolean isArtist() {
        return UserUtil.isArtist(userExotic);
    }


    /**
     * 对于其他人的主页，右侧显示
     *
     * @param user
     */
    public void setEntity(User user) {
        // Fills the header, buttons and counts from the loaded user; the getOne callback is its
        // only caller here, with entity already equal to user.
        action_bar.setTitle(user.getNickname());
        ImageService.displayImage(user.getAvatar(), img_avatar, DisplayImageOptionsConstants.HOME_PAGE_AVATAR);
        if(user.getDistrict_name()==null){
            // Changes the passed user object itself, so entity keeps "无" as its district after
            // this call.
            user.setDistrict_name("无");
        }
        // A sex of "男" and a missing district give the text "男，无".
        tv_gender_and_districtname.setText(String.format("%s，%s", user.getSex(), user.getDistrict_name()));
        //============加载空间
        setShortcut();
        //============加载明星
        UserUtil.setStars(context, con_score,user.getScore());
        //============快捷操作按钮（对自己与对别人的主页 不一样）
        if (isMyHomePage() && isArtist()) {
            // Only the viewer's own artist page gets the add icon, which opens the publish dialog.
            action_bar.setRightImageResource(R.drawable.icon_artist_add);
            action_bar.setRightViewImageOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calloutPublishWorkOrServiceDialog();
                }
            });

        } else if ((!isMyHomePage() || isArtist()) && !isMyHomePage()) {
            // Any followflag other than "0" or "1" leaves the button text as the layout set it.
            if (user.getFollowflag().equals("0")) {
                btn_follow.setText("关注");
            } else if (user.getFollowflag().equals("1")) {
                btn_follow.setText("取消关注");
            }
            action_bar.setRightImageResource(R.drawable.icon_mainpage_more);
            action_bar.setRightViewImageOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calloutPublishBlackOrLetterDialog();
                }
            });
        }
        //============其他相关数字
        tv_seftsign.setText(user.getSelfsign());
        // Concatenating with "" turns the numeric counts into text, so a count of 12 is shown as
        // "12".
        tv_count_imgshow.setText("" + user.getImgshow_count());
        tv_count_follow.setText("" + user.getFollow_count());
        tv_count_fans.setText("" + user.getFans_count());
        //============设置function bar
        setFunctionBar(user);
    }

    /**
     * A bottom sheet with two entries; each starts its publishing activity. This listener exists
     * only on the viewer's own artist page.
     */
    private void calloutPublishWorkOrServiceDialog() {
        CommonBottomDialog.Builder customBuilder = new CommonBottomDialog.Builder(context);
        customBuilder.setTitan("作品",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, PublishWorkActivity.class);
                        startActivity(intent);
                    }
                }).setZous("服务",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent(context, PublishServiceActivity.class);
                        startActivity(intent);
                    }
                });
        Dialog dialog = customBuilder.create();
        // The cast assumes context is this activity, which onCreate guarantees.
        DialogUtil.setSizeAndPosition((Activity) context, dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Reachable only from the right-side action that setEntity installs, so entity is loaded here.
     * A null flag counts as "0", so a user with no flag data is offered the "add" action for both
     * entries.
     */
    private void calloutPublishBlackOrLetterDialog() {
        final String blackflag;
        if (entity.getBlackflag() != null) {
            blackflag = entity.getBlackflag();
        } else {
            blackflag = "0";
        }
        final String blackmsgflag;
        if (entity.getBlackmsgflag() != null) {
            blackmsgflag = entity.getBlackmsgflag();
        } else {
            blackmsgflag = "0";
        }
        // The labels show the action the next tap would take, so they flip after each successful
        // call.
        String itemContent1;
        String itemContent2;
        if (blackflag.equals("0")) {
            itemContent1 = "加入黑名单";
        } else {
            itemContent1 = "移除黑名单";
        }
        if (blackmsgflag.equals("0")) {
            itemContent2 = "不允许ta对我发私信";
        } else {
            itemContent2 = "取消屏蔽";
        }
        CommonBottomDialog.Builder customBuilder = new CommonBottomDialog.Builder(context);
        // The final locals capture the flag values at the time the dialog was built. The request
        // and the success branch both use those values, even if entity changes while the request
        // is running.
        customBuilder.setTitan(itemContent1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Posts to the same endpoint as following, with keytype "4" and the
                        // entity's id. oper is "1" when blackflag was "0" and "2" otherwise.
                        String url = HMApplication.getRemoteInterfaceUrl(Constants.FOLLOW_COLLECT_OPERATOR_URL_SUFFIX);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("token", HMApplication.getCurrentUser().getToken());
                        params.put("keytype", "4");
                        params.put("keyid", entity.getId() + "");
                        params.put("oper", blackflag.equals("0") ? "1" : "2");
                        HttpUtil.loadJsonObject(url, params, "黑名单操作", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                            @Override
                            public void onSuccess(JSONObject response) {
                                // The server's response body is not inspected; any success updates
                                // the local flag so that the next dialog offers the opposite
                                // action.
                                if (blackflag.equals("0")) {
                                    entity.setBlackflag("1");
                                    ToastUtil.simpleToastCenter(context, "加入黑名单");
                                } else {
                                    entity.setBlackflag("0");
                                    ToastUtil.simpleToastCenter(context, "移除黑名单");
                                }
                            }
                        });
                    }
                }
        ).setZous(itemContent2,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Same request shape as the first entry but with keytype "6", and oper is
                        // derived from blackmsgflag.
                        String url = HMApplication.getRemoteInterfaceUrl(Constants.FOLLOW_COLLECT_OPERATOR_URL_SUFFIX);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("token", HMApplication.getCurrentUser().getToken());
                        params.put("keytype", "6");
                        params.put("keyid", "" + entity.getId());
                        params.put("oper", blackmsgflag.equals("0") ? "1" : "2");
                        HttpUtil.loadJsonObject(url, params, "屏蔽操作", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                            @Override
                            public void onSuccess(JSONObject response) {
                                if (blackmsgflag.equals("0")) {
                                    entity.setBlackmsgflag("1");
                                    ToastUtil.simpleToastCenter(context, "屏蔽成功");
                                } else {
                                    entity.setBlackmsgflag("0");
                                    ToastUtil.simpleToastCenter(context, "取消屏蔽");
                                }
                            }
                        });
                    }
                }
        );
        CommonBottomDialog dialog = customBuilder.create();
        DialogUtil.setSizeAndPosition((Activity) context, dialog);
        dialog.show();
    }


    /**
     * The query uses userExotic's id as client_id, so it can run in onCreate before entity exists.
     * The other fields are fixed: page "0" and the same keytype, keyid and orderby on every call.
     */
    private void loadHomeShowImageData() {
        PostListRequestParams postListRequestParams = new PostListRequestParams();
        postListRequestParams.token = HMApplication.getCurrentUser().getToken();
        postListRequestParams.keytype = "1";
        postListRequestParams.keyid = "0";
        postListRequestParams.page = "0";
        postListRequestParams.client_id = userExotic.getId() + "";
        postListRequestParams.orderby = "6";
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        //postListRequestParams也会放到fragment的arguments里面
        Bundle arguments = new Bundle();
        arguments.putSerializable("requestParams", postListRequestParams);
        Fragment fragment = new HomeShowImagePFragment();
        fragment.setArguments(arguments);
        // Replacing, rather than adding, means each tap on the show-image tab swaps in a new
        // fragment holding the same parameters.
        ft.replace(R.id.tab_content, fragment);
        // Allowing state loss keeps the commit from throwing when the activity's state has already
        // been saved, at the cost of losing this change if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * 根据用户ID/id获取用户数据，并设置对应的Entity，并显示出来
     *
     * @param id
     */
    public void loadUserByIdAndSetEntity(String id) {
        // Called from onResume, so the user is fetched again on every return to the page. Each
        // result overwrites entity and redraws the header.
        UserUtil.getOne(context, id, new OnSuccessListener<User>() {
            @Override
            public void onSuccess(User user) {
                // Until this callback runs, entity is null, and the handlers that read it return
                // at once.
                entity = user;
                setEntity(entity);
                // On the viewer's own page, the fresh avatar is copied into the shared current
                // user so that other screens pick it up.
                if (isMyHomePage()) {
                    HMApplication.getCurrentUser().setAvatar(entity.getAvatar());
                }
            }
        });
    }

    /**
     * 扩展按钮
     */
    public void onExpandImageBtnClickHandler() {
        // Expanded: the brief block wraps its content and the self-sign text may use any number of
        // lines. Collapsed: the block is fixed at 130dp, converted to pixels for this screen, and
        // the text is cut to one line.
        if (!isExpend) {
            Log.d("TAG", "扩展");
            imgbtn_expand.setImageResource(R.drawable.head_up_icon);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rll_brief.setLayoutParams(params);
            tv_seftsign.setMinLines(0);
            tv_seftsign.setMaxLines(Integer.MAX_VALUE);
            isExpend = true;

        } else {
            Log.d("TAG", "收缩");
            imgbtn_expand.setImageResource(R.drawable.head_down_icon);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 130.0F));
            rll_brief.setLayoutParams(params);
            tv_seftsign.setLines(1);
            isExpend = false;
        }
    }

    public void onFollowBtnClickHandler() {
        // Until the user has loaded there is no entity to act on.
        if (entity == null) return;
        // Sends oper "1" unless followflag is exactly "1", in which case it sends "2". An unknown
        // flag is therefore treated as not yet followed.
        String url = HMApplication.getRemoteInterfaceUrl(Constants.FOLLOW_COLLECT_OPERATOR_URL_SUFFIX);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", HMApplication.getCurrentUser().getToken());
        params.put("keytype", "1");
        params.put("keyid", entity.getId() + "");
        if (entity.getFollowflag().equals("0")) {
            params.put("oper", "1");
        } else if (entity.getFollowflag().equals("1")) {
            params.put("oper", "2");
        } else {
            params.put("oper", "1");
        }
        HttpUtil.loadJsonObject(url, params, "", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                // This reads entity's flag when the response arrives, not when the tap happened.
                // With flag "0" the button becomes "取消关注" and the flag becomes "1"; with "1" the
                // reverse happens.
                if (entity.getFollowflag().equals("0")) {
                    btn_follow.setText("取消关注");
                    entity.setFollowflag("1");
                } else if (entity.getFollowflag().equals("1")) {
                    btn_follow.setText("关注");
                    entity.setFollowflag("0");
                } else {
                    btn_follow.setText("取消关注");
                    entity.setFollowflag("1");
                }
            }
        });
    }

    /**
     * Opens the chat screen, passing the other user's id as text along with their nickname.
     */
    public void onLetterTvClickHandler() {
        if (entity == null) return;
        Intent intent = new Intent(context, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("to_id", entity.getId() + "");
        bundle.putString("nickname", entity.getNickname());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Sharing needs the loaded user, so a tap before the first load does nothing.
     */
    public void onShareTvClickHandler() {
        if (entity == null) return;
        ShareUtil.share(context, entity);
    }

    /**
     * 编辑按钮，修改个人资料
     */
    public void onEditTvClickHandler() {
        // Opens the profile editor with no extras; the button is shown only on the viewer's own
        // page.
        Intent intent = new Intent(context, ProfileActivity.class);
        startActivity(intent);
    }

    /**
     * 点击各种图标的操作
     *
     * @param flag
     */
    public void onIconClickHandler(String flag) {
        // onClick passes "0" for camera, "1" for video and "2" for movie. These icons only receive
        // a listener from setFunctionBar, after entity has loaded, so entity is set whenever this
        // runs.
        Intent intent = new Intent(context, WorkAndServiceEditableActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("flag", flag);
        bundle.putSerializable("entity", entity);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Tab “秀图”标签单击处理事件
     */
    public void onShowImgTabClickHandler() {
        // Needs no loaded user, because loadHomeShowImageData reads userExotic; that is why this
        // tab has no null check while the other two tabs do.
        tv_count_imgshow.setTextColor(getResources().getColor(R.color.text_color_a));//修改 此布局中的标题文字颜色
        tv_showimage.setTextColor(getResources().getColor(R.color.text_color_a));
        loadHomeShowImageData();
        show_img_view_line.setBackgroundResource(R.color.unselected);
        follow_view_line.setBackgroundResource(R.color.selected);
        like_view_line.setBackgroundResource(R.color.selected);
    }

    /**
     * Tab “关注”标签单击处理事件
     */
    public void onFollowTabClickHandler() {
        // This tab and the fans tab open separate screens with entity under "data". The underline
        // moves to the tapped tab, and onResume moves it back to the show-image tab when the user
        // returns.
        if (entity == null) return;
        tv_count_imgshow.setTextColor(getResources().getColor(R.color.text_color_f));//修改 此布局中的标题文字颜色
        tv_showimage.setTextColor(getResources().getColor(R.color.text_color_f));
        Intent intent = new Intent(context, MyAttentionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", entity);
        intent.putExtras(bundle);
        startActivity(intent);
        show_img_view_line.setBackgroundResource(R.color.selected);
        follow_view_line.setBackgroundResource(R.color.unselected);
        like_view_line.setBackgroundResource(R.color.selected);
    }

    /**
     * Tab “粉丝”标签单击处理事件
     */
    public void onLikeTabClickHandler() {
        // Mirrors the follow tab but opens the fans screen, and the underline moves to the third
        // tab.
        if (entity == null) return;
        tv_count_imgshow.setTextColor(getResources().getColor(R.color.text_color_f));//修改 此布局中的标题文字颜色
        tv_showimage.setTextColor(getResources().getColor(R.color.text_color_f));
        Intent intent = new Intent(context, MyFansActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", entity);
        intent.putExtras(bundle);
        startActivity(intent);
        show_img_view_line.setBackgroundResource(R.color.selected);
        follow_view_line.setBackgroundResource(R.color.selected);
        like_view_line.setBackgroundResource(R.color.unselected);
    }




    @Override
    public void onClick(View view) {
        // Every listener set in this class points here. The work icon cases fire only after
        // setFunctionBar has attached them, and ids without a case are ignored.
        switch (view.getId()) {
            case R.id.img_avatar:
                onImageAvatarClickHandler();
                break;
            case R.id.btn_edit_profile:
                onEditTvClickHandler();
                break;
            case R.id.btn_follow:
                onFollowBtnClickHandler();
                break;

            case R.id.btn_letter:
                onLetterTvClickHandler();
                break;
            case R.id.btn_share:
                onShareTvClickHandler();
                break;
            case R.id.imgbtn_expand:
                onExpandImageBtnClickHandler();
                break;
            case R.id.btn_tab_show_image:
                onShowImgTabClickHandler();
                break;
            case R.id.btn_tab_follow:
                onFollowTabClickHandler();
                break;
            case R.id.btn_tab_like:
                onLikeTabClickHandler();
                break;

            case R.id.btn_camera_icon:
                onIconClickHandler("0");
                break;

            case R.id.btn_video_icon:
                onIconClickHandler("1");
                break;

            case R.id.btn_movie_icon:
                onIconClickHandler("2");
                break;
            default:
                break;
        }
    }

    /**
     * The photo viewer opens only when a large avatar URL exists, as a single-image list starting
     * at index 0. An empty or missing URL makes the tap do nothing.
     */
    private void onImageAvatarClickHandler() {
        if (entity == null) return;
        ArrayList<String> urls = new ArrayList<>();
        if (!TextUtils.isEmpty(entity.getAvatarbig())) {
            urls.add(entity.getAvatarbig());
            PhotoViewUtil.imageBrower(context, 0, urls);
        }
    }

    /**
     * Covers every clickable view except the three work icons, whose clickability depends on the
     * loaded user's roles.
     */
    public void setListeners() {
        imgbtn_expand.setOnClickListener(this);
        btn_tab_show_image.setOnClickListener(this);
        btn_tab_follow.setOnClickListener(this);
        btn_tab_like.setOnClickListener(this);
        btn_follow.setOnClickListener(this);
        btn_letter.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_edit_profile.setOnClickListener(this);
        img_avatar.setOnClickListener(this);
    }

    /**
     * Activity生命周期函数
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before loadHomeShowImageData and any callback that uses context.
        context = this;
        // Runs before onAfterViews; it needs only userExotic, not the injected views.
        loadHomeShowImageData(); //加载秀图数据
    }

    /**
     * Activity生命周期函数
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Resets the underline to the show-image tab, since the follow and fans tabs moved it
        // before leaving.
        show_img_view_line.setBackgroundResource(R.color.unselected);
        follow_view_line.setBackgroundResource(R.color.selected);
        like_view_line.setBackgroundResource(R.color.selected);
        // Reloads on every resume, so edits made in the profile editor or follow changes appear
        // when the user returns.
        loadUserByIdAndSetEntity(userExotic.getId() + "");
    }



    /**
     * Sets only the back icon; its click behaviour is not set in this class.
     */
    private void setActionBar() {
        action_bar.setLeftImageResource(R.drawable.common_back_icon);
    }
}
