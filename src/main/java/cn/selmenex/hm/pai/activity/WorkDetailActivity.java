/*
 * Shows one Blog post passed in the launching Intent under "data". The action bar title comes from
 * that passed copy, while BlogUtil.getOne fetches a fresh copy by id that fills the header, video
 * link, image strip and counters. The list_comment container is swapped between a comment-list
 * fragment and a liked-users fragment by the ll_comment and ll_like taps. Like toggling goes
 * through a remote call and changes the passed-in work object, not the fetched entity. In
 * onCreate, work must be set before findViews, because setActionBar reads work.name.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.BlogUtil;
import cn.selmenex.hm.pai.butil.OnFailureListener;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.entity.ImgItem;
import cn.selmenex.hm.pai.fragment.GoodClientsFragment;
import cn.selmenex.hm.pai.fragment.ReplayFixedListFragment;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DateUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageInfoAsyncTask;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.PhotoViewUtil;
import cn.selmenex.hm.pai.util.ShareUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WorkDetailActivity extends BaseActivity implements View.OnClickListener {
    private static String tag = WorkDetailActivity.class.getSimpleName();
    private Context context;
    /**
     * Blog received from the Intent. Its id keys every request here, and its goodflag and
     * goodcount hold the like state that the like handler toggles locally.
     */
    private Blog work;
    /**
     * Server copy of the Blog, set only when BlogUtil.getOne succeeds; it stays null until then
     * and is never refreshed after liking.
     */
    private Blog entity;
    private ImageButton btn_like;
    private HMActionBar mActionBar;
    private ImageView avatar;
    private TextView name;
    private ImageView sex;
    private TextView clocktext;
    private TextView tv_videourl;//视频网址
    private TextView tv_content;
    private LinearLayout images;
    private TextView tv_comment_num;
    private TextView likenum;
    private TextView sharenum;
    private TextView replaynum;
    /**
     * Bound to the same view id (R.id.tv_like_num) as likenum, so both fields point to one
     * TextView: setEntity writes the fetched goodcount through likenum, and the like handler
     * writes the local count through tv_likenum.
     */
    private TextView tv_likenum;
    private LinearLayout lbtn_like;
    private LinearLayout lbtn_share;
    private LinearLayout lbtn_replay;
    private LinearLayout ll_like;
    private LinearLayout ll_comment;
    private TextView tv_like_count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_detail);
        context = this;
        //接收前一个界面传递过来的Blog对象
        work = (Blog) getIntent().getExtras().getSerializable("data");
        // Views are looked up before the load starts because the async success callback writes
        // straight into them.
        findViews();
        loadDetailAndSetEntity();
        replaceReplayFiexdListFragment();// 替换评论列表
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void loadDetailAndSetEntity() {
        // On failure nothing is shown, so the views keep their layout defaults.
        BlogUtil.getOne(context, work.id + "", new OnSuccessListener<Blog>() {
            @Override
            public void onSuccess(Blog blog) {
                entity = blog;
                setEntity(entity);// 初始化当前Activity显示数据
            }
        }, new OnFailureListener<String>() {
            @Override
            public void onFailure(String t) {
            }
        });
    }

    /**
     * 替换评论列表Fragment.用户展示列表评论
     */
    public void replaceReplayFiexdListFragment() {
        Bundle arguments = new Bundle();
        // All arguments are passed as strings; keytype "2" and page "0" ask the fragment for the
        // first page of comments on this Blog.
        arguments.putString("keytype", "2");//评论或回复
        arguments.putString("keyid", work.id + "");//评论或回复的Key：Blog的id
        arguments.putString("page", "0");

        ReplayFixedListFragment fragment = new ReplayFixedListFragment();//实例化要替换到当前Activity中的Fragment
        // 监听评论更多里的按钮，点更多的时候，进入一个新的页面，显示更多评论列表。
        fragment.setBtnMoreOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MoreCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", work);
                intent.putExtras(bundle);                   // 将Blog对象，数据传递到下一个界面
                startActivity(intent);
            }
        });
        fragment.setArguments(arguments);
        // Uses the same list_comment container as replaceLikeClientFragment, so only one of the
        // two lists is shown at a time and each call discards the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.list_comment, fragment).commit();
    }

    public void findViews() {
        setActionBar();// 设置action_bar
        avatar = (ImageView) findViewById(R.id.icon_trade_type);
        name = (TextView) findViewById(R.id.tv_nickname);
        sex = (ImageView) findViewById(R.id.img_sex);
        clocktext = (TextView) findViewById(R.id.tv_clock);
        tv_videourl = (TextView) findViewById(R.id.con_content);
        tv_content = (TextView) findViewById(R.id.tv_content);
        images = (LinearLayout) findViewById(R.id.con_images);
        tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
        sharenum = (TextView) findViewById(R.id.tv_share_num);
        likenum = (TextView) findViewById(R.id.tv_like_num);
        replaynum = (TextView) findViewById(R.id.tv_replay_num);
        tv_like_count = (TextView) findViewById(R.id.tv_like_count);

        lbtn_like = (LinearLayout) findViewById(R.id.lbtn_like);
        lbtn_share = (LinearLayout) findViewById(R.id.lbtn_share);
        lbtn_replay = (LinearLayout) findViewById(R.id.lbtn_replay);
        btn_like = (ImageButton) findViewById(R.id.btn_like);
        tv_likenum = (TextView) findViewById(R.id.tv_like_num);
        ll_like = (LinearLayout) findViewById(R.id.ll_like);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        setListeners();
    }

    /**
     * 点赞，取消点赞
     */
    public void onLikeBtnClickHandler() {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.FOLLOW_COLLECT_OPERATOR_URL_SUFFIX);
        Map<String, String> params = new HashMap<String, String>();
        // Assumes HMApplication has a logged-in current user; there is no guard before reading its
        // token.
        params.put("token", HMApplication.getCurrentUser().getToken());
        params.put("keytype", "5");
        params.put("keyid", work.id + "");
        // The flag is captured when the request is built, so the response handler applies the
        // toggle the request asked for. Any goodflag other than 0 counts as liked and sends oper
        // 2.
        final String gf = work.goodflag + "";
        if (gf.equals("0")) {
            params.put("oper", "1");//oper=1时，是喜欢某个Blog；
        } else {
            params.put("oper", "2");//oper=2时，是取消喜欢该Blog。
        }
        HttpUtil.loadJsonObject(url, params, "点赞", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                //点赞成功，替换成新的数据
                replaceLikeClientFragment();

                if (gf.equals("0")) {
                    work.goodflag = 1; // 是否点赞
                    // Example: goodflag 0 and goodcount 5 become goodflag 1 and goodcount 6, and
                    // "6" is shown.
                    work.setGoodcount(work.getGoodcount() + 1);//点赞的人数，总数加1
                    tv_likenum.setText(work.getGoodcount() + "");
                    btn_like.setImageResource(R.drawable.showimg_show_yizan_icon);
                    tv_likenum.setTextColor(context.getResources().getColor(R.color.text_color_a));
                } else {
                    work.goodflag = 0;
                    btn_like.setImageResource(R.drawable.showimg_show_zan_icon);
                    work.setGoodcount(work.getGoodcount() - 1);
                    tv_likenum.setText(work.getGoodcount() + "");
                    tv_likenum.setTextColor(context.getResources().getColor(R.color.text_color_c));
                }
                ToastUtil.simpleToastCenter(context, "操作成功");
            }
        });
    }

    /**
     * 直接点评论，回复。
     */
    public void onReplayBtnClickHandler() {
        Intent intent = new Intent(context, MoreCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", work);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The lbtn_* rows act on the post; the ll_* tabs choose which list fills list_comment.
        switch (v.getId()) {
            case R.id.lbtn_like://点赞，取消点赞
                onLikeBtnClickHandler();
                break;
            case R.id.lbtn_share:
                ShareUtil.share(context, work);
                break;
            case R.id.lbtn_replay:
                onReplayBtnClickHandler();
                break;
            case R.id.ll_like:
                onLLLikeClickHandler();
                break;
            case R.id.ll_comment:
                onLLCommentClickHandler();
                break;
            default:
                break;
        }
    }

    public void onLLLikeClickHandler() {
        replaceLikeClientFragment();
    }

    /**
     * Fetches the Blog again instead of reusing entity, so the liked-users list reflects the
     * server state after a like toggle.
     */
    public void replaceLikeClientFragment() {
        // Uses the id of the Blog received from the intent, so it works before the detail loads.
        BlogUtil.getOne(context, work.id + "", new OnSuccessListener<Blog>() {
            @Override
            public void onSuccess(Blog blog) {
                //点赞之后更新的数据，更新给Fragment
                Bundle arguments = new Bundle();
                // Liked users are handed to GoodClientsFragment as a Parcelable array under
                // "data".
                arguments.putParcelableArray("data", blog.getGoodClients());
                GoodClientsFragment fragment = new GoodClientsFragment();
                fragment.setArguments(arguments);
                getSupportFragmentManager().beginTransaction().replace(R.id.list_comment, fragment).commit();
            }
        }, new OnFailureListener<String>() {
            @Override
            public void onFailure(String t) {
            }
        });
    }

    public void onLLCommentClickHandler() {
        replaceReplayFiexdListFragment();
    }

    public void setListeners() {
        lbtn_like.setOnClickListener(this);
        lbtn_share.setOnClickListener(this);
        lbtn_replay.setOnClickListener(this);
        ll_like.setOnClickListener(this);
        ll_comment.setOnClickListener(this);
    }

    private void setActionBar() {//设置action_bar
        mActionBar = (HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle(work.name);
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
    }

    /**
     * The like icon and color come from work, not from the fetched entity, because work holds the
     * flag that onLikeBtnClickHandler toggles.
     */
    private void setEntity(Blog entity) {
        ImageService.displayImage(entity.avatar, avatar, DisplayImageOptionsConstants.AVATAR_OPTIONS_NOROUND);
        name.setText(entity.nickname);
        if (work.getGoodflag() == 0) {
            tv_likenum.setTextColor(getResources().getColor(R.color.text_color_c));
            btn_like.setImageResource(R.drawable.showimg_show_zan_icon);
        } else {
            tv_likenum.setTextColor(getResources().getColor(R.color.text_color_a));
            btn_like.setImageResource(R.drawable.showimg_show_yizan_icon);
        }
        // Any value other than "男" shows the female icon.
        if (entity.sex.equals("男")) {//性别：男或女
            sex.setImageResource(R.drawable.showimg_userhead_male_icon);
        } else {
            sex.setImageResource(R.drawable.showimg_userhead_female_icon);
        }
        clocktext.setText(DateUtil.getDateStr(entity.regdate));

        // An empty or null videourl only hides the view; the link mask, text and color below are
        // still applied either way.
        if ("".equals(entity.videourl) || entity.videourl == null) {
            tv_videourl.setVisibility(View.GONE);//隐藏视频链接
        }
        tv_videourl.setAutoLinkMask(Linkify.WEB_URLS);
        tv_videourl.setText(entity.videourl);
        tv_videourl.setLinkTextColor(getResources().getColor(R.color.text_color_a));

        // Clears earlier thumbnails so that a repeated call does not append duplicates.
        images.removeAllViews();//清除视图，给图片数据腾出位置

        //1.收集所有图片对应的大图地址；
        ArrayList<String> imgUrls = new ArrayList<String>();
        // The full list of large-image URLs is built first, so every thumbnail's click handler can
        // open the browser on all images. For example, tapping the third thumbnail passes index 2
        // with all the URLs.
        for (ImgItem imgItem : entity.imgItems) {
            imgUrls.add(imgItem.getImgurlbig());//返回大图地址,数组
        }

        //2.遍历大图数组，获取到每张图片的地址，进行异步加载，展示。
        for (int i = 0; i < entity.imgItems.length; i++) {
            // 异步线程加载图片，缩略图
            final int index = i;
            // Each task gets the large-image URL and the images container, plus a click handler
            // bound to its own index.
            ImageInfoAsyncTask task = new ImageInfoAsyncTask(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击，全屏显示
                    PhotoViewUtil.imageBrower(context, index, imgUrls);
                }
            }, entity.imgItems[i].getImgurlbig(), images);
            task.execute();
        }

        tv_content.setText(entity.getContent());
        // replycount fills both tv_comment_num and replaynum, and goodcount fills both likenum and
        // tv_like_count.
        tv_comment_num.setText(entity.replycount + "");
        sharenum.setText(entity.sharecount + "");
        likenum.setText(entity.goodcount + "");
        tv_like_count.setText(entity.goodcount + "");
        replaynum.setText(entity.replycount + "");
    }
}
