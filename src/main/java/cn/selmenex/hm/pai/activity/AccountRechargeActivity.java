/*
 * Recharge screen: the user enters an amount and ticks one of two check boxes, which act as a
 * single choice and set flag. The recharge button then hands the amount to PayUtil for the chosen
 * channel. Any activity result is passed on to UnionPayUtil.handlerRetMessage.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.PayUtil;
import cn.selmenex.hm.pai.pay.unionpay.UnionHandlerCallBack;
import cn.selmenex.hm.pai.pay.unionpay.UnionPayUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_account_recharge)
public class AccountRechargeActivity extends BaseActivity {

    private static String tag = AccountRechargeActivity.class.getSimpleName();
    @ViewById
    HMActionBar action_bar;
    @ViewById
    EditText tv_feeaccount;
    @ViewById
    CheckBox rb_unionpay;
    @ViewById
    CheckBox rb_zfb_pay;
    @ViewById
    Button btn_recharge;
    private Context context;

    // 1: union pay, 0: alipay, 2: none selected
    @InstanceState
    int flag = 2;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }
    Handler mUnionHandler = new Handler(new UnionHandlerCallBack(this));

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called for every request code and result code; the returned intent is passed on
        // unchanged.
        UnionPayUtil.handlerRetMessage(context,data);
    }


    @Click(R.id.btn_recharge)
    public void rechargeBtnClickHandler(View view){
        String fee_str = tv_feeaccount.getText().toString();
        if (TextUtils.isEmpty(fee_str)){
            ToastUtil.simpleToastCenter(context,"请输入充值金额");
        }else {
            // With flag still 2 the click does nothing; the amount string goes to PayUtil
            // unparsed.
            if(flag == 1) {
                PayUtil.onUnonRecharge(context, fee_str);
            }else if (flag == 0){
                PayUtil.onAlipayRecharge(context,fee_str);
            }
        }
    }

    @CheckedChange({R.id.rb_unionpay,R.id.rb_zfb_pay})
    public void payCheckBoxCheckedChangedHandler(CompoundButton buttonView, boolean isChecked){
        int resId = buttonView.getId();
        switch (resId){
            case R.id.rb_unionpay:
                if (isChecked){
                    // Unchecking the other box fires this handler again with isChecked false,
                    // which changes nothing; unchecking a box by hand also leaves flag at its last
                    // value.
                    rb_zfb_pay.setChecked(false);
                    flag = 1;
                }

                break;
            case R.id.rb_zfb_pay:
                if (isChecked){
                    rb_unionpay.setChecked(false);
                    flag = 0;
                }
                break;
        }
    }

    @AfterViews
    public void onAfterViews(){
        setActionBar();
    }

    private void setActionBar(){
        action_bar.setTitle("账户充值");
        action_bar.setLeftImageResource(R.drawable.common_back_icon);
    }
}
