/*
 * Shows the account's transaction history as a pull-to-refresh list filled page by page through
 * AccountUtil.tradeList. Each resume and each pull-down clears the adapter and reloads page "0",
 * and pull-up moves currentPageNumber forward and loads that page. Each answer is added to the
 * adapter together with a comparator that orders entries by regdate with the newest first, and an
 * empty later page moves the page counter back. HMAdapter turns each TradeItem's keytype into an
 * icon, a label, a signed amount and a color.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.AccountUtil;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.entity.TradeItem;
import cn.selmenex.hm.pai.util.DateUtil;
import cn.selmenex.hm.pai.util.MoneyUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selmenex.library.BaseAdapterHelper;
import com.selmenex.library.EnhancedQuickAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 资金流水
 */
public class TradeHistroyPListFragment extends AbstractEditableFragment{

    private static String tag = TradeHistroyPListFragment.class.getSimpleName();
    private Context context;
    private PullToRefreshListView mPullToRefreshListView;
    private HMAdapter mAdapter;
    /**
     * Handed to HMAdapter at construction; afterwards the rows are changed through adapter calls
     * such as clear and addAll.
     */
    private LinkedList<TradeItem> mListItems;
    private ListView actualListView;
    /**
     * nextPage and the empty-page step-back change this value; loading page "0" sets it back to 0.
     */
    public int currentPageNumber = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_trade_history, container, false);
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        actualListView = mPullToRefreshListView.getRefreshableView();
        mListItems = new LinkedList<TradeItem>();

        // Each row uses the item_trade_history layout and is bound in HMAdapter.convert.
        mAdapter = new HMAdapter(context, R.layout.item_trade_history, mListItems);

        actualListView.setAdapter(mAdapter);
        setListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is emptied and the counter reset before page "0" is asked for, so a resume
        // never adds rows to old ones.
        mAdapter.clear();
        currentPageNumber = 0;
        loadJsonData("0");
    }

    @Override
    public void setListeners(){
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mAdapter.clear();
                currentPageNumber = 0;
                loadJsonData("0");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                nextPage();
            }
        });
        // Both this listener and the item click listener below only write a debug log.
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

            @Override
            public void onLastItemVisible() {
                Log.d("TAG", "onLastItemVisible()");
            }
        });
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("TAG", "onItemClick(AdapterView<?> parent, View view, int position, long id)");
            }
        });
    }

    @Override
    public void nextPage(){
        // Moves the counter first and then asks for that page, so from 0 the next request is "1".
        currentPageNumber++;
        loadJsonData(""+currentPageNumber);
    }

    /**
     * The requested page is captured as a string, so onSuccess compares against the page of this
     * request and not against the current value of currentPageNumber.
     */
    private void loadJsonData(final String page){
        AccountUtil.tradeList(context, page, new OnSuccessListener<List<TradeItem>>() {

            @Override
            public void onSuccess(List<TradeItem> tradeItems) {
                // An empty answer for page 1 or higher sets the counter to one less than that
                // page, so the next pull-up asks for it again: an empty page "4" sets it to 3. An
                // empty page "0" changes nothing.
                if(tradeItems.size() == 0 && new Integer(page)>=1){//如果没有后续数据，则返回上一页
                    currentPageNumber = new Integer(page)-1;
                }
                // The items are added even when the list is empty; the comparator is passed along
                // with them.
                mAdapter.addAll(tradeItems, new RegDateComparator());
                mAdapter.notifyDataSetChanged();
                mPullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * HMAdapter
     */
    private static class HMAdapter extends EnhancedQuickAdapter<TradeItem> {

        // HMAdapter构造方法，所有参数都由父类完成处理，在子类不做任何处理
        private HMAdapter(Context context, int layoutResId, List<TradeItem> data) {
            super(context, layoutResId, data);
        }

        // 数据与界面绑定的操作
        @Override
        protected void convert(BaseAdapterHelper helper, TradeItem item, boolean itemChanged) {
            // Types "1" and "6" are money going out, shown with a minus sign and text_color_a;
            // types "2" to "5" are money coming in, shown with a plus sign and red.
            switch (item.keytype) {
                case "1"://购买
                    helper.setImageResource(R.id.icon_trade_type, R.drawable.account_buy_icon);
                    helper.setText(R.id.tv_trade_type, "购买服务");
                    // The sign is put in front of MoneyUtil's text for tradefee, so tradefee is
                    // expected without its own sign.
                    helper.setText(R.id.tv_fee, "-"+ MoneyUtil.toString(item.tradefee));
                    helper.setTextColor(R.id.tv_fee, context.getResources().getColor(R.color.text_color_a));
                    break;
                case "2"://佣金
                    helper.setImageResource(R.id.icon_trade_type, R.drawable.account_commission_icon);
                    helper.setText(R.id.tv_trade_type, "服务佣金");
                    helper.setText(R.id.tv_fee, "+"+ MoneyUtil.toString(item.tradefee));
                    helper.setTextColor(R.id.tv_fee, context.getResources().getColor(R.color.red));
                    break;
                case "3"://支付宝充值
                    helper.setImageResource(R.id.icon_trade_type, R.drawable.account_zfb_icon);
                    helper.setText(R.id.tv_trade_type, "支付宝充值");
                    helper.setText(R.id.tv_fee, "+"+ MoneyUtil.toString(item.tradefee));
                    helper.setTextColor(R.id.tv_fee, context.getResources().getColor(R.color.red));
                    break;
                case "4"://银联充值
                    helper.setImageResource(R.id.icon_trade_type, R.drawable.account_yhk_icon);
                    helper.setText(R.id.tv_trade_type, "银联充值");
                    helper.setText(R.id.tv_fee, "+"+ MoneyUtil.toString(item.tradefee));
                    helper.setTextColor(R.id.tv_fee, context.getResources().getColor(R.color.red));
                    break;
                case "5"://退款
                    helper.setImageResource(R.id.icon_trade_type, R.drawable.account_refund_icon);
                    helper.setText(R.id.tv_trade_type, "退款所得");
                    helper.setText(R.id.tv_fee, "+"+ MoneyUtil.toString(item.tradefee));
                    helper.setTextColor(R.id.tv_fee, context.getResources().getColor(R.color.red));
                    break;
                case "6"://提现
                    helper.setImageResource(R.id.icon_trade_type, R.drawable.account_refund_icon);
                    helper.setText(R.id.tv_trade_type, "提现记录");
                    helper.setText(R.id.tv_fee, "-"+ MoneyUtil.toString(item.tradefee));
                    helper.setTextColor(R.id.tv_fee, context.getResources().getColor(R.color.text_color_a));
                    break;
                // An unknown keytype leaves the icon, label and amount views untouched, and only
                // the date below is set.
                default:
                    break;
            }
            // The date is set for every keytype.
            helper.setText(R.id.tv_regdate, DateUtil.getDateStr(item.regdate));
        }
    }

    /**
     * Orders TradeItems by regdate in "yyyy-MM-dd HH:mm:ss" form, with the latest first.
     */
    private class RegDateComparator implements Comparator<TradeItem> {

        @Override
        public int compare(TradeItem lhs, TradeItem rhs) {
            int compareTo = 0;
            // A new formatter is built on each comparison.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d1 = sdf.parse(lhs.regdate);
                Date d2 = sdf.parse(rhs.regdate);
                // The operands are swapped, so a later rhs gives a positive result and ends up
                // first.
                compareTo = d2.compareTo(d1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return compareTo;

        }
    }

}
