/*
 * Shows a read-only pull-to-refresh grid of blog posts fetched page by page from the server, with
 * no checkboxes or selection. Resume and pull-down empty the list, set the page to "0" and load,
 * while pull-up and nextPage request the next page and append it. Each load reads infor.listItems,
 * repairs the array text, parses it with Gson and appends the posts, stepping the page back when a
 * later page comes back empty. A tap on a cell opens the detail screen with that post.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.WorkDetailActivity;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.rp.PostListRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkPListFragment extends AbstractEditableFragment {

    private PullToRefreshGridView mPullToRefreshGridView;
    private PostListRequestParams requestParams;
    private Context context;
    private LinkedList<Blog> mListItems;
    private GridView actualGridView;
    private ImageAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_work_list, container, false);

        mPullToRefreshGridView = (PullToRefreshGridView) rootView
                .findViewById(R.id.pull_refresh_grid);
        // BOTH turns on pull-down to refresh and pull-up to load more.
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        actualGridView = mPullToRefreshGridView.getRefreshableView();

        mListItems = new LinkedList<>();

        // getArguments must carry a PostListRequestParams under "requestParams"; its page string
        // is changed in place by later loads.
        requestParams = (PostListRequestParams) this.getArguments().getSerializable("requestParams");
        Log.d("TAG", String.format("ArtistListFragment接收到的参数为：%s", requestParams));

        mAdapter = new ImageAdapter(getActivity(), mListItems);
        actualGridView.setAdapter(mAdapter);

        setListeners();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The items are cleared and reloaded from page "0".
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
        requestParams.page = "0";
        loadJsonData();
    }

    /**
     * 初始化事件监听器
     */
    @Override
    public void setListeners() {

        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Cleared before the request so page "0" replaces the old items instead of joining
                // them.
                mListItems.clear();
                mAdapter.notifyDataSetChanged();
                requestParams.page = "0";
                loadJsonData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

                nextPage();
            }
        });

        mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, WorkDetailActivity.class);

                Bundle bundle = new Bundle();

                // id equals the position from getItemId, so it indexes mListItems directly.
                bundle.putSerializable("data", mListItems.get(new Integer("" + id)));
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });
    }

    @Override
    public void nextPage() {
        // page is a decimal string, so "1" becomes "2"; if that page comes back empty,
        // loadJsonData steps it back to "1".
        requestParams.page = "" + (Integer.parseInt(requestParams.page) + 1);
        loadJsonData();
    }

    private void loadJsonData() {
        Map<String, String> params = requestParams.toMap();
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BLOG_LIST_URL_SUFFIX);
        // toMap is taken when the request is made, so the page set by the caller just before is
        // the one sent.
        HttpUtil.loadJsonObject(url, params, "获取作品列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject infor = response.getJSONObject("infor");
                    JSONArray jsonArray = infor.getJSONArray("listItems");
                    // Only the listItems array is repaired here, after it has been read from
                    // infor.
                    String str = jsonArray.toString();
                    str = HttpUtil.repairJsonString(str);
                    Gson gson = new Gson();
                    Blog[] list = gson.fromJson(str, Blog[].class);

                    // An empty page means there is nothing further; step the page counter back
                    if (list.length == 0 && new Integer(requestParams.page) > 0) {
                        // For example, if page "3" comes back empty it drops to "2", so the next
                        // pull-up asks for "3" again. Page "0" is never stepped back.
                        requestParams.page = "" + (new Integer(requestParams.page) - 1);
                    }

                    // An empty page adds nothing, so the shown list stays the same while the
                    // refresh indicator is still completed.
                    mListItems.addAll(Arrays.asList(list));
                    mAdapter.notifyDataSetChanged();
                    // Reached only when parsing succeeds; on a JSONException the stack trace is
                    // printed and the list is left unchanged.
                    mPullToRefreshGridView.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Holds one cell's image and name views, kept in the cell's tag so a reused cell skips the
     * lookups.
     */
    static class ViewHolder {
        ImageView service_image;
        TextView name;

        /**
         * 设置实体数据
         */
        public void setEntity(Blog work) {
            ImageService.displayImage(work.imgurl, service_image,
                    DisplayImageOptionsConstants.SERVICE_LIST_OPTIONS);
            name.setText(work.name);
        }
    }

    private static class ImageAdapter extends BaseAdapter {
        private List<Blog> items;

        private LayoutInflater inflater;

        ImageAdapter(Context context, List<Blog> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view = convertView;
            // Views are inflated and looked up only for a new cell; a reused one keeps its holder
            // from the tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_work, parent, false);
                holder = new ViewHolder();
                holder.service_image = (ImageView) view.findViewById(R.id.icon_trade_type);
                holder.name = (TextView) view.findViewById(R.id.con_content);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Every call rebinds, so a reused cell shows the item at its new position.
            holder.setEntity(items.get(position));

            return view;
        }
    }

}
