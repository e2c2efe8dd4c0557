/*
 * Lists orders in a pull-to-refresh list, paged through the request parameters passed in as the
 * "requestParams" argument. Each load posts requestParams.toMap() to the bill list endpoint. It
 * unwraps "infor", repairs the JSON text with HttpUtil.repairJsonString, parses its "listItems"
 * array into Order objects with Gson and appends them to mListItems. Pull-down and onResume clear
 * the list and reset the page to "0", while pull-up increments the page and appends. Tapping a row
 * opens OrderDetailActivity with that order.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.OrderDetailActivity;
import cn.selmenex.hm.pai.entity.Order;
import cn.selmenex.hm.pai.rp.OrderRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPListFragment extends Fragment {
    private static String tag = OrderPListFragment.class.getSimpleName();
    private PullToRefreshListView mPullToRefreshListView;
    private ImageAdapter mAdapter;
    private ListView actualGridView;
    /**
     * Backing list for ImageAdapter, shared by reference; each change here is followed by
     * notifyDataSetChanged.
     */
    private LinkedList<Order> mListItems;
    /**
     * The page number lives inside these parameters as a decimal string. It goes with every
     * request and must stay parseable as an int.
     */
    private OrderRequestParams requestParams;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_order_list, container, false);
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        actualGridView = mPullToRefreshListView.getRefreshableView();
        mListItems = new LinkedList<>();
        // The fragment must be created with a Serializable OrderRequestParams under
        // "requestParams", and the paging code writes into this object directly.
        requestParams = (OrderRequestParams)getArguments().getSerializable("requestParams");
        Log.d("TAG", String.format("OrderPListFragment接收到的参数为：%s", requestParams));
        mAdapter = new ImageAdapter(getActivity(), mListItems);
        actualGridView.setAdapter(mAdapter);
        setListeners();
        return rootView;
    }

    public void setListeners() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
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
                Intent intent = new Intent(context, OrderDetailActivity.class);
                // The id comes from ImageAdapter.getItemId, which is the data position, so it
                // indexes mListItems. The order is passed under "data", the key
                // RefundProgressPListFragment also reads its Order from.
                Order order = mListItems.get(new Integer("" + id));
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", order);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    public void nextPage() {
        // Parses, increments and writes back the string page, so "2" becomes "3" before the
        // request is sent.
        requestParams.page = (Integer.parseInt(requestParams.page)+1)+"";
        this.loadJsonData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page, as a pull-down does.
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
        requestParams.page = "0";
        this.loadJsonData();
    }

    /**
     * Each call builds the URL and parameters afresh, so the page value current at call time is
     * the one sent.
     */
    private void loadJsonData() {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BILL_LIST_URL_SUFFIX);
        HttpUtil.loadJsonObject(url, requestParams.toMap(), "获取订单列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try{
                    // The array sits under infor.listItems. The infor object is turned back into
                    // text and repaired before reparsing, so Gson reads the repaired form.
                    JSONObject object = jsonObject.getJSONObject("infor");
                    String str = object.toString();
                    str = HttpUtil.repairJsonString(str);
                    JSONArray listItems = new JSONObject(str).getJSONArray("listItems");
                    Gson gson = new Gson();
                    Order[] result = gson.fromJson(listItems.toString(), Order[].class);
                    // An empty page after page 0 steps page back by one so the next pull-up
                    // retries it. For example, an empty "4" becomes "3".
                    if (result.length == 0 && new Integer(requestParams.page) > 0) {
                        requestParams.page = (new Integer(requestParams.page) - 1)+"";
                    }
                    mListItems.addAll(Arrays.asList(result));
                    mAdapter.notifyDataSetChanged();
                    mPullToRefreshListView.onRefreshComplete();
                } catch (JSONException e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Caches one row's views. setEntity writes every cached field on each bind, so a recycled row
     * shows nothing from the order it held before.
     */
    static class ViewHolder {
        ImageView img_photo;
        TextView tradetype;
        TextView tv_bill_sn;
        TextView tv_price;
        TextView tv_num_day;
        TextView tv_num_day2;
        TextView tv_name;
        TextView goodsfee;
        Context context;

        public void setEntity(Context context, Order order){
            ImageService.displayImage(order.imgurl, img_photo,
                    DisplayImageOptionsConstants.SERVICE_LIST_FILLET_OPTIONS
            );
            tv_name.setText(order.name);
            tv_bill_sn.setText(order.bill_sn);
            // The same goodsfee value fills both the price text and the total text.
            tv_price.setText(order.goodsfee+"");
            // The quantity texts are fixed and are not taken from the order.
            tv_num_day.setText("X1");
            tv_num_day2.setText("共1套");
            goodsfee.setText(order.goodsfee+"");
            // A returnflag of 1 overrides the trade type label with a fixed refund text. Otherwise
            // the label is looked up in Constants.TRADE_TYPE by tradetype.
            if (order.returnflag == 1) {
                tradetype.setText("退款成功");
            } else {
                tradetype.setText(Constants.TRADE_TYPE.get(order.tradetype));
            }
        }
    }

    /**
     * Adapter over the fragment's order list that recycles rows, keeping each row's ViewHolder as
     * the view tag.
     */
    private static class ImageAdapter extends BaseAdapter {
        private  Context context;
        private List<Order> items;
        private LayoutInflater inflater;

        ImageAdapter(Context context, List<Order> items) {
            this.context = context;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A row is inflated only when no recycled view is given, since a recycled one already
            // carries its ViewHolder in the tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_refund_order, parent, false);
                holder = new ViewHolder();
                holder.img_photo = ((ImageView) view.findViewById(R.id.icon_trade_type));
                holder.tv_bill_sn = ((TextView) view.findViewById(R.id.tv_bill_sn));
                holder.goodsfee = ((TextView) view.findViewById(R.id.tv_goodsfee));
                holder.tradetype = ((TextView) view.findViewById(R.id.tv_tradetype));
                holder.tv_num_day = ((TextView) view.findViewById(R.id.tv_num_day));
                holder.tv_num_day2 = ((TextView) view.findViewById(R.id.tv_num_day2));
                holder.tv_price = ((TextView) view.findViewById(R.id.tv_price));
                holder.tv_name= ((TextView)view.findViewById(R.id.tv_name));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.setEntity(context, items.get(position));
            return view;
        }

    }

}
