/*
 * Shows the details of an order passed in the launching intent's "data" extra, with a refund title
 * and layout. onCreate binds the views and listeners, and onResume fills them from the stored
 * Order each time. Two taps lead onward. The action button opens refund progress when its text is
 * "查看进度". The service area reloads the order by id and then opens its service detail.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.OnFailureListener;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.OrderUtil;
import cn.selmenex.hm.pai.entity.Order;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

/**
 * 退款详情界面
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private static String tag = OrderDetailActivity.class.getSimpleName();

    private HMActionBar mActionBar;

    private TextView tv_reason, tv_nickname, tv_goodsfee, tv_total_fee,
            tv_consignee, tv_phone, tv_memo, tv_regdate,
            tv_bill_sn, tv_tradetype;
    private Button btn_action;
    private ImageView img_avatar;

    private RelativeLayout con_service_detail;

    /**
     * Read once from the intent in onCreate and not reloaded. Each resume therefore shows the
     * fields the launching screen passed in.
     */
    private Order order;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refund_detail);
        context = this;

        // getExtras() must be non-null. A missing "data" entry leaves order null, which setEntity
        // tolerates but onConServiceClickHandler does not.
        order = (Order) getIntent().getExtras().getSerializable("data");
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setEntity(order);
    }

    public void findViews() {
        setActionBar();

        tv_reason = (TextView) findViewById(R.id.tv_reason);
        img_avatar = (ImageView) findViewById(R.id.icon_trade_type);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_goodsfee = (TextView) findViewById(R.id.tv_goodsfee);
        tv_total_fee = (TextView) findViewById(R.id.tv_total_fee);
        tv_consignee = (TextView) findViewById(R.id.tv_consignee);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_memo = (TextView) findViewById(R.id.tv_memo);
        tv_regdate = (TextView) findViewById(R.id.tv_regdate);
        tv_bill_sn = (TextView) findViewById(R.id.tv_bill_sn);
        tv_tradetype = (TextView) findViewById(R.id.tv_tradetype);
        btn_action = (Button) findViewById(R.id.btn_action);
        con_service_detail = (RelativeLayout) findViewById(R.id.con_service_detail);

        setListeners();
    }

    /**
     * Does nothing for a null order, leaving whatever text the layout has. Both fee views are
     * filled from goodsfee. The image loads from order.imgurl into the icon_trade_type view with
     * the fillet display options.
     */
    public void setEntity(Order order) {
        if (order != null) {
            tv_reason.setText(order.reason);
            ImageService.displayImage(
                    order.imgurl,
                    img_avatar,
                    DisplayImageOptionsConstants.SERVICE_LIST_FILLET_OPTIONS
            );
            tv_nickname.setText(order.name);
            tv_goodsfee.setText(order.goodsfee+"");
            tv_total_fee.setText(order.goodsfee+"");
            tv_consignee.setText(order.consignee);
            tv_phone.setText(order.phone);
            tv_memo.setText(order.memo);
            tv_regdate.setText("下单时间：" + order.regdate);

            // A returnflag of 1 overrides the status with the refund-success text. Any other value
            // looks up a label in Constants.TRADE_TYPE by tradetype, passed through
            // Integer.valueOf.
            if (order.returnflag == 1) tv_tradetype.setText("订单状态：退款成功");
            else tv_tradetype.setText("订单状态：" + Constants.TRADE_TYPE.get(Integer.valueOf(order.tradetype)));
            tv_bill_sn.setText("订单号：" + order.bill_sn);
        }
    }

    public void setListeners() {
        btn_action.setOnClickListener(this);
        con_service_detail.setOnClickListener(this);
    }

    /**
     * Acts only when the button's current text is exactly "查看进度", and then opens
     * RefundProgressActivity with the same order. With any other text the tap only writes the two
     * debug logs.
     */
    public void onActionClickHandler() {
        String text = btn_action.getText().toString();
        Log.d("text:",text);
        Log.d("isEqual:", text.equals("查看进度") + "");
        if (text.equals("查看进度")) {
            Intent intent = new Intent(context, RefundProgressActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", order);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.con_service_detail:
                onConServiceClickHandler();
                break;
            case R.id.btn_action:
                onActionClickHandler();
                break;
        }
    }

    /**
     * Fetches the order again by id instead of using the stored copy. The service passed on comes
     * from the returned order. On failure, a centred toast reports that the service does not
     * exist.
     */
    public void onConServiceClickHandler() {
        OrderUtil.getOne(
                context,
                order.id + "",
                new OnSuccessListener<Order>() {
                    @Override
                    public void onSuccess(Order order) {
                        Intent intent = new Intent(context,ServiceDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", order.getService());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                },
                new OnFailureListener<String>() {
                    @Override
                    public void onFailure(String o) {
                        ToastUtil.simpleToastCenter(context,"服务不存在");
                    }
                }
        );
    }

    /**
     * Gives the action bar the refund-detail title and the back icon.
     */
    private void setActionBar() {
        mActionBar = (HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle("退款详情");
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
    }
}
