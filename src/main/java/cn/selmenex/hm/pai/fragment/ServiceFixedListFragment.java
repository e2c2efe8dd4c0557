/*
 * Shows up to six service items from the blog-list endpoint in a grid, with a button for viewing
 * more. onCreate reads the request parameters from the fragment arguments. onCreateView builds the
 * grid and an adapter that shares the mListItems list. Each onResume empties that list and
 * requests the list again, and the response callback refills the same list in place. Tapping a
 * cell stores that item for the current user in ServiceOrWorkDB and then opens
 * ServiceDetailActivity with the item.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFixedListFragment extends Fragment {
    private static String tag = ServiceFixedListFragment.class.getSimpleName();

    private Context context;
    private GridView gridView;
    private ImageAdapter mAdapter;
    /**
     * Holds the items shown in the grid and is the same list the adapter reads, so it must be
     * changed in place and followed by notifyDataSetChanged for the grid to update.
     */
    private LinkedList<Blog> mListItems;
    PostListRequestParams postListRequestParams;
    private Button btn_more;
    private View.OnClickListener onClickListener;

    /**
     * Call this before onCreateView. setListeners copies the listener onto the button at that
     * point, so setting it later does not reach the button.
     */
    public void setBtnMoreOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_service_fixedlist, container, false);
        gridView = (GridView) rootView.findViewById(R.id.service_grid);
        btn_more = (Button) rootView.findViewById(R.id.btn_more);
        mListItems = new LinkedList<Blog>();
        mAdapter = new ImageAdapter(context, mListItems);
        gridView.setAdapter(mAdapter);
        setListeners();
        return rootView;
    }

    public void setListeners() {
        btn_more.setOnClickListener(onClickListener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemId returns the position, so id indexes mListItems directly; for example,
                // the third cell has id 2 and maps to mListItems.get(2).
                Blog serviceOrWork = mListItems.get(new Integer("" + id));
                ServiceOrWorkDB db = new ServiceOrWorkDB(context);
                // Records the tapped item under the current user's id before the detail screen
                // opens.
                db.addServiceOrWork("" + HMApplication.getCurrentUser().getId(), serviceOrWork);
                Intent intent = new Intent(context, ServiceDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail activity receives the whole Blog as a Serializable extra under the
                // "data" key.
                bundle.putSerializable("data", serviceOrWork);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects whoever creates the fragment to put a PostListRequestParams under
        // "requestParams". Without an arguments bundle, getArguments() returns null and this line
        // throws.
        postListRequestParams = (PostListRequestParams) getArguments().getSerializable("requestParams");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid is empty until the response arrives, and each response replaces what the grid
        // holds, so two resumes whose requests are both in flight do not show the items twice.
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BLOG_LIST_URL_SUFFIX);
        HttpUtil.loadJsonObject(url, postListRequestParams.toMap(), "获取服务列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The items sit under "infor" and then "listItems". The "infor" text is passed
                    // through repairJsonString and parsed again before Gson maps the array to Blog
                    // objects.
                    JSONObject infor = response.getJSONObject("infor");
                    String str = HttpUtil.repairJsonString(infor.toString());
                    JSONArray array = new JSONObject(str).getJSONArray("listItems");
                    Gson gson = new Gson();
                    Blog[] list = gson.fromJson(array.toString(), Blog[].class);
                    if (mListItems == null) {
                        mListItems = new LinkedList<Blog>();
                    }
                    List<Blog> serviceListItems = Arrays.asList(list);
                    mListItems.clear();
                    // Keeps only the first six results. For example, 10 results give subList(0,
                    // 6), which is indices 0 to 5, while 4 results are all kept.
                    if (serviceListItems.size() > 6) {
                        mListItems.addAll(serviceListItems.subList(0, 6));
                    } else {
                        mListItems.addAll(serviceListItems);
                    }
                    // Builds and attaches an adapter only when none exists. Otherwise the existing
                    // adapter already reads mListItems.
                    if (mAdapter == null) {
                        mAdapter = new ImageAdapter(context, mListItems);
                        gridView.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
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
        TextView univalent;

        public void setEntity(Blog service) {

            // Loads the image asynchronously through ImageService using the service-list display
            // options, and shows the price as text formatted by MoneyUtil.
            ImageService.displayImage(service.imgurl, service_image, DisplayImageOptionsConstants.SERVICE_LIST_OPTIONS);
            name.setText(service.name);
            univalent.setText(MoneyUtil.toString(service.price));
        }
    }

    /**
     * 适配器
     */
    static class ImageAdapter extends BaseAdapter {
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
            // The id is the position, which the click handler relies on to look up the item.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            // Inflates a cell and stores its ViewHolder as the view tag only when there is no
            // recycled view. A recycled view reuses the holder from its tag and is rebound to the
            // new position.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_service, parent, false);
                holder = new ViewHolder();
                holder.service_image = (ImageView) view.findViewById(R.id.img_service_image);
                holder.name = (TextView) view.findViewById(R.id.tv_nickname);
                holder.univalent = (TextView) view.findViewById(R.id.tv_price);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.setEntity(items.get(position));
            return view;
        }
    }
}
