/*
 * Lists the orders booked with the artist page by page, with pull-down reload, pull-up paging, a
 * code search and per-row verify or delete actions. onResume and a pull-down clear the loaded
 * orders and request page "0"; a pull-up raises the page and requests again. loadJsonData appends
 * each parsed page to both mListItems and allDateList. ImageAdapter starts out showing mListItems
 * itself, so appending and then notifying shows new rows. Once the search field attached through
 * setSearchInputText changes, filterData switches the adapter onto filterDateList. ViewHolder sets
 * each row's status and button label, and that label later decides whether the button opens
 * AppointmentedDetailActivity_ or deletes the order through ImageAdapter.remove.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.AppointmentedDetailActivity_;
import cn.selmenex.hm.pai.butil.BillUtil;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.entity.Order;
import cn.selmenex.hm.pai.rp.OrderRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DialogUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.ClearEditText;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistOrderPListFragment extends Fragment {

    private static String tag = ArtistOrderPListFragment.class.getSimpleName();

    private PullToRefreshListView mPullToRefreshGridView;
    private ListView actualGridView;
    private OrderRequestParams requestParams;

    private ImageAdapter mAdapter;

    /**
     * mListItems is handed to ImageAdapter by reference, so until a search replaces the adapter's
     * list, changes to this list are what the screen shows.
     */
    private LinkedList<Order> mListItems = new LinkedList<Order>();
    private Context context;
    private ClearEditText search_attention;


    //这是过滤后得到的数据集合
    private LinkedList<Order> filterDateList;
    //这是全部数据
    private LinkedList<Order> allDateList = new LinkedList<Order>();

    /**
     * Holds a row's views, looked up once per inflated row, plus the context and the adapter, so
     * the delete action can call back into ImageAdapter.remove.
     */
    static class ViewHolder {
        ImageView img_photo;
        TextView tv_bill_sn;
        TextView tv_order_status;
        TextView tv_goodsfee;
        TextView tv_nickname;

        Button btn_comment_or_pay;

        private Context context;
        private ImageAdapter imageAdapter;

        public ViewHolder(Context context, ImageAdapter imageAdapter) {
            this.context = context;
            this.imageAdapter = imageAdapter;
        }

        public void setEntity(final Order order) {
            ImageService.displayImage(order.imgurl, img_photo, DisplayImageOptionsConstants.SERVICE_LIST_FILLET_OPTIONS);
            tv_bill_sn.setText(order.bill_sn);
            tv_goodsfee.setText(order.goodsfee + "");
            tv_nickname.setText(order.name + "");

            // A failed trade or a returned order overrides tradetype. When both hold, the
            // returnflag branch runs second, so the row reads 问题订单 and shows a 删除 button.
            if (order.statetype == 2 || order.returnflag == 1) {
                if (order.statetype == 2) {
                    tv_order_status.setText("交易失败");
                    tv_order_status.setTextColor(context.getResources().getColor(R.color.text_color_e));
                    btn_comment_or_pay.setVisibility(View.GONE);
                }
                if (order.returnflag == 1) {
                    tv_order_status.setText("问题订单");
                    tv_order_status.setTextColor(Color.parseColor("#FB7CA5"));
                    btn_comment_or_pay.setVisibility(View.VISIBLE);
                    btn_comment_or_pay.setText("删除");
                    btn_comment_or_pay.setTextColor(context.getResources().getColor(R.color.text_color_a));
                }
            } else {
                // Otherwise tradetype picks the state. Only pre-insure and success rows get a
                // visible button, labelled 验证 or 删除, and setListeners later reads that label.
                if (order.tradetype == Order.TRADE_TYPE_PRE_INSURE) {
                    tv_order_status.setText("待验证");
                    tv_order_status.setTextColor(context.getResources().getColor(R.color.text_color_a));
                    btn_comment_or_pay.setVisibility(View.VISIBLE);
                    btn_comment_or_pay.setText("验证");
                    btn_comment_or_pay.setTextColor(context.getResources().getColor(R.color.text_color_a));
                } else if (order.tradetype == Order.TRADE_TYPE_PRE_COMMENT) {
                    tv_order_status.setTextColor(context.getResources().getColor(R.color.text_color_e));
                    tv_order_status.setText("交易完成待评价");
                    btn_comment_or_pay.setVisibility(View.GONE);
                } else if (order.tradetype == Order.TRADE_TYPE_SUCCESS) {
                    tv_order_status.setTextColor(context.getResources().getColor(R.color.text_color_e));
                    tv_order_status.setText("交易完成已评价");
                    btn_comment_or_pay.setVisibility(View.VISIBLE);
                    btn_comment_or_pay.setText("删除");
                    btn_comment_or_pay.setTextColor(context.getResources().getColor(R.color.text_color_e));
                } else if (order.tradetype == Order.TRADE_TYPE_PRE_PAY) {
                    tv_order_status.setTextColor(context.getResources().getColor(R.color.text_color_e));
                    tv_order_status.setText("待付款");
                    btn_comment_or_pay.setVisibility(View.GONE);
                } else if (order.tradetype == Order.TRADE_TYPE_PRE_CONSUME) {
                    tv_order_status.setTextColor(context.getResources().getColor(R.color.text_color_e));
                    tv_order_status.setText("待消费");
                    btn_comment_or_pay.setVisibility(View.GONE);
                }
            }

            // The listener is attached again on every bind, so a recycled button acts on the order
            // now shown and not on the one it was first bound to.
            setListeners(order);
        }


        public void setListeners(final Order order) {
            btn_comment_or_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button button = (Button) v;
                    // The action is chosen from the button's label, so the labels set in setEntity
                    // and the strings compared here must stay identical.
                    String flag = button.getText().toString();
                    if (flag.equals("验证")) {
                        Intent intent = new Intent(context, AppointmentedDetailActivity_.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", order);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    } else if (flag.equals("删除")) {
                        // Cancel only dismisses the dialog; confirm hands the order to the
                        // adapter, which changes its lists only once the server call reports
                        // success.
                        DialogUtil.buildHorDialog2Btn(context, "删除订单", "取消", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                imageAdapter.remove(order);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * items is the list currently shown; it starts as the fragment's mListItems and is replaced by
     * updateListView. The fragment reference lets remove also update the fragment's own lists.
     */
    private static class ImageAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        private List<Order> items;
        private ArtistOrderPListFragment fragment;

        ImageAdapter(Context context, List<Order> items, ArtistOrderPListFragment fragment) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.fragment = fragment;
        }


        public void updateListView(List<Order> list) {
            // The given list is kept by reference, not copied, so later additions to it appear
            // after the next notifyDataSetChanged.
            items = list;
            notifyDataSetChanged();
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
            // The position doubles as the row id, which the fragment's item click turns back into
            // an index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            // A row is inflated and its views looked up only when no recycled view is offered;
            // otherwise the holder stored in the view's tag is reused.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_appointment_order, parent, false);
                holder = new ViewHolder(context, this);
                holder.img_photo = (ImageView) view.findViewById(R.id.img_photo);
                holder.tv_bill_sn = (TextView) view.findViewById(R.id.tv_bill_sn);
                holder.tv_order_status = (TextView) view.findViewById(R.id.tv_order_status);
                holder.tv_goodsfee = (TextView) view.findViewById(R.id.tv_goodsfee);
                holder.tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
                holder.btn_comment_or_pay = (Button) view.findViewById(R.id.btn_comment_or_pay);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.setEntity(items.get(position));
            return view;
        }


        public void remove(final Order order) {
            // The order id is sent as a string, and the local lists change only inside the success
            // callback.
            BillUtil.removeOne(context, order.id + "", new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String s) {
                    // Removes the order from the list the adapter shows and from the loaded
                    // lists, so a later search does not bring it back.
                    items.remove(order);
                    // When items is the same list as mListItems or allDateList, the repeated
                    // remove finds nothing and returns false, so the order is removed just once.
                    fragment.mListItems.remove(order);
                    fragment.allDateList.remove(order);
                    notifyDataSetChanged();
                    ToastUtil.simpleToast(context, "删除成功");
                }
            });
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_order_list, container, false);
        mPullToRefreshGridView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        // Mode.BOTH enables both gestures: pull-down to reload and pull-up to load the next page.
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        actualGridView = mPullToRefreshGridView.getRefreshableView();

        // The arguments bundle must carry requestParams, whose page field later calls change in
        // place; without arguments this line throws.
        requestParams = (OrderRequestParams) getArguments().getSerializable("requestParams");
        Log.d("TAG", String.format("ArtistListFragment接收到的参数为：%s", requestParams));

        // mListItems itself, not a copy, becomes the adapter's list.
        mAdapter = new ImageAdapter(context, mListItems, this);
        actualGridView.setAdapter(mAdapter);
        setListeners();
        return rootView;
    }

    public void setListeners() {
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying first removes stale rows at once instead of waiting for
                // the response, and the page counter restarts at 0.
                mListItems.clear();
                allDateList.clear();
                mAdapter.notifyDataSetChanged();
                requestParams.page = "0";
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
                Intent intent = new Intent(context, AppointmentedDetailActivity_.class);
                // the adapter may show a filtered list, so take the order from it
                Order order = (Order) mAdapter.getItem(new Integer("" + id));
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", order);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    public void nextPage() {
        // page is kept as a decimal string, so it is parsed, raised by one and stored back: "2"
        // becomes "3". A non-numeric value makes parseInt throw.
        requestParams.page = (Integer.parseInt(requestParams.page) + 1) + "";
        loadJsonData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists are cleared before reloading from the first page so a resume does not
        // duplicate orders or leave the filter base stale.
        mListItems.clear();
        allDateList.clear();
        mAdapter.notifyDataSetChanged();
        requestParams.page = "0";
        loadJsonData();
    }

    private void loadJsonData() {
        // The body's infor object is passed through HttpUtil.repairJsonString and parsed again
        // before listItems is read. A missing key raises JSONException, which is only printed, and
        // the lists stay unchanged.
        String url = HMApplication.getRemoteInterfaceUrl(Constants.ARTIST_BILL_LIST_URL_SUFFIX);
        HttpUtil.loadJsonObject(url, requestParams.toMap(), "获取艺术家被预约订单列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject infor = response.getJSONObject("infor");
                    String str = HttpUtil.repairJsonString(infor.toString());
                    JSONObject jsonObject = new JSONObject(str);
                    JSONArray listItems = jsonObject.getJSONArray("listItems");

                    Gson gson = new Gson();
                    // Gson maps the listItems array straight onto Order fields.
                    Order[] list = gson.fromJson(listItems.toString(), Order[].class);

                    // An empty page after page 0 steps the counter back, so the next pull-up asks
                    // for the same page again. For example, an empty page "4" resets it to "3",
                    // and the next pull-up requests "4". An empty page 0 is left as is.
                    if (list.length == 0 && new Integer(requestParams.page) > 0) {
                        requestParams.page = (new Integer(requestParams.page) - 1) + "";
                    }
                    // Each page goes into both lists: mListItems feeds the unfiltered view and
                    // allDateList is what searches scan.
                    mListItems.addAll(Arrays.asList(list));

                    allDateList.addAll(Arrays.asList(list));
                    // While a search is shown the adapter holds the filtered copy, so filter again.
                    if (filterDateList != null) filterData(search_attention.getText().toString());

                    mAdapter.notifyDataSetChanged();
                    // onRefreshComplete stops the pull indicator started by either gesture.
                    mPullToRefreshGridView.onRefreshComplete();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void setSearchInputText(ClearEditText search_attention) {
        // From here on search_attention is non-null. loadJsonData relies on that when it filters
        // again, since filterDateList is set only after a text change.
        this.search_attention = search_attention;
        this.search_attention.addTextChangedListener(new TextChageListener());
    }

    private void filterData(String filterStr) {
        filterDateList = new LinkedList<Order>();
        // An empty filter makes filterDateList the same object as allDateList, so pages loaded
        // later show without filtering again.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = allDateList;
        } else {
            filterDateList.clear();
            // A non-empty filter keeps orders whose costcode starts with the text,
            // case-sensitively: "A1" keeps "A123" but drops "a123" and "BA1".
            for (Order sortModel : allDateList) {
                String name = sortModel.costcode;
                if (name.startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }
        Log.d("TAG", "filterDateList:" + filterDateList.size() + "");

        search_attention.isVisibile();
        // The adapter is pointed at the filtered list, so mListItems is no longer what is shown,
        // even after the search text is cleared.
        mAdapter.updateListView(filterDateList);
    }

    /**
     * Filtering runs on every keystroke from onTextChanged; the other two callbacks do nothing.
     */
    private class TextChageListener implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            filterData(charSequence.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
