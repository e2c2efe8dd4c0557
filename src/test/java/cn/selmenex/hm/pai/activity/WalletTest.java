/*
 * Drives the wallet screens end to end on a simulated Phone against Server. Each test registers
 * its own user under a distinct phone number and funds it through Server.recharge or the UnionPay
 * notify hook. It then clicks through 我的 → 我的账户 and checks both what the screens show and what the
 * server keeps. The helpers chain together: user seeds the account and pay password, and account
 * opens the account screen. From there recharge, withdrawScreen and withdraw act, and balance and
 * me read the server side back. Toasts and dialogs are read through Robolectric shadows, so each
 * check sees only the latest one.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;

/** The wallet: balance, recharge, withdrawal, the withdrawal accounts and the trade history. */
@RunWith(AppTestRunner.class)
public class WalletTest {

    /**
     * PASSWORD signs in; PAY_PASSWORD is the separate password that every withdrawal and balance
     * payment in these tests carries.
     */
    private static final String PASSWORD = "secret12", PAY_PASSWORD = "pay12345";

    /** A registered user with a pay password; returns the token. */
    private static String user(String tel) {
        // Registers on the server directly, so each test starts from an existing user rather than
        // going through the app's sign-up screens.
        String token = Server.register(tel, PASSWORD);
        // The withdraw helper always types PAY_PASSWORD, so it has to be set here before any
        // withdrawal.
        Server.ok("password_save", "token", token, "keytype", "2", "new_password", PAY_PASSWORD);
        return token;
    }

    /** Logs in on a fresh phone and opens 我的 → 我的账户. */
    private static Phone account(String tel) {
        Phone phone = new Phone();
        phone.logIn(tel, PASSWORD);
        phone.click(R.id.rb_mine);
        phone.click(R.id.btn_account);
        phone.top(MyAccountActivity_.class);
        return phone;
    }

    /** From the account screen: 充值 with the amount and the method's box checked, then 立即充值. */
    private static void recharge(Phone phone, String fee, int method) {
        phone.click(R.id.btn_recharge);
        phone.top(AccountRechargeActivity_.class);
        // The amount goes into tv_feeaccount on the recharge screen, the same id the account
        // screen uses to show the balance.
        phone.type(R.id.tv_feeaccount, fee);
        ((CheckBox) phone.find(method)).setChecked(true);
        // btn_recharge is clicked twice: first on the account screen to open the recharge screen,
        // and here to submit.
        phone.click(R.id.btn_recharge);
    }

    /** From the account screen: 提现, the account kind (支付宝 / 银行卡). */
    private static void withdrawScreen(Phone phone, String kind) {
        phone.click(R.id.btn_withdraw);
        // kind is clicked by its text, so it has to match the option label exactly.
        phone.clickText(kind);
        phone.top(WithdrawActivity_.class);
    }

    /**
     * Fills the withdrawal form and submits it. The tests read success as a toast, and a refused
     * password or balance as a dialog.
     */
    private static void withdraw(Phone phone, String fee, String payPassword) {
        phone.type(R.id.et_cash_fee, fee);
        phone.type(R.id.et_cash_password, payPassword);
        phone.click(R.id.btn_submit);
    }

    /** The user as the server keeps it (the login reply). */
    private static JsonObject me(String tel) {
        // Logs in over the server API rather than the phone, to read the stored profile fields
        // (alipay, bankname, bankuser, bankcard, bankaddress) that the edit screens save.
        return Server.ok("client_login", "username", tel, "password", PASSWORD, "lastloginversion", "1.0.0", "devicetype", "2");
    }

    private static double balance(String token) {
        // feeaccount comes back as a double, which is why the tests compare it with a delta of 0.
        return Server.ok("account_get", "token", token).get("feeaccount").getAsDouble();
    }

