/*
 * Order screen for one service: the Blog passed as the "data" extra supplies name, price and
 * avatar, and the contact name, phone and note come from further extras. Plus and minus buttons
 * change the quantity in tv_num and recompute the total as quantity times price. Four check boxes
 * are kept as a single choice. The pay button saves the order through BillUtil once, keeps the
 * returned bill ids, serial numbers and total, then starts payment by balance, union pay, Alipay
 * or WeChat according to the box that is checked.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.AccountUtil;
import cn.selmenex.hm.pai.butil.BillUtil;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.PayUtil;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_appointment)
public class AppointmentActivity extends BaseActivity {
    private static String tag = AppointmentActivity.class.getSimpleName();
    private Context context;
    @ViewById
    HMActionBar action_bar;
    @ViewById
    ImageView img_avatar;
    @ViewById
    ImageView btn_pay_pop;
    @ViewById
    ImageButton imgb_add;
    @ViewById
    ImageButton imgb_minus;
    @ViewById
    Button btn_pay;
    @ViewById
    TextView tv_name;
    @ViewById
    TextView tv_price;
    @ViewById
    TextView tv_num;
    @ViewById
    TextView tv_days;
    @ViewById
    TextView tv_total_fee;
    @ViewById
    TextView tv_consignee;
    @ViewById
    TextView tv_phone;
    @ViewById
    TextView tv_memo;
    @ViewById
    CheckBox rb_balance_pay;
    @ViewById
    CheckBox rb_unionpay;
    @ViewById
    CheckBox rb_alipay;
    @ViewById
    CheckBox rb_weixin;
    @ViewById
    TextView tv_balance;
    @ViewById
    LinearLayout con_paytype;

    /**
     * Null when the extra is missing; every button handler checks it first and shows a network
     * toast.
     */
    @Extra("data")
    Blog serviceDetail;

    @Extra("appointment_name")
    String name;
    @Extra("appointment_contact")
    String phone;
    @Extra("appointment_comment")
    String memo;

    /**
     * Filled from the first successful billSave; while any of the three is empty, a pay click
     * saves a new order.
     */
    private String bill_ids = null;
    private String bill_sns = null;
    private String total_fee = null;

    @AfterViews
    void onAfterViews(){
        setActionBar();
        setEntity();
    }
    public void setEntity(){
        // The quantity starts at one set, so the total shown first equals the unit price.
        if (serviceDetail != null) {
            ImageService.displayImage(serviceDetail.getAvatar(),
                    img_avatar, DisplayImageOptionsConstants.AVATAR_OPTIONS);
            tv_name.setText(serviceDetail.name);
            tv_price.setText(serviceDetail.price + "");
            tv_days.setText("共1套");
            tv_total_fee.setText("" + serviceDetail.price);
            tv_consignee.setText(name);
            tv_phone.setText(phone);
            tv_memo.setText(memo);
            AccountUtil.loadAccountInfo(context,tv_balance);
        } else {
            ToastUtil.simpleToast(context,"请检查网络");
        }
    }

    @Click(R.id.imgb_minus)
    void minusBtnClickHandler(){
        if(serviceDetail == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        Integer numDays = Integer.parseInt(tv_num.getText().toString());
        --numDays;
        // Quantity never drops below one: from 1 the decrement gives 0, which is reset to 1, and
        // the total stays one times the price.
        if (numDays < 1){
            numDays = 1;
        }
        tv_num.setText(numDays + "");
        tv_days.setText("共" + numDays + "套");
        // With a price of 200 and quantity 3 the total is 3 × 200 = 600.
        tv_total_fee.setText(""+(numDays * serviceDetail.price));
    }

    @Click(R.id.btn_pay)
    void payBtnClickHandler(){
        if(serviceDetail == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        String payflag="";
        // Codes sent with the order: balance 3, union pay 2, Alipay 1, WeChat 4; with no box
        // checked the click stops here.
        if (rb_balance_pay.isChecked()) {
            payflag = "3";
        } else if (rb_unionpay.isChecked()){
            payflag = "2";
        } else if (rb_alipay.isChecked()) {
            payflag = "1";
        } else if (rb_weixin.isChecked()) {
            payflag = "4";
        } else {
            ToastUtil.simpleToastCenter(context, "请选择支付方式");
            return;
        }
        String num = tv_num.getText().toString();
        //当第一次提交订单成功后 不需要再次提交订单进行数据交互  避免产生重复的订单
        if (TextUtils.isEmpty(bill_ids) || TextUtils.isEmpty(bill_sns) || TextUtils.isEmpty(total_fee)) {
            BillUtil.billSave(context, serviceDetail.getId() + "", name, phone, memo,
                    num, payflag, new OnSuccessListener<Map<String, String>>() {
                        @Override
                        public void onSuccess(Map<String, String> data) {
                            bill_ids = data.get("bill_ids");
                            bill_sns = data.get("bill_sns");
                            total_fee = data.get("total_fee");
                            // The boxes are read again when the save succeeds, so the route taken
                            // follows the selection at that moment rather than the payflag that
                            // was sent.
                            if (rb_balance_pay.isChecked()) {
                                onBlancePayHandler(bill_ids, total_fee);
                            } else if (rb_unionpay.isChecked()) {
                                // The bill serial numbers are passed wrapped in double quotes.
                                PayUtil.onUnionPay(context, "\"" + bill_sns + "\"", total_fee);
                            } else if (rb_alipay.isChecked()) {
                                PayUtil.onAlipayPay(context, "\"" + bill_sns + "\"", total_fee);
                            } else if (rb_weixin.isChecked()) {
                                PayUtil.onWxPay(context, "\"" + bill_sns + "\"", total_fee);
                            }
                        }
                    });
        } else {
            if (rb_balance_pay.isChecked()) {
                onBlancePayHandler(bill_ids, total_fee);
            } else if (rb_unionpay.isChecked()) {
                PayUtil.onUnionPay(context, "\"" + bill_sns + "\"", total_fee);
            } else if (rb_alipay.isChecked()) {
                PayUtil.onAlipayPay(context, "\"" + bill_sns + "\"", total_fee);
            } else if (rb_weixin.isChecked()) {
                PayUtil.onWxPay(context, "\"" + bill_sns + "\"", total_fee);
            }
        }
    }
    public void onBlancePayHandler(String bill_ids,final String total_fee){
        // Hands the bill ids, the total and the balance view to AccountUtil.
        AccountUtil.onBlancePayHandler(context,bill_ids,total_fee,tv_balance);
    }

    @Click({R.id.rb_balance_pay, R.id.rb_unionpay, R.id.rb_alipay, R.id.rb_weixin})
    public void onRadioClickHandler(View view) {
        // Clearing all four before checking the clicked one leaves exactly that box checked, even
        // when the click was on the box already checked.
        rb_balance_pay.setChecked(false);
        rb_unionpay.setChecked(false);
        rb_alipay.setChecked(false);
        rb_weixin.setChecked(false);
        int id = view.getId();
        switch (id) {
            case R.id.rb_balance_pay:
                rb_balance_pay.setChecked(true);
                break;
            case R.id.rb_unionpay:
                rb_unionpay.setChecked(true);
                break;
            case R.id.rb_alipay:
                rb_alipay.setChecked(true);
                break;
            case R.id.rb_weixin:
                rb_weixin.setChecked(true);
                break;
        }
    }


    @Click(R.id.imgb_add)
    void addBtnClickHandler(){
        if(serviceDetail == null) {
            ToastUtil.checkNetToast(context);
            return;
        }
        Integer numDays = Integer.parseInt(tv_num.getText().toString());
        // There is no upper limit on the quantity.
        ++numDays;
        tv_num.setText(numDays + "");
        tv_days.setText("共" + numDays + "套");
        tv_total_fee.setText(""+(numDays * serviceDetail.price));
    }
    @Click(R.id.btn_pay_pop)
    void OnPayTypePopAndPush(){
        // Toggles the pay type list and swaps the button icon to match.
        if (con_paytype.getVisibility() == View.VISIBLE) {
            btn_pay_pop.setImageResource(R.drawable.icon_less_pay);
            con_paytype.setVisibility(View.GONE);
        } else {
            btn_pay_pop.setImageResource(R.drawable.icon_more_pay);
            con_paytype.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    private void setActionBar() {
        action_bar.setTitle("预约拍摄");
        action_bar.setLeftImageResource(R.drawable.common_back_icon);
    }
}
