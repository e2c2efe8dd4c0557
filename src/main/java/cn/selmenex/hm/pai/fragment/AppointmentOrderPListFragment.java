/*
 * Shows a paged pull-to-refresh list of orders, fetched through BillUtil with the
 * OrderRequestParams passed in the fragment's arguments. requestParams.page, a decimal string, is
 * the shared paging state. Pull-down and onResume clear the adapter and reset it to "0", pull-up
 * increments it, and loadJsonData appends each page and steps back after an empty one. Each row's
 * action button opens the pay or comment screen or deletes the order, depending on the order's
 * refund flag and trade stage.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.AppointmentCommentActivity;
import cn.selmenex.hm.pai.activity.AppointmentDetailActivity_;
import cn.selmenex.hm.pai.activity.AppointmentPayActivity_;
import cn.selmenex.hm.pai.butil.BillUtil;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.entity.Order;
import cn.selmenex.hm.pai.rp.OrderRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DialogUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmenex.library.BaseAdapterHelper;
import com.selmenex.library.EnhancedQuickAdapter;

import java.util.List;

public class AppointmentOrderPListFragment extends Fragment {
    private static String tag = AppointmentOrderPListFragment.class.getSimpleName();
    private PullToRefreshListView mPullToRefreshGridView;
    private HMAdpater mAdapter;
    private Context context;
    /**
     * Paging state shared by the refresh listener, nextPage, onResume and loadJsonData; its page
     * field must always hold an integer string.
     */
    private OrderRequestParams requestParams;
    private ListView actualListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_order_list, container, false);
        mPullToRefreshGridView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        // BOTH turns on pull-down, which reloads from the start, and pull-up, which loads the next
        // page.
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        actualListView = mPullToRefreshGridView.getRefreshableView();
        // The fragment must be created with arguments holding a Serializable OrderRequestParams
        // under "requestParams". Without arguments, getArguments() returns null and this line
        // throws.
        requestParams = (OrderRequestParams) this.getArguments().getSerializable("requestParams");
        mAdapter = new HMAdpater(context, R.layout.item_appointment_order);
        actualListView.setAdapter(mAdapter);
        // Listeners are attached last because their callbacks use mAdapter and requestParams,
        // which are set just above.
        this.setListeners();
        return rootView;
    }

    public void setListeners() {
        //刷新事件
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing before the reload makes page 0 replace the list instead of being
                // appended to the old rows.
                mAdapter.clear();
                requestParams.page = "0";
                loadJsonData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                nextPage();
            }
        });

        //列表点击事件
        mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, AppointmentDetailActivity_.class);
                // The row id is turned into text and parsed back to an int, then used as the
                // adapter index to look up the tapped order.
                Order order = mAdapter.getItem(new Integer(id + ""));
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", order);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Increments the page held as text; for example, "2" becomes "3". A non-numeric page throws
     * NumberFormatException.
     */
    public void nextPage() {
        requestParams.page = (Integer.parseInt(requestParams.page) + 1) + "";
        loadJsonData();
    }

    /**
     * onResume also runs after onCreateView on first display, so the first page is loaded here and
     * nothing is loaded from onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears the list and reloads from the first page, as a pull-down does.
        mAdapter.clear();
        requestParams.page = "0";
        loadJsonData();
    }

    /**
     * Requests the page in requestParams and handles only the success callback. Rows are appended,
     * so callers that want a fresh list clear the adapter first.
     */
    private void loadJsonData() {
        BillUtil.billList(context, requestParams, new OnSuccessListener<List<Order>>() {
            @Override
            public void onSuccess(List<Order> orders) {
                // An empty page beyond page 0 steps the counter back so that the next pull-up asks
                // for that page again instead of skipping ahead. For example, an empty page "4"
                // leaves page at "3". An empty page 0 is left unchanged.
                if (orders.size() == 0 && new Integer(requestParams.page) > 0) {
                    requestParams.page = (new Integer(requestParams.page) - 1)+"";
                }
                // addAll appends this page to rows already shown by earlier pages.
                mAdapter.addAll(orders);
                // Ends the pull indicator for both directions, whether or not the page had rows.
                mPullToRefreshGridView.onRefreshComplete();
            }
        });
    }

    /**
     * Because the class is static, context inside it is the adapter's inherited field, not the
     * fragment's.
     */
    private static class HMAdpater extends EnhancedQuickAdapter<Order> {

        private HMAdpater(Context context, int layoutResId) {
            super(context, layoutResId);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, final Order order, boolean itemChanged) {
            helper.setImageUrlWithOptions(R.id.img_photo, order.imgurl, DisplayImageOptionsConstants.SERVICE_LIST_FILLET_OPTIONS);
            helper.setText(R.id.tv_bill_sn, order.bill_sn);
            // With returnflag 0, the status text is looked up in Constants.TRADE_TYPE by
            // tradetype; any other returnflag shows the fixed text for a successful refund.
            if (order.returnflag == 0) {
                helper.setText(R.id.tv_order_status, Constants.TRADE_TYPE.get(order.tradetype));
            } else {
                helper.setText(R.id.tv_order_status, "退款成功");
            }

//            0-待付款 1-待缴定金 2-待完成 3-待评价 4-成功
            helper.setText(R.id.tv_goodsfee, order.goodsfee + "");
            helper.setText(R.id.tv_nickname, order.name);
            // returnflag 1 is checked first, so a refunded order shows delete whatever its stage.
            // Otherwise stage 0 shows pay, 3 shows comment, 4 shows delete in another colour, and
            // 1 and 2 hide the button. Each visible branch sets visibility again because rows are
            // reused.
            if (order.returnflag == 1) {
                helper.setVisible(R.id.btn_comment_or_pay, true);
                helper.setText(R.id.btn_comment_or_pay, "删除");
            } else if (order.tradetype == Order.TRADE_TYPE_PRE_PAY) {
                helper.setVisible(R.id.btn_comment_or_pay, true);
                helper.setText(R.id.btn_comment_or_pay, "支付");
            } else if (order.tradetype == Order.TRADE_TYPE_PRE_CONSUME) {
                helper.setVisible(R.id.btn_comment_or_pay, false);
            } else if (order.tradetype == Order.TRADE_TYPE_PRE_COMMENT) {
                helper.setVisible(R.id.btn_comment_or_pay, true);
                helper.setText(R.id.btn_comment_or_pay, "评价");
            } else if (order.tradetype == Order.TRADE_TYPE_SUCCESS) {
                helper.setVisible(R.id.btn_comment_or_pay, true);
                helper.setText(R.id.btn_comment_or_pay, "删除");
                helper.setTextColor(R.id.btn_comment_or_pay, context.getResources().getColor(R.color.text_color_e));
            } else if (order.tradetype == Order.TRADE_TYPE_PRE_INSURE) {
                helper.setVisible(R.id.btn_comment_or_pay, false);
            }


            // The click handler switches on the button's current label, so these case strings must
            // match the labels set above exactly; a hidden button gets no clicks.
            helper.setOnClickListener(R.id.btn_comment_or_pay, new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button button = (Button) v;
                    String flag = button.getText().toString();
                    switch (flag) {
                        case "评价":
                            Intent intent = new Intent(context, AppointmentCommentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", order);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                            break;
                        case "支付":
                            Intent intent2 = new Intent(context, AppointmentPayActivity_.class);
                            Bundle bundle2 = new Bundle();
                            bundle2.putSerializable("data", order);
                            intent2.putExtras(bundle2);
                            context.startActivity(intent2);
                            break;
                        case "删除":
                            // Asks for confirmation first. Cancel only dismisses, while confirm
                            // sends the order id as text to BillUtil.removeOne.
                            DialogUtil.buildHorDialog2Btn(context, "删除订单", "取消", "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BillUtil.removeOne(context, order.id + "", new OnSuccessListener<String>() {
                                        @Override
                                        public void onSuccess(String s) {
                                            // The row is removed locally only after the server
                                            // call succeeds. HMAdpater.this is needed because a
                                            // bare this here would be the anonymous listener.
                                            HMAdpater.this.remove(order);
                                        }
                                    });
                                }
                            });
                            break;
                    }
                }
            });
        }
    }
}
