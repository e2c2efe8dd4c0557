/*
 * Shows one order's details and a single action button whose label depends on the order's state;
 * the click handler then acts on that label. The order is injected from the intent extra "data",
 * and setEntity runs on every onResume so the fields are refilled whenever the screen returns. The
 * labels lead to the comment screen (评价), the pay screen (支付), the cancel dialog (取消预约) or a
 * confirmed delete (删除).
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.BillUtil;
import cn.selmenex.hm.pai.butil.OnFailureListener;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.OrderUtil;
import cn.selmenex.hm.pai.entity.Order;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DialogUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_appointment_detail)
public class AppointmentDetailActivity extends BaseActivity {
    private static String tag = AppointmentDetailActivity.class.getSimpleName();

    private Context context; // 上下文对象

    @ViewById
    LinearLayout layout_header_message;
    @ViewById
    HMActionBar action_bar;
    @ViewById
    ImageView img_avatar; // 服务图标
    @ViewById
    TextView tv_name;
    @ViewById
    TextView tv_goodsfee, tv_consignee, tv_phone, tv_memo, tv_bill_sn, tv_regdate, tv_tradetype, tv_costcode;
    @ViewById
    RelativeLayout con_service_detail;

    @ViewById
    Button btn_submit;
    /**
     * Injected from the launching intent's "data" extra and never reloaded on this screen.
     */
    @Extra("data")
    Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @AfterViews
    void onAfterViews() {
        setActionBar();
    }

    /**
     * A null order only shows the network toast. A nonzero returnflag shows refund success and
     * offers delete. Otherwise tradetype picks the label: pre-comment gives 评价, success gives 删除,
     * pre-insure gives 取消预约 and pre-pay gives 支付. Any other state leaves the button as the layout
     * defines it.
     */
    public void setEntity() {

        if (order == null) {
            ToastUtil.checkNetToast(context);
        } else {
            tv_costcode.setText("消费码 " + order.costcode);
            ImageService.displayImage(order.imgurl, img_avatar, DisplayImageOptionsConstants.SERVICE_LIST_FILLET_OPTIONS);

            this.tv_name.setText(order.name);
            this.tv_goodsfee.setText(order.goodsfee + "");
            this.tv_consignee.setText(order.consignee);
            this.tv_memo.setText(order.memo);
            this.tv_phone.setText(order.phone);
            this.tv_regdate.setText("下单时间：" + order.regdate);
            // The status text comes from Constants.TRADE_TYPE keyed by tradetype.
            if (order.returnflag == 0)
                this.tv_tradetype.setText("订单状态：" + Constants.TRADE_TYPE.get(order.tradetype));
            else
                this.tv_tradetype.setText("订单状态：退款成功");

            this.tv_bill_sn.setText("订单号：" + order.bill_sn);

            if (order.returnflag == 0) {
                if (order.tradetype == Order.TRADE_TYPE_PRE_COMMENT) {
                    btn_submit.setVisibility(View.VISIBLE);
                    btn_submit.setText("评价");
                } else if (order.tradetype == Order.TRADE_TYPE_SUCCESS) {
                    btn_submit.setVisibility(View.VISIBLE);
                    btn_submit.setText("删除");
                } else if (order.tradetype == Order.TRADE_TYPE_PRE_INSURE) {
                    btn_submit.setVisibility(View.VISIBLE);
                    btn_submit.setText("取消预约");
                } else if (order.tradetype == Order.TRADE_TYPE_PRE_PAY) {
                    // Only the pre-pay state hides the header message.
                    layout_header_message.setVisibility(View.GONE);
                    btn_submit.setVisibility(View.VISIBLE);
                    btn_submit.setText("支付");
                }
            } else {
                btn_submit.setVisibility(View.VISIBLE);
                btn_submit.setText("删除");
            }

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Called here rather than in onAfterViews so the views are refilled each time the screen
        // resumes; the injected views are already bound by then.
        setEntity();
    }

    /**
     * 服务详情
     */
    @Click(R.id.con_service_detail)
    public void onConServiceClickHandler() {

        // Fetches the order again by id and opens the service detail with that result's service; a
        // failed lookup shows 服务不存在.
        OrderUtil.getOne(context, order.id + "", new OnSuccessListener<Order>() {
            @Override
            public void onSuccess(Order order) {
                Intent intent = new Intent(context, ServiceDetailActivity.class);
                Bundle bd = new Bundle();
                bd.putSerializable("data", order.getService());
                intent.putExtras(bd);
                startActivity(intent);
            }
        }, new OnFailureListener<String>() {
            @Override
            public void onFailure(String data) {
                ToastUtil.simpleToastCenter(context, "服务不存在");
                return;
            }
        });
    }

    @Click(R.id.btn_submit)
    public void onSubmitClickHandler() {

        // Dispatches on the label text set in setEntity, so these strings must match those labels
        // exactly.
        String action = btn_submit.getText().toString();

        // 支付
        if (action.equals("支付")) {
            btn_submit.setBackgroundColor(getResources().getColor(R.color.white));
            btn_submit.setClickable(true);

            // Uses the generated AppointmentPayActivity_ class, while the comment screen is a
            // plain activity opened by its own class.
            Intent intent = new Intent(context, AppointmentPayActivity_.class);
            Bundle bd = new Bundle();
            bd.putSerializable("data", order);
            intent.putExtras(bd);
            startActivity(intent);
            return;
        } else if (action.equals("评价")) {
            btn_submit.setBackgroundColor(getResources().getColor(R.color.text_color_a));
            btn_submit.setClickable(true);

            Intent intent = new Intent(context, AppointmentCommentActivity.class);
            Bundle bd = new Bundle();
            bd.putSerializable("data", order);
            intent.putExtras(bd);
            startActivity(intent);
            return;
        } else if (action.equals("取消预约")) {

            btn_submit.setBackgroundColor(getResources().getColor(R.color.text_color_a));
            btn_submit.setClickable(true);

            DialogUtil.cancelAppointDialog(context, order, btn_submit);
            return;
        } else if (action.equals("删除")) {
            DialogUtil.buildHorDialog2Btn(context, "删除订单", "取消", "确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming deletes the order by id; on success it only shows a toast, and
                    // the screen stays open.
                    BillUtil.removeOne(context, order.id + "", new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String data) {
                            ToastUtil.simpleToast(context, "删除成功");
                        }
                    });

                }
            });
        }
    }

    /**
     * An empty reason shows a toast and leaves the dialog open. Otherwise the cancel request is
     * sent and the dialog closes at once without waiting; on success the button is greyed and made
     * unclickable.
     */
    public void onCancelAppointment(DialogInterface dialog, String reason) {
        if (TextUtils.isEmpty(reason)) {
            ToastUtil.simpleToastCenter(context, "请填写取消原因");
        } else {
            BillUtil.cancelAppointment(context, order.id + "", reason, new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String data) {
                    ToastUtil.simpleToast(context, "取消成功");
                    btn_submit.setBackgroundColor(getResources().getColor(R.color.text_color_c));
                    btn_submit.setClickable(false);
                }
            });
            dialog.dismiss();
        }
    }

    /**
     * 设置标题栏
     */
    private void setActionBar() {
        action_bar.setTitle("预约详情");
        action_bar.setLeftImageResource(R.drawable.common_back_icon);
    }
}
