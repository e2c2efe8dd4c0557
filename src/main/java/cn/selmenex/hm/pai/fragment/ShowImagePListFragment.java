/*
 * Shows a pull-to-refresh feed of image posts loaded page by page from the server for the location
 * and filter values passed in as fragment arguments. Each resume and each pull-down clears the
 * shared row list and asks again for page 0, while pull-up asks for the next page. Every response
 * is parsed into Blog objects, merged into that list and re-sorted with BlogRegDateComparator
 * before the adapter redraws. Each row binds one Blog through ViewHolder, which opens the author
 * page, the detail page, the comment page or a share action, and toggles a like against the
 * server.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.HomePageActivity_;
import cn.selmenex.hm.pai.activity.MoreCommentActivity;
import cn.selmenex.hm.pai.activity.ShowImageDetailActivity;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.rp.PostListRequestParams;
import cn.selmenex.hm.pai.util.BlogRegDateComparator;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DateUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.ImageViewAsync2Task;
import cn.selmenex.hm.pai.util.ShareUtil;
import cn.selmenex.hm.pai.util.ToastUtil;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowImagePListFragment extends Fragment{

    /**
     * Log tag used when a list response cannot be parsed.
     */
    private static String tag = ShowImagePListFragment.class.getSimpleName();

    private Context context;
    private PullToRefreshListView mPullToRefreshListView;
    private ImageAdapter mAdapter;
    /**
     * Single list shared by the fragment and the adapter: the fragment clears, appends and sorts
     * it, and the adapter reads the same reference.
     */
    private LinkedList<Blog> mListItems;
    private ListView actualListView;
    /**
     * Taken from the fragment arguments and then changed in place: startup fills keyid, and the
     * paging code rewrites page as a decimal string.
     */
    private PostListRequestParams requestParams;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_show_image_list, container, false);
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        // BOTH turns on both gestures, pull-down for a fresh load and pull-up for the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        actualListView = mPullToRefreshListView.getRefreshableView();
        mListItems = new LinkedList<Blog>();

        // The arguments must hold a PostListRequestParams under "requestParams"; without it the
        // later reads of keyid and page fail.
        requestParams = (PostListRequestParams)getArguments().getSerializable("requestParams");
        Log.d("TAG", String.format("ShowImagePListFragment接收到的参数为：%s", requestParams));

        // The adapter keeps this same list, so later changes to mListItems show up after
        // notifyDataSetChanged.
        mAdapter = new ImageAdapter(context, mListItems);
        actualListView.setAdapter(mAdapter);

        setListeners();
        // Runs before onResume issues the first request, so keyid is already filled in when page 0
        // is fetched.
        startup();
        return rootView;
    }

    /**
     * Fills keyid only when it is null or empty; a keyid passed in by the caller is left as it is.
     */
    public void startup(){
        if(requestParams.keyid==null || "".equals(requestParams.keyid)) {//若未接收到定位
            if(HMApplication.getCurrentUser()==null || HMApplication.getLocationInstance()==null) {
                // With no current user or no location instance, a fixed default city name is used.
                requestParams.keyid = "济南市";//如果没有定位源，使用默认值
            }else {
                requestParams.keyid = HMApplication.getLocationInstance().getCity();
            }
        }

    }
    @Override
    public void onResume() {
        super.onResume();//每次加载View都强制刷新一次
        // Every resume clears the rows and requests again from page 0.
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
        requestParams.page = "0";
        loadJsonData();
    }

    public void setListeners(){
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down repeats the resume steps: empty the rows, redraw, and restart paging
                // at "0".
                mListItems.clear();
                mAdapter.notifyDataSetChanged();
                requestParams.page = "0";
                loadJsonData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                nextPage();
            }
        });

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItemId returns the adapter position, so id is used here as the
                // index into mListItems and the position argument is not used.
                Blog showimage = mListItems.get(new Integer(""+id));

                Intent intent = new Intent(context, ShowImageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", showimage);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // With pauseOnScroll false and pauseOnFling true, image loading pauses only while the list
        // is flung.
        actualListView.setOnScrollListener(new PauseOnScrollListener(ImageService.getImageLoader(), false, true));
    }

    public void nextPage(){
        // Parses the current page and adds one, so "0" becomes "1"; the step back in loadJsonData
        // can later undo this.
        requestParams.page = ""+(Integer.parseInt(requestParams.page)+1);
        loadJsonData();
    }

    private void loadJsonData(){
        // Every request sends the current keyid, page and other fields of requestParams.
        Map<String, String> params = requestParams.toMap();
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BLOG_LIST_URL_SUFFIX);
        HttpUtil.loadJsonObject(url, params, "获取晒图列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context){
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject infor = response.getJSONObject("infor");//业务数据
                    // The business object is turned back into text, repaired by HttpUtil and
                    // parsed again before "listItems" is read.
                    String str = HttpUtil.repairJsonString(infor.toString());//修复字符问题

                    JSONArray array = new JSONObject(str).getJSONArray("listItems");
                    //强制类型转换Blog并加到LinkList尾部
                    Gson gson = new Gson();
                    // Gson maps the JSON array to Blog objects; an empty array gives a zero-length
                    // array, not null.
                    Blog[] list = gson.fromJson(array.toString(), Blog[].class);
                    // An empty page after page 0 means no more data, so page goes back one: if
                    // page "3" comes back empty, page becomes "2" and the next pull-up asks for
                    // "3" again. An empty page "0" leaves page at "0" and the list empty.
                    if(list.length==0 && new Integer(requestParams.page)>=1){//如果没有后续数据，则返回上一页
                        requestParams.page = "" + (new Integer(requestParams.page)-1);
                    }else {
                        mListItems.addAll(Arrays.asList(list));
                        // The whole list is sorted again after each page, so rows from different
                        // pages end up in comparator order, not in arrival order.
                        Collections.sort(mListItems, new BlogRegDateComparator());
                    }
                    mAdapter.notifyDataSetChanged();
                    // Both branches end the pull-to-refresh animation, including the one where an
                    // empty page rolled page back.
                    mPullToRefreshListView.onRefreshComplete();
                } catch (JSONException e) {
                    Log.d(tag, "获取晒图列表:"+e.getMessage());
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Holds the views of one row together with the Blog bound to it; the click listeners read
     * showImage when they fire.
     */
    static class ViewHolder{
        Context context;
        ImageView avatar;
        TextView name;
        ImageView gender;
        TextView clockText;
        TextView contentText;
        ImageView image;
        TextView shareText;
        TextView likeText;
        TextView replayText;
        ImageButton imgb_share;
        ImageButton imgb_like;
        ImageButton imgb_replay;
        LinearLayout btn_share;
        LinearLayout btn_like;
        LinearLayout btn_replay;
        Blog showImage;

        public ViewHolder(Context context) {
            this.context = context;
        }

        public void setEntity(Blog imageItem, Context context) {
            this.showImage = imageItem;
            ImageService.displayImage(imageItem.getAvatar(), avatar, DisplayImageOptionsConstants.AVATAR_OPTIONS);
            name.setText(imageItem.getNickname());
            // Only a sex value equal to the literal shown gets the male icon; any other value gets
            // the female icon.
            if (imageItem.getSex().equals("男")) {
                gender.setImageResource(R.drawable.showimg_userhead_male_icon);
            } else {
                gender.setImageResource(R.drawable.showimg_userhead_female_icon);
            }
            // With no large image URL the picture view is hidden; rows are newly inflated in
            // getView, so GONE never carries over to another item.
            if (imageItem.imgurlbig == null || "".equals(imageItem.imgurlbig)){
                image.setVisibility(View.GONE);
            }else {
                ImageViewAsync2Task task = new ImageViewAsync2Task(context,  imageItem.getImgurlbig(), image);
                task.execute();
            }
            clockText.setText(DateUtil.getDateStr(imageItem.getRegdate()));
            contentText.setText(imageItem.getContent());
            // Counts are shown by string concatenation, so zero shows as "0".
            shareText.setText(""+imageItem.getSharecount());
            likeText.setText(""+imageItem.getGoodcount());
            replayText.setText(""+imageItem.getReplycount());
            // goodflag 0 means not liked: the plain icon and text_color_c; any other value shows
            // the liked icon and text_color_a.
            if(imageItem.getGoodflag()==0) {
                imgb_like.setImageResource(R.drawable.showimg_show_zan_icon);
                likeText.setTextColor(context.getResources().getColor(R.color.text_color_c));//未点赞
            }else {
                imgb_like.setImageResource(R.drawable.showimg_show_yizan_icon);
                likeText.setTextColor(context.getResources().getColor(R.color.text_color_a));//已点赞
            }
            // Listeners are attached again on every bind, and each captures this holder, so the
            // actions work on the Blog last set here.
            setListeners(context);
        }

        public void setListeners(final Context context){
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, HomePageActivity_.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", showImage.getUserEntity());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, ShowImageDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", showImage);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtil.share(context, showImage);
                }
            });
            btn_replay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MoreCommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", showImage);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            btn_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without a logged-in user nothing is sent; the feed itself shows without one.
                    if (HMApplication.getCurrentUser() == null) {
                        ToastUtil.checkNetToast(context);
                        return;
                    }
                    String url = HMApplication.getRemoteInterfaceUrl(Constants.FOLLOW_COLLECT_OPERATOR_URL_SUFFIX);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", HMApplication.getCurrentUser().getToken());
                    params.put("keytype", "5");
                    params.put("keyid", showImage.getId()+"");//关联目标ID
                    // The request action follows the current goodflag: "1" when the post is not
                    // yet liked, "2" when it is.
                    if(showImage.getGoodflag()==0) {//当前没有点赞，则点赞
                        params.put("oper", "1");
                    }else {
                        params.put("oper", "2");
                    }
                    HttpUtil.loadJsonObject(url, params, "晒图点赞", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {

                        @Override
                        public void onSuccess(JSONObject response) {
                            // The flag is read again when the server answers, and the local count
                            // is moved by one: with goodflag 0 and count 7, success sets goodflag
                            // 1 and shows 8; the next tap sends "2" and brings it back to 0 and 7.
                            if(showImage.getGoodflag()==0) {//当前没有点赞，则点赞
                                showImage.setGoodflag(1);
                                showImage.setGoodcount(showImage.getGoodcount()+1);
                                likeText.setText(""+showImage.getGoodcount());

                                imgb_like.setImageResource(R.drawable.showimg_show_yizan_icon);
                                likeText.setTextColor(context.getResources().getColor(R.color.text_color_a));
                            }else {
                                showImage.setGoodflag(0);
                                imgb_like.setImageResource(R.drawable.showimg_show_zan_icon);
                                showImage.setGoodcount(showImage.getGoodcount()-1);
                                likeText.setText(""+showImage.getGoodcount());
                                likeText.setTextColor(context.getResources().getColor(R.color.text_color_c));
                            }
                        }
                    });
                }
            });
        }
    }
    /**
     * 适配器
     */
    private static class ImageAdapter extends BaseAdapter {
        /**
         * Context is kept for building each ViewHolder and for the image task and the start of
         * activities inside it.
         */
        private Context context;
        private LayoutInflater inflater;
        private List<Blog> items;

        ImageAdapter(Context context, List<Blog> items) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, which the fragment's item click uses to look up the
            // Blog.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and a new ViewHolder, looks up all its child views
            // and binds the item at position.
            View view = inflater.inflate(R.layout.item_show_image, parent, false);
            ViewHolder holder = new ViewHolder(context);
            holder.avatar = (ImageView) view.findViewById(R.id.img_avatar);
            holder.name = (TextView) view.findViewById(R.id.tv_nickname);
            holder.gender = (ImageView) view.findViewById(R.id.img_sex);
            holder.clockText = (TextView) view.findViewById(R.id.tv_clock);
            holder.contentText = (TextView) view.findViewById(R.id.con_content);
            holder.image = (ImageView) view.findViewById(R.id.pic);
            holder.shareText = (TextView) view.findViewById(R.id.tv_share_num);
            holder.likeText = (TextView) view.findViewById(R.id.tv_like_num);
            holder.replayText = (TextView) view.findViewById(R.id.tv_replay_num);
            holder.imgb_share = (ImageButton) view.findViewById(R.id.imgb_share);
            holder.imgb_like = (ImageButton) view.findViewById(R.id.imgb_like);
            holder.imgb_replay = (ImageButton) view.findViewById(R.id.imgb_replay);
            holder.btn_share = (LinearLayout) view.findViewById(R.id.btn_share);
            holder.btn_like = (LinearLayout) view.findViewById(R.id.btn_like);
            holder.btn_replay = (LinearLayout) view.findViewById(R.id.btn_replay);
            // The holder is stored on the row view as its tag.
            view.setTag(holder);

            Blog imageItem = items.get(position);
            holder.setEntity(imageItem, context);

            return view;
        }
    }

}
