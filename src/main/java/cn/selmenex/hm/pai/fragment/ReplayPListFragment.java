/*
 * Shows a paged, pull-to-refresh list of comments and posts new comments or replies. onCreateView
 * reads a ReplayListRequestParams from the arguments, adds a 60dp blank footer and registers the
 * listeners. onResume, pull-down and a successful addComment clear the rows and set page to "0",
 * and pull-up increments page; each then calls loadJsonData, which appends the parsed page and
 * sorts the whole list. Tapping a row stores it in currentClickItem and forwards the tap to the
 * listener from setOnItemClickListener. addComment then uses that row's user as the reply target
 * and clears it afterwards.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.CommentUtil;
import cn.selmenex.hm.pai.butil.OnFailureListener;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.entity.ImgItem;
import cn.selmenex.hm.pai.entity.ReplayListItem;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.rp.ReplayListRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DateUtil;
import cn.selmenex.hm.pai.util.DensityUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.PhotoViewUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.FixedGridView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmenex.library.BaseAdapterHelper;
import com.selmenex.library.EnhancedQuickAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayPListFragment extends Fragment {

    private static String tag = ReplayPListFragment.class.getSimpleName();

    private Context context;

    /**
     * Holds the query for every load; its page field is a decimal string that the refresh,
     * next-page and empty-page paths change.
     */
    private ReplayListRequestParams requestParams;

    private LinkedList<ReplayListItem> mListItems;
    private ImageAdapter mAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView actualListView;

    /**
     * Receives each tap on a comment row, after currentClickItem has been set to that row.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        context = getActivity();

        View rootView = inflater.inflate(R.layout.fragment_artist_list, container, false);

        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);

        // BOTH enables pull-down and pull-up, which reach the two callbacks registered in
        // setListeners.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        actualListView = mPullToRefreshListView.getRefreshableView();

        mListItems = new LinkedList<ReplayListItem>();
        mAdapter = new ImageAdapter(getActivity(), mListItems);

        //添加exFooterView
        View exFooterView = new View(context);
        //设置底部布局属性，宽，高
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 60));
        exFooterView.setLayoutParams(params);
        // Added before setAdapter, as ListView on older platform versions requires. The footer
        // leaves 60dp of blank space under the last comment, and taps on it report id -1.
        actualListView.addFooterView(exFooterView);

        actualListView.setAdapter(mAdapter);

        // The arguments must hold a ReplayListRequestParams under "requestParams"; onResume and
        // every load read it.
        requestParams = (ReplayListRequestParams) getArguments().getSerializable("requestParams");

        Log.d("TAG", String.format("ArtistListFragment接收到的参数为：%s", requestParams));

        // Registered after mAdapter and requestParams exist because the callbacks use both.
        setListeners();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared and reloaded from the first page, as a pull-down does.
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
        requestParams.page = "0";

        loadJsonData();
    }

    public void setListeners() {
        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Clears the rows and notifies the adapter before the reload so the list never shows
            // old rows mixed with page 0.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                /**
                 * 正在刷新前，需要强制清空数据，然后将页码重置为0。
                 */
                mListItems.clear();
                mAdapter.notifyDataSetChanged();
                requestParams.page = "0";
                loadJsonData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up only moves to the next page; loadJsonData appends to the rows already
                // shown.
                nextPage();
            }
        });

        // Only logs; paging is driven by the pull-up callback instead.
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Log.d("TAG", "onLastItemVisible()");
            }
        });

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The blank footer below the rows reports id -1 and is no comment.
                if (id < 0) return;
                // id is an index into mListItems because ImageAdapter.getItemId returns the
                // adapter position, so header rows the list may add do not shift it.
                currentClickItem = mListItems.get(new Integer("" + id));

                // Forwarded after currentClickItem is set, so the listener, for example one that
                // opens a reply box, can rely on it.
                mOnItemClickListener.onItemClick(parent, view, position, id);
            }
        });

    }

    /**
     * For example, page "2" becomes "3"; a page string that is not a number makes parseInt throw.
     */
    public void nextPage() {
        requestParams.page = "" + (Integer.parseInt(requestParams.page) + 1);

        loadJsonData();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * The reply target is the user of the last tapped row, or null when no row has been tapped
     * since the last add finished.
     */
    public void addComment(String content) {
        String keyid = requestParams.keyid;
        User targetUser = null;
        if (currentClickItem != null) {
            targetUser = currentClickItem.getUser();
        }

        // Both callbacks reset currentClickItem, so a later comment is not aimed at an earlier
        // target.
        CommentUtil.replayAdd(context, keyid, targetUser, content, new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {
                // Reloads from the first page on an empty list so the new comment appears in sorted
                // order.
                mListItems.clear();
                mAdapter.notifyDataSetChanged();
                requestParams.page = "0";
                loadJsonData();
                currentClickItem = null;
            }
        }, new OnFailureListener<String>() {
            @Override
            public void onFailure(String s) {
                // Only the "403" failure shows a toast; any other failure just clears the reply
                // target.
                if (s.equals("403")) {
                    ToastUtil.simpleToastCenter(context, "未购买服务无法对服务评价");
                }
                currentClickItem = null;
            }
        });
    }


    /**
     * Reads response.infor, passes it through HttpUtil.repairJsonString, takes its listItems array
     * and lets Gson build ReplayListItem objects. It appends them to mListItems and updates the
     * list. A JSONException is only printed.
     */
    private void loadJsonData() {

        final Map<String, String> params = requestParams.toMap();

        final String url = HMApplication.getRemoteInterfaceUrl(Constants.REPLAY_LIST_URL_SUFFIX);

        HttpUtil.loadJsonObject(url, params, "获取评论列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject object = response.getJSONObject("infor");
                    String jsonStr = HttpUtil.repairJsonString(object.toString());
                    JSONArray array = new JSONObject(jsonStr).getJSONArray("listItems");
                    Gson gson = new Gson();
                    ReplayListItem[] entities = gson.fromJson(array.toString(), ReplayListItem[].class);
                    mListItems.addAll(Arrays.asList(entities));

                    // The whole list is re-sorted by ReplayListItem's own ordering, so rows from a
                    // new page can end up among the rows already shown.
                    Collections.sort(mListItems);

                    // An empty page steps the counter back so the next pull-up asks for the same
                    // page again. For example, empty page 3 leaves page "2", and the next pull
                    // requests 3. Page 0 is not decremented.
                    if (entities.length == 0) {
                        if (new Integer(requestParams.page) > 0) {
                            requestParams.page = "" + (new Integer(requestParams.page) - 1);
                        }
                    }

                    mAdapter.notifyDataSetChanged();

                    // Ends the refresh indicator that a pull started.
                    mPullToRefreshListView.onRefreshComplete();

                    // Index mListItems.size() lies just past the last comment row, so after each
                    // load the list scrolls to its end.
                    actualListView.setSelection(mListItems.size());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Set by a row tap and read and cleared by addComment.
     */
    public ReplayListItem currentClickItem;

    /**
     * Caches one row's views; getView sets position and count before setEntity reads them for the
     * divider.
     */
    static class ViewHolder {
        ImageView img_avatar;
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;
        View v_bottom_line;
        FixedGridView gv_imgitems;


        int count, position;//items's count

        Context context;

        public ViewHolder(Context context){
            this.context = context;
        }

        public void setEntity(ReplayListItem entity){

            ImageService.displayImage(entity.avatar, img_avatar, DisplayImageOptionsConstants.AVATAR_OPTIONS_NOROUND);

            tv_name.setText(entity.nickname);
            tv_time.setText(DateUtil.getDateStr(entity.regdate));
            tv_content.setText(entity.content);

            // For example, with 4 rows only the row at position 3 hides its divider.
            v_bottom_line.setVisibility(position == count - 1 ? View.INVISIBLE : View.VISIBLE);

            List<ImgItem> imgs = Arrays.asList(entity.imgItems);

            // Big URLs in the same order as the grid, so a tapped grid position picks the matching
            // image in the browser.
            final ArrayList<String> imgs2 = new ArrayList<>();

            for(ImgItem i : imgs){
                imgs2.add(i.getImgurlbig());
            }


            // A fresh grid adapter on every bind, because a recycled row may be showing another
            // comment.
            gv_imgitems.setAdapter(new EnhancedQuickAdapter<ImgItem>(context, R.layout.item_replay_image, imgs) {
                @Override
                protected void convert(BaseAdapterHelper helper, ImgItem item, boolean isChange) {
                    helper.setImageUrlWithOptions(R.id.img_image, item.getImgurlbig(), DisplayImageOptionsConstants.AVATAR_OPTIONS);
                }
            });

            gv_imgitems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PhotoViewUtil.imageBrower(context, position, imgs2);
                }
            });

        }
    }


    /**
     * Row ids are positions in the shared mListItems, which the row click handler uses as an
     * index.
     */
    private static class ImageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<ReplayListItem> items;
        Context context;
        ImageAdapter(Context context, List<ReplayListItem> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // Inflates and looks up views once per new row; recycled rows get their holder from
            // the tag.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_replay, parent, false);

                holder = new ViewHolder(context);
                holder.img_avatar = (ImageView) convertView.findViewById(R.id.icon_trade_type);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_content = (TextView) convertView.findViewById(R.id.con_content);
                holder.v_bottom_line = convertView.findViewById(R.id.v_bottom_line);
                holder.gv_imgitems = (FixedGridView) convertView.findViewById(R.id.gv_imgitems);

                convertView.setTag(holder);

            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Updated on every bind because a recycled holder may now show a different position,
            // or the list may have a different size.
            holder.position = position;
            holder.count = items.size();

            holder.setEntity(items.get(position));

            return convertView;
        }
    }

}
