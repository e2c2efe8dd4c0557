/*
 * Shows a paged grid of service items from the blog-list endpoint, with pull-down to reload and
 * pull-up to fetch the next page. The request parameters come from the fragment arguments and are
 * changed in place: page, keyid and orderby are set before each call to loadJsonData, which sends
 * their current values. Each response is appended to mListItems, which the adapter shares, so
 * every fresh reload first clears the list and resets page to "0". Tapping a cell stores the item
 * for the current user and opens ServiceDetailActivity.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import cn.selmenex.hm.pai.activity.ServiceDetailActivity;
import cn.selmenex.hm.pai.db.ServiceOrWorkDB;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.rp.PostListRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.MoneyUtil;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePListFragment extends Fragment {
    private static String tag = ServicePListFragment.class.getSimpleName();

    private Context context;
    private ImageAdapter mAdapter;
    private LinkedList<Blog> mListItems;
    private PullToRefreshGridView mPullToRefreshGridView;
    private GridView actualGridView;
    /**
     * Mutable query state shared by every load. page is kept as a decimal string and is parsed
     * each time it changes.
     */
    private PostListRequestParams requestParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_service_list, container, false);

        mPullToRefreshGridView = (PullToRefreshGridView) rootView.findViewById(R.id.pull_refresh_grid);
        actualGridView = mPullToRefreshGridView.getRefreshableView();
        // Clears the press highlight on grid cells by using a transparent selector.
        actualGridView.setSelector(R.color.transparent);
        mListItems = new LinkedList<Blog>();
        // Must be put under "requestParams" by whoever creates the fragment, because every load
        // reads from this object.
        requestParams = (PostListRequestParams)getArguments().getSerializable("requestParams");

        Log.d("TAG", String.format("ServicePListFragment接收到的参数为：%s", requestParams));

        mAdapter = new ImageAdapter(context, mListItems);
        actualGridView.setAdapter(mAdapter);
        setListeners();
        return rootView;
    }

    public void nextPage() {
        // Steps the page string up by one and loads it. For example, "2" becomes "3", and the
        // results are appended after what is already shown.
        requestParams.page = "" + (Integer.parseInt(requestParams.page) + 1);
        loadJsonData();
    }

    public void setListeners() {
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Empties the grid and restarts from page "0", so the reload does not add to the
                // old items.
                mListItems.clear();
                mAdapter.notifyDataSetChanged();
                requestParams.page = "0";
                loadJsonData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up loads the following page and adds it below the current items.
                nextPage();
            }
        });
        mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemId returns the position, so id indexes mListItems directly.
                Blog serviceOrWork = mListItems.get(new Integer("" + id));
                ServiceOrWorkDB db = new ServiceOrWorkDB(getActivity());
                // Records the tapped item under the current user's id before the detail screen
                // opens.
                db.addServiceOrWork("" + HMApplication.getCurrentUser().getId(), serviceOrWork);
                Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", serviceOrWork);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload starts again from page 0.
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
        requestParams.page = "0";
        loadJsonData();
    }

    /**
     * Applies a new keyid filter and reloads into an emptied list from page "0".
     */
    public void changeKeyId(String keyid){
        requestParams.keyid = keyid;
        requestParams.page = "0";
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
        loadJsonData();
    }

    /**
     * Applies a new sort order and reloads into an emptied list from page "0".
     */
    public void changeOrderBy(String orderby){
        requestParams.orderby = orderby;
        requestParams.page = "0";
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
        loadJsonData();
    }

    private void loadJsonData() {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BLOG_LIST_URL_SUFFIX);
        // Uses requestParams.toMap() at call time, so any page, keyid or orderby change made
        // before this call is part of the request.
        HttpUtil.loadJsonObject(url, requestParams.toMap(), "获取服务列表",
                new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // The items sit under "infor" and then "listItems". The "infor" text
                            // is passed through repairJsonString and parsed again before Gson maps
                            // the array to Blog objects.
                            JSONObject infor = response.getJSONObject("infor");
                            String str = HttpUtil.repairJsonString(infor.toString());
                            JSONArray array = new JSONObject(str).getJSONArray("listItems");
                            Gson gson = new Gson();
                            Blog[] list = gson.fromJson(array.toString(), Blog[].class);
                            // When a page above 0 comes back empty, page steps back one so the
                            // next pull-up asks for the same number again. For example, an empty
                            // page "4" sets page to "3", and the next pull-up requests "4". Page
                            // 0 stays as it is.
                            if (list.length == 0 && new Integer(requestParams.page) > 0) {
                                requestParams.page = "" + (new Integer(requestParams.page) - 1);
                            }
                            // Appends rather than replaces. Callers that want a fresh list clear
                            // mListItems before calling loadJsonData.
                            mListItems.addAll(Arrays.asList(list));
                            mAdapter.notifyDataSetChanged();
                            // Ends the pull-to-refresh indicator once the new items are in the
                            // adapter.
                            mPullToRefreshGridView.onRefreshComplete();
                        } catch (JSONException e) {
                            // A JSON error is only printed, and the items already loaded stay on
                            // screen.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * ViewHolder
     */
    static class ViewHolder {
        ImageView service_image;
        TextView name;
        TextView price;

        public void setEntity(Blog service) {

            // Loads the image asynchronously through ImageService with the service-list options,
            // and formats the price through MoneyUtil.
            ImageService.displayImage(service.imgurl, service_image, DisplayImageOptionsConstants.SERVICE_LIST_OPTIONS);
            name.setText(service.name);
            price.setText(MoneyUtil.toString(service.price));
        }
    }

    /**
     * 适配器
     */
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
            // The id is the position, which the click handler uses as the list index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            // Inflates a cell and stores its ViewHolder as the view tag only when there is no
            // recycled view. Recycled views are rebound through the holder in their tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_service, parent, false);
                holder = new ViewHolder();
                holder.service_image = (ImageView) view.findViewById(R.id.img_service_image);
                holder.name = (TextView) view.findViewById(R.id.tv_nickname);
                holder.price = (TextView) view.findViewById(R.id.tv_price);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.setEntity(items.get(position));
            return view;
        }
    }
}
