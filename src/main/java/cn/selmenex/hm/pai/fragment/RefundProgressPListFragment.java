/*
 * Shows the refund progress steps of one order in a pull-to-refresh list. The Order comes from the
 * "data" argument. Each load posts the user's token, the order's id as bill_id and the current
 * page to the refund progress endpoint, then unwraps and repairs "infor" the same way the order
 * list does and appends the parsed Progress records. Pull-down and onResume clear the list and
 * reload from page 0, while pull-up appends the next page. The first row is drawn with a distinct
 * icon and text colour, and the other rows with a plain icon.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.entity.Order;
import cn.selmenex.hm.pai.entity.Progress;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.HttpUtil;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundProgressPListFragment extends Fragment{
    private static String tag = RefundProgressPListFragment.class.getSimpleName();
    private PullToRefreshListView mPullToRefreshGridView;
    private ImageAdapter mAdapter;
    private ListView actualGridView;
    /**
     * Created in the constructor, so it exists before onCreateView hands it to the adapter, which
     * reads it by reference.
     */
    private LinkedList<Progress> mListItems;
    private Context context;
    /**
     * Zero-based page index, sent as a decimal string with each request.
     */
    private int currentPageNumber = 0;
    private Order order;

    public RefundProgressPListFragment() {
        mListItems = new LinkedList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The fragment must be created with a Serializable Order under "data"; its id is sent as
        // bill_id on every request.
        order = (Order)getArguments().getSerializable("data");
        View rootView = inflater.inflate(R.layout.fragment_order_list, container, false);
        mPullToRefreshGridView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        actualGridView = mPullToRefreshGridView.getRefreshableView();
        mAdapter = new ImageAdapter(getActivity(), mListItems);
        actualGridView.setAdapter(mAdapter);
        setListeners();
        return rootView;
    }

    public void setListeners() {
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mListItems.clear();
                mAdapter.notifyDataSetChanged();
                currentPageNumber = 0;
                loadJsonData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                nextPage();
            }
        });

        mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    public void nextPage() {
        this.currentPageNumber++;
        this.loadJsonData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 0, as a pull-down does.
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
        currentPageNumber = 0;
        this.loadJsonData();
    }

    private void loadJsonData() {

        String url = HMApplication.getRemoteInterfaceUrl(Constants.REFUND_PROGRESS_LIST_URL_SUFFIX);
        Map<String, String> params = new HashMap<>();
        params.put("token", HMApplication.getCurrentUser().getToken());
        // Both values are sent as decimal strings; for example, order 42 on page 1 gives "42" and
        // "1".
        params.put("bill_id", ""+order.id);
        params.put("page", ""+currentPageNumber);
        HttpUtil.loadJsonObject(url, params, "获取退款进度", new HttpUtil.SimpleOnVolleyLoadDataListener(context){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try{
                    JSONObject object = jsonObject.getJSONObject("infor");
                    String str = object.toString();
                    str = HttpUtil.repairJsonString(str);
                    // Unwrapped as in OrderPListFragment: infor is reserialised, repaired and
                    // reparsed, and its listItems array is turned into Progress objects by Gson.
                    JSONArray listItems = new JSONObject(str).getJSONArray("listItems");
                    Gson gson = new Gson();
                    Progress[] result = gson.fromJson(listItems.toString(), Progress[].class);
                    // An empty page after page 0 steps back by one so the next pull-up asks for it
                    // again. For example, an empty page 3 sets the counter to 2.
                    if (result.length == 0 && currentPageNumber > 0){
                        currentPageNumber--;
                    }
                    mListItems.addAll(Arrays.asList(result));
                    mAdapter.notifyDataSetChanged();
                    mPullToRefreshGridView.onRefreshComplete();
                } catch (JSONException e){
                    // A malformed reply is only logged, and the list keeps the items it already
                    // had.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds one row's views together with the row's position, which decides the styling in
     * setEntity.
     */
    static class ViewHolder {
        ImageView circle_icon;
        TextView content;
        TextView regdate;

        private ImageView camera_icon;
        int position;

        public ViewHolder(int position){
            this.position = position;
        }

        public void setEntity(Progress progress){
            // Position 0 gets the process icon and the coloured text. Every other row gets the
            // unselected icon and keeps the layout's text colour.
            if(position == 0){
                circle_icon.setImageResource(R.drawable.icon_indentity_process);
                content.setTextColor(Color.parseColor("#54CDDE"));
            }else{
                circle_icon.setImageResource(R.drawable.icon_identity_unselect);
            }
            content.setText(progress.name);
            regdate.setText(progress.regdate);
        }
    }

    /**
     * Adapter over the shared Progress list. Every row is inflated fresh, so the colour set on row
     * 0 never carries over to another row.
     */
    private  static class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Progress> items;

        ImageAdapter(Context context, List<Progress> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an Integer, not the Progress at that position, so code
            // that needs the record has to read items directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // No convertView reuse here: the ViewHolder is built with this row's position, so each
            // row gets a new holder and the position-based styling matches its row.
            View view = inflater.inflate(R.layout.item_progress, parent, false);
            ViewHolder holder = new ViewHolder(position);
            holder.content = (TextView)view.findViewById(R.id.con_content);
            holder.regdate = (TextView)view.findViewById(R.id.tv_regdate);
            holder.circle_icon = (ImageView)view.findViewById(R.id.img_circle_icon);
            view.setTag(holder);
            holder.setEntity(items.get(position));
            return view;
        }

    }

}
