/*
 * Shows the user's account balance and links to trade history, recharge and withdrawal.
 * AndroidAnnotations drives the setup: @EActivity supplies the layout and @ViewById fields are
 * bound. @AfterViews then sets up the action bar, and the @Click methods handle the buttons. The
 * balance is fetched again on every onResume, so it updates when the user comes back from another
 * screen.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.AccountUtil;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.entity.Account;
import cn.selmenex.hm.pai.util.DialogUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_account)
public class MyAccountActivity extends BaseActivity{
	private Context context;
	private static String tag = MyAccountActivity.class.getSimpleName();

	@ViewById HMActionBar action_bar;
	@ViewById LinearLayout btn_trade_history;
	@ViewById Button btn_recharge;
	@ViewById Button btn_withdraw;
	@ViewById TextView tv_feeaccount;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAccount();
    }

	/**
	 * Loads account info asynchronously through AccountUtil. Only a success listener is passed, so
	 * the displayed balance changes only when loading succeeds.
	 */
	public void getAccount(){
        AccountUtil.loadAccountInfo(context, new OnSuccessListener<Account>() {
            @Override
            public void onSuccess(Account account) {
                setEntity(account);
            }
        });
    }

    /**
     * Runs after the injected views are bound, which is why the action bar is set up here rather
     * than in onCreate.
     */
    @AfterViews
    void onAfterViews(){
        setActionBar();
    }

    @Click(R.id.btn_trade_history)
    void tradeHistoryBtnClickHandler(View view){
        Intent intent = new Intent(context,TradeHistoryActivity.class);
        startActivity(intent);
    }

    @Click(R.id.btn_recharge)
    void rechargeBtnClickHandler(){
        Intent intent = new Intent(context, AccountRechargeActivity_.class);
        startActivity(intent);
    }

    /**
     * Offers two withdrawal routes in a two-button dialog. Both buttons open the same
     * WithdrawActivity_ and differ only in the "flag" extra: "zfb" for the first button and "yhk"
     * for the second, so the next screen can tell the routes apart.
     */
    @Click(R.id.btn_withdraw)
    void withdrawBtnClickHandler(){
        DialogUtil.buildVerDialog2Btn(
                context,
                "支付宝",
                "银行卡",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(context, WithdrawActivity_.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("flag", "zfb");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(context, WithdrawActivity_.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("flag", "yhk");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Concatenation with an empty string turns the feeaccount value into its default string form
     * before it is shown.
     */
    private void setEntity(Account account){
        tv_feeaccount.setText(""+account.feeaccount);
    }

    private void setActionBar(){
        action_bar = (HMActionBar) findViewById(R.id.action_bar);
        action_bar.setTitle("我的账户");
        action_bar.setLeftImageResource(R.drawable.common_back_icon);
    }


}