    private static List<String> dialogTexts() {
        // Only the most recent dialog is inspected; an earlier one that is still open is not seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        // A dismissed or absent dialog yields an empty list, so contains() assertions fail instead
        // of throwing.
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Buttons are TextView subclasses, so labels such as 确定 land in the list too. Children are
        // visited depth-first in child order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The trade number that the app handed to the UnionPay plug-in last. */
    private static String lastUnionPayTn() {
        Intent started;
        // Drains the queue of started activities. Every intent read here is consumed, including
        // those without tn, so a second call will not return the same tn again.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (started.hasExtra("tn")) {
                return started.getStringExtra("tn");
            }
        }
        throw new AssertionError("no UnionPay payment started");
    }

    @Test
    public void balanceShowsAndIsRefreshedOnReturn() {
        user("11300000001");
        Phone phone = account("11300000001");
        // A freshly registered user has a balance of 0, shown as 0.0.
        assertEquals("0.0", phone.text(R.id.tv_feeaccount));
        recharge(phone, "300", R.id.rb_unionpay);
        // the gateway confirms the payment while the recharge screen is open
        assertTrue(Backend.paymentNotify(lastUnionPayTn()));
        // Coming back to the account screen has to show 300.0 without a manual refresh, so the
        // balance is expected to reload when the screen returns.
        phone.back();
        phone.top(MyAccountActivity_.class);
        assertEquals("300.0", phone.text(R.id.tv_feeaccount));
    }

    @Test
    public void anUnpaidRechargeFailsAndLeavesTheBalance() {
        String token = user("11300000002");
        Phone phone = account("11300000002");
        // No paymentNotify is sent for this tn, and the test expects 支付失败.
        recharge(phone, "50", R.id.rb_unionpay);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        ((CheckBox) phone.find(R.id.rb_zfb_pay)).setChecked(true);
        phone.click(R.id.btn_recharge);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        phone.back();
        // Both failures leave the balance at 0, both on screen and on the server.
        assertEquals("0.0", phone.text(R.id.tv_feeaccount));
        assertEquals(0, balance(token), 0);
    }

    @Test
    public void withdrawToAlipayAndToTheBankCard() {
        String token = user("11300000003");
        // The accounts are saved through the API, so both withdraw screens open with them already
        // filled in.
        Server.ok("alipay_save", "token", token, "alipay", "w@example.com");
        Server.ok("bank_save", "token", token, "bankuser", "王五", "bankname", "招商银行", "bankcard", "6225880000000003",
                "bankaddress", "济南分行");
        // 300 to start with: the first withdrawal of 100 leaves the 200.0 that the bank-card
        // screen shows, and the second leaves the 100 checked at the end.
        Server.recharge(token, "2", "300");
        Phone phone = account("11300000003");
        withdrawScreen(phone, "支付宝");
        assertTrue(phone.visibleTexts().containsAll(Arrays.asList("支付宝提现", "w@example.com", "300.0")));
        withdraw(phone, "100", PAY_PASSWORD);
        assertEquals("申请提交成功", ShadowToast.getTextOfLatestToast());
        phone.back();
        withdrawScreen(phone, "银行卡");
        assertTrue(phone.visibleTexts().containsAll(Arrays.asList("银行卡提现", "招商银行", "王五", "6225880000000003", "200.0")));
        withdraw(phone, "100", PAY_PASSWORD);
        assertEquals("申请提交成功", ShadowToast.getTextOfLatestToast());
        phone.back();
        assertEquals("100.0", phone.text(R.id.tv_feeaccount));
        assertEquals(100, balance(token), 0);
    }

    @Test
    public void withdrawalsGoInHundredsWithThePayPasswordAndWithinTheBalance() {
        String token = user("11300000004");
        Server.ok("alipay_save", "token", token, "alipay", "w@example.com");
        Server.recharge(token, "1", "300");
        Phone phone = account("11300000004");
        withdrawScreen(phone, "支付宝");
        // Each amount that is not a whole multiple of 100 gets the same toast. odd doubles as the
        // assertion message, so a failure names the amount.
        for (String odd : new String[] {"150", "0.01", "100.5"}) {
            withdraw(phone, odd, PAY_PASSWORD);
            assertEquals(odd, "提现金额为100的整数倍", ShadowToast.getTextOfLatestToast());
        }
        withdraw(phone, "100", "wrong123");
        // A wrong pay password is refused with a dialog rather than a toast, and it is dismissed
        // with 确定 before the next try.
        assertTrue(dialogTexts().contains("密码错误！"));
        phone.clickText("确定");
        // 400 is a multiple of 100 but more than the 300 balance.
        withdraw(phone, "400", PAY_PASSWORD);
        assertTrue(dialogTexts().contains("账户余额不足！"));
        phone.clickText("确定");
        // Neither refused attempt took money: the balance is still 300.
        assertEquals(300, balance(token), 0);
        // Withdrawing the whole balance is allowed, so the limit is inclusive: 300 of 300 leaves
        // 0.
        withdraw(phone, "300", PAY_PASSWORD);
        assertEquals("申请提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, balance(token), 0);
    }

    @Test
    public void setTheAlipayAccount() {
        user("11300000005");
        Phone phone = account("11300000005");
        withdrawScreen(phone, "支付宝");
        phone.click(R.id.btn_edit);
        phone.top(EditAlipayAccountActivity.class);
        phone.type(R.id.et_field, "zfb@example.com");
        phone.clickText("确定");
        phone.top(WithdrawActivity_.class);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("zfb@example.com", phone.text(R.id.tv_bankcard));
        // The server keeps the new address too, read back from the login reply.
        assertEquals("zfb@example.com", me("11300000005").get("alipay").getAsString());
        phone.back();
        // Reopening the screen still shows the address, so it survives leaving the screen.
        withdrawScreen(phone, "支付宝");
        assertEquals("zfb@example.com", phone.text(R.id.tv_bankcard));
    }

    @Test
    public void setTheBankCard() {
        user("11300000006");
        Phone phone = account("11300000006");
        withdrawScreen(phone, "银行卡");
        phone.click(R.id.btn_edit);
        phone.top(EditBankCardActivity.class);
        phone.click(R.id.btn_bank_name);
        phone.top(BankListActivity.class);
        ListView banks = (ListView) phone.find(R.id.bank_list);
        // Rows are read by index from the ListView's laid-out children, so position 2 has to be on
        // screen; the test expects it to be 中国银行.
        assertEquals("中国银行", ((TextView) banks.getChildAt(2).findViewById(R.id.tv_bank_address)).getText().toString());
        banks.performItemClick(banks.getChildAt(2), 2, 2);
        phone.settle();
        // rows and values are paired by index. Each row opens BankFieldEditActivity, and 确定
        // returns to EditBankCardActivity for the next row.
        int[] rows = {R.id.btn_bank_user, R.id.btn_bank_card, R.id.btn_bank_address};
        String[] values = {"张三", "6222000011112222", "北京分行"};
        for (int i = 0; i < rows.length; i++) {
            phone.click(rows[i]);
            phone.top(BankFieldEditActivity.class);
            phone.type(R.id.et_field, values[i]);
            phone.clickText("确定");
        }
        phone.top(EditBankCardActivity.class);
        phone.clickText("确定");
        phone.top(WithdrawActivity_.class);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The withdraw screen is only expected to show bank, holder and card; the branch 北京分行 is
        // checked on the server instead.
        assertTrue(phone.visibleTexts().containsAll(Arrays.asList("中国银行", "张三", "6222000011112222")));
        JsonObject me = me("11300000006");
        // The four fields are joined into one string, so a single failed assertion reports all of
        // them.
        assertEquals("中国银行 张三 6222000011112222 北京分行", me.get("bankname").getAsString() + " " + me.get("bankuser").getAsString()
                + " " + me.get("bankcard").getAsString() + " " + me.get("bankaddress").getAsString());
        phone.back();
        withdrawScreen(phone, "银行卡");
        assertTrue(phone.visibleTexts().containsAll(Arrays.asList("中国银行", "张三", "6222000011112222")));
    }

    @Test
    public void theTradeHistoryLabelsEachKind() {
        // an artist who recharges, buys a service and cancels it, sells one and withdraws
        String me = Server.artist("11300000007", PASSWORD, "小李", "1");
        String other = Server.artist("11300000008", PASSWORD, "小赵", "2");
        for (String token : new String[] {me, other}) {
            Server.ok("password_save", "token", token, "keytype", "2", "new_password", PAY_PASSWORD);
        }
        // Balance trace: 500 + 100 recharged makes 600. Paying 60 for the other artist's service
        // leaves 540, and the cancel refunds it back to 600. The 80 from the sold service makes
        // 680, and withdrawing 200 leaves the 480 checked on screen.
        Server.recharge(me, "1", "500");
        Server.recharge(me, "2", "100");
        // The other artist needs a balance of their own to pay the 80 for this artist's service.
        Server.recharge(other, "2", "100");
        String mine = Server.ok("blog_add", "token", me, "blog_type", "11", "name", "写真", "price", "80").get("blog_id").getAsString();
        String theirs = Server.ok("blog_add", "token", other, "blog_type", "12", "name", "婚礼", "price", "60").get("blog_id").getAsString();
        // bill_ids of this one-item order is used as a single order id.
        String bought = Server.ok("bill_save", "token", me, "blog_id", theirs, "buycount", "1", "name", "小李", "phone", "11300000007")
                .get("bill_ids").getAsString();
        // Pays from the balance with the pay password. keytype 4 with a reason then cancels the
        // paid order, which the history shows as 退款所得.
        Server.ok("feeaccount_remove", "token", me, "keytype", "1", "keyid", bought, "paypassword", PAY_PASSWORD, "total_fee", "60");
        Server.ok("bill_saveoperate", "token", me, "keytype", "4", "keyid", bought, "reason", "改期");
        String sold = Server.ok("bill_save", "token", other, "blog_id", mine, "buycount", "1", "name", "小赵", "phone", "11300000008")
                .get("bill_ids").getAsString();
        Server.ok("feeaccount_remove", "token", other, "keytype", "1", "keyid", sold, "paypassword", PAY_PASSWORD, "total_fee", "80");
        // The seller reads the order's costcode and verifies the sold order with it, which credits
        // the 80 shown as 服务佣金.
        String costcode = Server.ok("bill_get", "token", me, "id", sold).get("costcode").getAsString();
        Server.ok("bill_saveoperate", "token", me, "keytype", "2", "keyid", sold, "costcode", costcode);
        Server.ok("alipay_save", "token", me, "alipay", "w@example.com");
        // Withdraws 200 with the pay password, after the Alipay account was saved just before.
        Server.ok("cash_add", "token", me, "keytype", "2", "applyfee", "200", "password", PAY_PASSWORD);

        Phone phone = account("11300000007");
        assertEquals("480.0", phone.text(R.id.tv_feeaccount));
        phone.click(R.id.btn_trade_history);
        phone.top(TradeHistoryActivity.class);
        ListView list = ((PullToRefreshListView) phone.find(R.id.pull_refresh_list)).getRefreshableView();
        List<String> rows = new ArrayList<>();
        // every row as the list's adapter draws it (the screen shows only the first few)
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for every position instead of
            // recycling one.
            View row = list.getAdapter().getView(i, null, list);
            // Rows without a tv_trade_type view are skipped rather than failing on a null lookup.
            if (row.findViewById(R.id.tv_trade_type) != null) {
                rows.add(((TextView) row.findViewById(R.id.tv_trade_type)).getText() + " "
                        + ((TextView) row.findViewById(R.id.tv_fee)).getText());
            }
        }
        // Compared as sets, so the order of the rows is not checked and two identical rows would
        // count once.
        assertEquals(new HashSet<>(Arrays.asList("支付宝充值 +500.00", "银联充值 +100.00", "购买服务 -60.00", "退款所得 +60.00",
                "服务佣金 +80.00", "提现记录 -200.00")), new HashSet<>(rows));
    }

    @Test
    public void afterAPullDownTheTradeHistoryPagesOnFromItsSecondPage() {
        String token = user("11927000001");
        // Eleven recharges of 1 to 11 give eleven history rows; the assertions below expect
        // exactly one of them to lie beyond the first page.
        for (int i = 1; i <= 11; i++) {
            Server.recharge(token, "2", "" + i);
        }
        Phone phone = account("11927000001");
        phone.click(R.id.btn_trade_history);
        ListView list = ((PullToRefreshListView) phone.find(R.id.pull_refresh_list)).getRefreshableView();
        int first = list.getAdapter().getCount();
        // pull(true) is expected to fetch the next page, adding the one remaining row.
        phone.pull(true);
        assertEquals(first + 1, list.getAdapter().getCount());
        // pull(false) reloads from the start. The following pull(true) must again add exactly one
        // row, which holds only if paging restarted at the second page rather than going on to an
        // empty third.
        phone.pull(false);
        phone.pull(true);
        assertEquals(first + 1, list.getAdapter().getCount());
    }
}
