/*
 * Shows a paged, pull-to-refresh grid of thumbnails from a user's posts, and tapping one opens
 * ShowImageDetailActivity with its post. From each Blog in a response, only the first ImgItem
 * becomes a grid cell. That item is linked back to the Blog and given the blog's image URLs. The
 * first page loads in onCreateView. Pull-down clears and reloads page 0, and pull-up advances
 * requestParams.page, which the response handler steps back when a later page comes back empty.
 * The adapter reads the same LinkedList the fragment fills.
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

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.ShowImageDetailActivity;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.entity.ImgItem;
import cn.selmenex.hm.pai.rp.PostListRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代表Fragment页面: 个人主页相关图片
 *
 */
public class HomeShowImagePFragment extends Fragment {
    private static String tag = HomeShowImagePFragment.class.getSimpleName();

    private PullToRefreshGridView mPullToRefreshGridView;
    private GridView actualGridView;
    private LinkedList<ImgItem> mListItems;
    private ImageAdapter mAdapter;
    private Context context;
    private PostListRequestParams requestParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_home_image_list, container, false);

        mPullToRefreshGridView = (PullToRefreshGridView) rootView.findViewById(R.id.pull_refresh_grid);
        actualGridView = mPullToRefreshGridView.getRefreshableView();
        //去除GridView的点击背景色
        actualGridView.setSelector(R.color.transparent);

        mListItems = new LinkedList<>();

        // The arguments must hold a PostListRequestParams under "requestParams". Its page field is
        // changed in place as pages load.
        requestParams = (PostListRequestParams) getArguments().getSerializable("requestParams");
        Log.d("TAG", String.format("ArtistListFragment接收到的参数为：%s", requestParams));

        mAdapter = new ImageAdapter(getActivity(), mListItems);
        actualGridView.setAdapter(mAdapter);

        setListeners();

        // Unlike the blacklist list, the first page loads here, and onResume does not reload.
        loadJsonData();

        return rootView;
    }

    public void setListeners() {
        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The list is cleared without notifying. The grid is refreshed when the page 0
                // response calls notifyDataSetChanged.
                mListItems.clear();
                requestParams.page = "0";
                loadJsonData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                Log.d("TAG", "onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)");
                nextPage();
                // Called right after the request is sent, so the indicator closes without waiting
                // for the response. The response handler calls it again.
                mPullToRefreshGridView.onRefreshComplete();
            }

        });

        mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ShowImageDetailActivity.class);
                Bundle bundle = new Bundle();
                // getItemId returns the position, so id indexes mListItems. It is turned into an
                // Integer through its string form.
                Blog blog = mListItems.get(new Integer("" + id)).getBlog();
                bundle.putSerializable("data", blog);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void nextPage() {
        // For example, page "1" becomes "2". A non-numeric page throws NumberFormatException.
        requestParams.page = "" + (Integer.parseInt(requestParams.page) + 1);
        loadJsonData();
    }

    private void loadJsonData() {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BLOG_LIST_URL_SUFFIX);

        HttpUtil.loadJsonObject(url, requestParams.toMap(), "个人主页获取用户晒图列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A missing "infor" or "listItems" raises a JSONException. It is printed and
                    // no cells are added.
                    JSONObject infor = response.getJSONObject("infor");
                    String str = infor.toString();
                    str = HttpUtil.repairJsonString(str);

                    JSONObject object = new JSONObject(str);
                    JSONArray jsonArray = object.getJSONArray("listItems");
                    Gson gson = new Gson();
                    Blog[] list = gson.fromJson(jsonArray.toString(), Blog[].class);
                    // An empty page at 1 or above steps page back, so the next pull-up asks for
                    // the same page again. For example, "3" with no posts becomes "2", and the
                    // next pull-up requests "3".
                    if (list.length == 0 && new Integer(requestParams.page) >= 1) {
                        requestParams.page = "" + (new Integer(requestParams.page) - 1);
                    }
                    for (Blog showImageItem : list) {
                        ImgItem[] imgItems = showImageItem.getImgItems();
                        // Posts with an empty image array add no cell.
                        if (imgItems.length >= 1) {
                            ImgItem ii = imgItems[0];
                            // The back-reference lets a tap find the post. The blog's imgurl and
                            // imgurlbig replace the item's own URLs.
                            ii.setBlog(showImageItem);
                            ii.setImgurl(showImageItem.getImgurl());
                            ii.setImgurlbig(showImageItem.getImgurlbig());
                            mListItems.add(ii);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    mPullToRefreshGridView.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds all of the Views so that they don't need to be created repeatedly.
     *
     */
    static class ViewHolder {
        ImageView img_image;

        public void setEntity(ImgItem item) {
            // The URL shown is the blog's imgurl, copied onto the item in loadJsonData.
            ImageService.displayImage(item.getImgurl(), img_image, DisplayImageOptionsConstants.SHOW_IMAGE_LIST);
        }
    }

    private static class ImageAdapter extends BaseAdapter {
        private List<ImgItem> items;
        private LayoutInflater inflater;

        ImageAdapter(Context context, List<ImgItem> items) {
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
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_home_showimg, parent, false);
                holder = new ViewHolder();
                // The thumbnail ImageView is the view with id icon_trade_type in
                // item_home_showimg. It is looked up once per inflated cell and then reused
                // through the tag.
                holder.img_image = (ImageView) convertView.findViewById(R.id.icon_trade_type);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.setEntity(items.get(position));

            return convertView;
        }
    }
}
