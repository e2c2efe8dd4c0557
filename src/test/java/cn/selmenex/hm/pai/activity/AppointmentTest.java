/*
 * Covers a customer's appointments against the live service. Fixtures create an artist's service
 * and a funded customer with a pay password, then move orders through unpaid, paid, verified,
 * rated and cancelled by calling the service. The tests drive the screens and compare what they
 * show with bill_list, account_get and trade_list. Helpers read bill fields and filter the phone's
 * visible texts down to bill numbers and state labels, so list assertions compare rows only. The
 * Media provider and the write and crop helpers answer the camera, album and crop intents that the
 * comment screen sends.
 */
package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;
import cn.selmenex.hm.pai.widget.PaySuccessDialog;
import cn.selmenex.hm.pai.wxapi.WXPayEntryActivity;

/** The customer's appointments: book, pay, list, act on one, cancel, delete, rate, refunds. */
@RunWith(AppTestRunner.class)
public class AppointmentTest {

    /**
     * The pay password that every customer fixture sets.
     */
    public static final String PAY_PASSWORD = "654321";
    /**
     * Counter behind tel(). Because it is static, numbers stay unique across every test in the
     * class within one run.
     */
    private static int last;

    static String tel() {
        // Increments first, then pads to five digits. The first call gives 11200000001 and the
        // second 11200000002; past 99999 the numbers grow longer than eleven digits.
        return String.format("112000%05d", ++last);
    }

    /** A verified artist's service at this price: {artist token, blog id, service name}. */
    public static String[] service(String tel, String price) {
        // The nickname is 拍 followed by the number without its first three digits; for example,
        // 11200000001 gives 拍00000001. The artist is verified with authtype 1.
        String artist = Server.artist(tel, "secret12", "拍" + tel.substring(3), "1");
        // A blog_type 11 blog named 跟拍 plus the full number. openService later searches for
        // exactly this name.
        String blog = Server.ok("blog_add", "token", artist, "id", "无", "blog_type", "11", "price", price, "name", "跟拍" + tel,
                "nearbytype", "无", "videourl", "无", "products", "相册", "tel", "无", "company_address", "无",
                "lat", "0.0", "lng", "0.0", "content", "全天跟拍").get("blog_id").getAsString();
        return new String[] {artist, blog, "跟拍" + tel};
    }

    /** A registered customer with a pay password and this balance; returns the token. */
    public static String customer(String tel, String balance) {
        String token = Server.register(tel, "secret12");
        // Sets PAY_PASSWORD through password_save, with keytype 2 and 无 as the old password.
        Server.ok("password_save", "token", token, "keytype", "2", "old_password", "无", "new_password", PAY_PASSWORD);
        // A balance of "0" skips the recharge. Any positive amount is paid in with paytype 2.
        if (Double.parseDouble(balance) > 0) {
            Server.recharge(token, "2", balance);
        }
        return token;
    }

    /** An unpaid order of the service, as the booking screen makes it; returns its bill_save reply. */
    public static JsonObject order(String token, String blog) {
        // A single unit with payflag 3. The reply carries the bill_ids, bill_sns and total_fee
        // that the other helpers read.
        return Server.ok("bill_save", "token", token, "blog_id", blog, "name", "张三", "phone", "13912345678",
                "memo", "无", "buycount", "1", "payflag", "3");
    }

    static JsonObject paid(String token, String blog) {
        JsonObject bill = order(token, blog);
        // Pays the order from the balance: feeaccount_remove with keytype 1 and the bill id,
        // charged at the reply's total_fee.
        Server.ok("feeaccount_remove", "token", token, "keytype", "1", "keyid", id(bill), "paypassword", PAY_PASSWORD,
                "total_fee", bill.get("total_fee").getAsString());
        return bill;
    }

    /** The artist verifies the paid order's consumption code. */
    static JsonObject verified(String token, String artist, JsonObject bill) {
        // The costcode appears only in the customer's bill_list, so it is read with the customer's
        // token. The artist's token then sends it with keytype 2.
        Server.ok("bill_saveoperate", "token", artist, "keytype", "2", "keyid", id(bill),
                "costcode", find(token, id(bill)).get("costcode").getAsString(), "reason", "无", "handleret", "无");
        return bill;
    }

    /** The customer cancels the paid order. */
    static JsonObject cancelled(String token, JsonObject bill, String reason) {
        // Sent with the customer's own token and keytype 4. The reason is what the refund screens
        // later show.
        Server.ok("bill_saveoperate", "token", token, "keytype", "4", "keyid", id(bill), "costcode", "无", "reason", reason,
                "handleret", "无");
        return bill;
    }

    /** The customer's order as bill_list gives it, or null. */
    public static JsonObject find(String token, String billId) {
        // Searches only page 0 of the keytype 1 list, so an order beyond the first page is
        // reported as null.
        for (JsonElement e : Server.ok("bill_list", "token", token, "keytype", "1", "page", "0").getAsJsonArray("listItems")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(billId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static int state(String token, JsonObject bill) {
        // The tests read 0 before payment, 1 once paid and 4 after a comment. If find returns
        // null, this throws NullPointerException.
        return find(token, id(bill)).get("tradetype").getAsInt();
    }

    static String id(JsonObject bill) {
        // Each order here holds one bill, so bill_ids is read as a single string. The id goes to
        // service calls, while sn is what the screens show.
        return bill.get("bill_ids").getAsString();
    }

    static String sn(JsonObject bill) {
        return bill.get("bill_sns").getAsString();
    }

    static double balance(String token) {
        return Server.ok("account_get", "token", token).get("feeaccount").getAsDouble();
    }

    /** Opens the service from the home tab's search, as a customer finds it. */
    static void openService(Phone phone, String name) {
        phone.shown(IndexActivity.class);
        ViewGroup bar = (ViewGroup) phone.find(R.id.action_bar);
        // The search button is the third child of the action bar's second child, so changing the
        // bar's layout moves it.
        phone.click(((ViewGroup) bar.getChildAt(1)).getChildAt(2));
        TextView search = (TextView) phone.top(SearchActivity.class).findViewById(R.id.actv_search_editer);
        // Focus is set both on the field and in the shadow activity before the editor action
        // fires. settle lets the search reply arrive before the result is clicked.
        search.requestFocus();
        shadowOf(phone.top()).setCurrentFocus(search);
        search.setText(name);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        phone.settle();
        phone.clickItem(name);
        phone.top(ServiceDetailActivity.class);
    }

    /** From the service's 预约: the booking dialog, then the booking screen. */
    static void book(Phone phone, String contact, String memo) {
        // The contact is only checked when 下一步 is pressed, so a bad number leaves the dialog open
        // for correction.
        phone.click(R.id.btn_appointment);
        typeInDialog(R.id.tv_nickname, "张三");
        typeInDialog(R.id.contract, contact);
        typeInDialog(R.id.et_comment, memo);
        phone.clickText("下一步");
    }

    /** The message of the latest dialog (the app's CommonDialog). */
    static String message() {
        // Reads the message view of the latest dialog. It throws NullPointerException if no dialog
        // has been shown or the latest dialog has no such view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_dialog_common)).getText().toString();
    }

    static void typeInDialog(int id, String text) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    static void clickInDialog(Phone phone, int id) {
        phone.click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** 立即支付 from the balance with this pay password. */
    static void payFromBalance(Phone phone, int box, String password) {
        // box selects the balance option, whose id differs between the booking screen
        // (rb_balance_pay) and the pay screen (rb_yue_pay). The password goes into the dialog's
        // et_costcode field.
        phone.click(box);
        phone.click(R.id.btn_pay);
        typeInDialog(R.id.et_costcode, password);
        clickInDialog(phone, R.id.btn_submit);
    }

    /** Logs in and opens 我的 → the given entry. */
    static Phone mine(String tel, int entry) {
        // A new Phone for each call, logged in with the fixture password secret12.
        Phone phone = new Phone();
        phone.logIn(tel, "secret12");
        phone.click(R.id.rb_mine);
        phone.shown(MineActivity.class);
        phone.click(entry);
        return phone;
    }

    /** The shown texts that are bill numbers or match the labels (the rows' states and buttons). */
    static List<String> rows(Phone phone, String labels) {
        List<String> rows = new ArrayList<>();
        for (String text : phone.visibleTexts()) {
            // String.matches must match the whole text, so a row is a run of ten or more digits or
            // exactly one label. With labels 支付|删除, 支付 is kept but 立即支付 is not.
            if (text.matches("\\d{10,}|" + labels)) {
                rows.add(text);
            }
        }
        return rows;
    }

    static List<String> rows(Phone phone) {
        // 取消预约 is not among the labels, so paid rows show only their state.
        return rows(phone, "未付款|已付款待确认|已消费待评价|已评价交易成功|退款成功|支付|评价|删除");
    }

    @Test
    public void bookAServiceAndPayFromTheBalanceWithThePayPassword() {
        String[] service = service(tel(), "200");
        String tel = tel();
        String me = customer(tel, "500");
        Phone phone = new Phone();
        phone.logIn(tel, "secret12");
        openService(phone, service[2]);
        book(phone, "1391234567", "周末上午");
        // A ten-digit contact is refused with a toast.
        assertEquals("请填写正确的联系方式", ShadowToast.getTextOfLatestToast());
        typeInDialog(R.id.contract, "13912345678");
        phone.clickText("下一步");
        phone.top(AppointmentActivity_.class);
        assertEquals("（可用 500.0元）", phone.text(R.id.tv_balance));
        // the total follows the count, which never drops below one
        phone.click(R.id.imgb_minus);
        assertEquals("1", phone.text(R.id.tv_num));
        phone.click(R.id.imgb_add);
        phone.click(R.id.imgb_add);
        phone.click(R.id.imgb_minus);
        // The count goes 1, 3, 2, so 2 sets × 200 = 400.0.
        assertEquals("共2套 400.0", phone.text(R.id.tv_days) + " " + phone.text(R.id.tv_total_fee));

        // A wrong password leaves the balance untouched.
        payFromBalance(phone, R.id.rb_balance_pay, "111111");
        assertEquals("密码错误！", message());
        assertEquals(500, balance(me), 0.001);
        payFromBalance(phone, R.id.rb_balance_pay, PAY_PASSWORD);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaySuccessDialog);
        // 500 − 400 = 100 remains, both on screen and on the server.
        assertEquals("（可用 100.0元）", phone.text(R.id.tv_balance));
        assertEquals(100, balance(me), 0.001);
        // The newest order in the keytype 3 list, paid (tradetype 1) with goodsfee 400.0.
        JsonObject o = Server.ok("bill_list", "token", me, "keytype", "3", "page", "0").getAsJsonArray("listItems").get(0).getAsJsonObject();
        assertEquals(service[2] + " 张三 13912345678 周末上午 400.0 1", o.get("name").getAsString() + " " + o.get("consignee").getAsString()
                + " " + o.get("phone").getAsString() + " " + o.get("memo").getAsString() + " " + o.get("goodsfee").getAsString()
                + " " + o.get("tradetype").getAsString());
    }

    @Test
    public void payAnUnpaidOrderFromTheToPayTabWithTooSmallABalanceThenEnough() {
        String[] service = service(tel(), "200");
        String tel = tel();
        // 150 against a 200 order: the balance check fails and the order stays unpaid (tradetype
        // 0).
        String me = customer(tel, "150");
        JsonObject bill = order(me, service[1]);
        Phone phone = mine(tel, R.id.btn_appointment);
        phone.click(R.id.btn_pre_payment);
        phone.clickText("支付");
        payFromBalance(phone, R.id.rb_yue_pay, PAY_PASSWORD);
        assertEquals("账户余额不足！", message());
        assertEquals(0, state(me, bill));

        // 150 + 100.3 = 250.3 is shown after the recharge, and 50.3 remains after paying 200.
        Server.recharge(me, "2", "100.3");
        // Leaving and reopening the pay screen reloads the balance it shows.
        phone.back();
        phone.clickText("支付");
        assertEquals("（可用 250.3元）", phone.text(R.id.tv_feecount));
        payFromBalance(phone, R.id.rb_yue_pay, PAY_PASSWORD);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaySuccessDialog);
        assertEquals("（可用 50.3元）", phone.text(R.id.tv_feecount));
        assertEquals(1, state(me, bill));
    }

    @Test
    public void payingThroughAlipayUnionPayOrWeChatLeavesTheOrderUnpaid() {
        String[] service = service(tel(), "200");
        String tel = tel();
        String me = customer(tel, "0");
        Phone phone = new Phone();
        phone.logIn(tel, "secret12");
        openService(phone, service[2]);
        // An empty memo is accepted.
        book(phone, "13912345678", "");
        phone.click(R.id.rb_alipay);
        phone.click(R.id.btn_pay);
        // the Alipay answer comes back from the SDK's thread
        long deadline = System.currentTimeMillis() + 10000;
        // Settles repeatedly for up to ten seconds until the failure toast appears.
        while (!"支付失败".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline) {
            phone.settle();
        }
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Four back presses return to the tab host, where the Mine tab can be clicked.
        for (int i = 0; i < 4; i++) {
            phone.back();
        }
        phone.click(R.id.rb_mine);
        phone.click(R.id.btn_appointment);
        phone.click(R.id.btn_pre_payment);
        // This customer has only this order, so the first item in the keytype 2 list is its bill
        // number.
        String sn = Server.ok("bill_list", "token", me, "keytype", "2", "page", "0").getAsJsonArray("listItems").get(0)
                .getAsJsonObject().get("bill_sn").getAsString();
        assertEquals(List.of(sn, "未付款", "支付"), rows(phone));
        phone.clickText("支付");
        phone.click(R.id.rb_unionpay);
        phone.click(R.id.btn_pay);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.rb_weixin);
        phone.click(R.id.btn_pay);
        // Without a paid answer, the entry screen shows no success dialog.
        phone.top(WXPayEntryActivity.class);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PaySuccessDialog);
        phone.back();
        // Reset in finally, so later tests get unpaid answers again.
        WXAPIFactory.setPaidForTest(true);
        try {
            // the entry screen hands WeChat's answer on: a paid one shows the success dialog
            phone.click(R.id.btn_pay);
            phone.top(WXPayEntryActivity.class);
            assertTrue(ShadowDialog.getLatestDialog() instanceof PaySuccessDialog);
        } finally {
            WXAPIFactory.setPaidForTest(false);
        }
        // The success dialog does not pay the order: the service still reports tradetype 0.
        assertEquals(0, Server.ok("bill_list", "token", me, "keytype", "2", "page", "0").getAsJsonArray("listItems").get(0)
                .getAsJsonObject().get("tradetype").getAsInt());
    }

    /** One order in each state, newest first: refunded, rated, to comment, to consume, unpaid. */
    static JsonObject[] everyState(String me, String[] service) {
        // The orders are made oldest first, so the returned array (refunded made last and placed
        // first) is in the list's newest-first order.
        JsonObject unpaid = order(me, service[1]);
        JsonObject toConsume = paid(me, service[1]);
        JsonObject toComment = verified(me, service[0], paid(me, service[1]));
        JsonObject rated = verified(me, service[0], paid(me, service[1]));
        // A 3-star rating through star_saveoperate moves this order out of the to-comment state.
        Server.ok("star_saveoperate", "token", me, "keyid", id(rated), "stars", "3.0");
        return new JsonObject[] {cancelled(me, paid(me, service[1]), "有事"), rated, toComment, toConsume, unpaid};
    }

    /**
     * The h1200dp screen is tall enough to show all five orders at once, which matters because
     * rows only reads visible texts.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void myAppointmentsByStateWithTheButtonOfEach() {
        String[] service = service(tel(), "100");
        String tel = tel();
        JsonObject[] o = everyState(customer(tel, "500"), service);
        Phone phone = mine(tel, R.id.btn_appointment);
        // The all tab lists each order with its state and at most one button; the paid order has
        // none.
        assertEquals(List.of(sn(o[0]), "退款成功", "删除", sn(o[1]), "已评价交易成功", "删除", sn(o[2]), "已消费待评价", "评价",
                sn(o[3]), "已付款待确认", sn(o[4]), "未付款", "支付"), rows(phone));
        phone.click(R.id.btn_pre_payment);
        assertEquals(List.of(sn(o[4]), "未付款", "支付"), rows(phone));
        phone.back();
        phone.click(R.id.btn_pre_customer);
        assertEquals(List.of(sn(o[3]), "已付款待确认"), rows(phone));
        phone.back();
        phone.click(R.id.btn_pre_comment);
        assertEquals(List.of(sn(o[2]), "已消费待评价", "评价"), rows(phone));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void oneAppointmentShowsItsStateCodeAndTheButtonOfItsState() {
        String[] service = service(tel(), "100");
        String tel = tel();
        String me = customer(tel, "500");
        JsonObject[] o = everyState(me, service);
        Phone phone = mine(tel, R.id.btn_appointment);
        // shown[i] belongs to o[i]: the state text followed by the detail screen's submit button
        // label.
        String[] shown = {"退款成功 删除", "已评价交易成功 删除", "已消费待评价 评价", "已付款待确认 取消预约", "未付款 支付"};
        for (int i = 0; i < o.length; i++) {
            phone.clickItem(sn(o[i]));
            phone.top(AppointmentDetailActivity_.class);
            assertEquals("订单状态：" + shown[i], phone.text(R.id.tv_tradetype) + " " + phone.text(R.id.btn_submit));
            phone.back();
        }
        // The unpaid order's 支付 opens the pay screen, and two back presses return to the list.
        phone.clickItem(sn(o[4]));
        phone.click(R.id.btn_submit);
        phone.top(AppointmentPayActivity_.class);
        phone.back();
        phone.back();
        phone.clickItem(sn(o[3]));
        // The paid order's detail shows the consumption code from the customer's bill_list, and
        // its bill number.
        assertEquals("消费码 " + find(me, id(o[3])).get("costcode").getAsString() + " 订单号：" + sn(o[3]),
                phone.text(R.id.tv_costcode) + " " + phone.text(R.id.tv_bill_sn));
        phone.click(R.id.con_service_detail);
        phone.top(ServiceDetailActivity.class);
        assertTrue(phone.visibleTexts().contains(service[2]));
    }

    @Test
    public void cancelAnAppointmentWithAReasonRefundsTheBalance() {
        String[] service = service(tel(), "120");
        String tel = tel();
        String me = customer(tel, "500");
        JsonObject bill = paid(me, service[1]);
        // 500 − 120 = 380 after paying.
        assertEquals(380, balance(me), 0.001);
        Phone phone = mine(tel, R.id.btn_pre_customer);
        phone.clickItem(sn(bill));
        phone.clickText("取消预约");
        // Submitting without a reason is refused with a toast.
        clickInDialog(phone, R.id.btn_submit);
        assertEquals("请填写取消原因", ShadowToast.getTextOfLatestToast());
        typeInDialog(R.id.et_costcode, "临时有事");
        clickInDialog(phone, R.id.btn_submit);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // Once cancelled, the cancel button is no longer clickable.
        assertFalse(phone.find(R.id.btn_submit).isClickable());
        JsonObject o = find(me, id(bill));
        // The service records returnflag 1, statetype 2 and the reason as typed.
        assertEquals("1 2 临时有事", o.get("returnflag").getAsString() + " " + o.get("statetype").getAsString() + " " + o.get("reason").getAsString());
        // The 120 is returned, restoring 500. The newest trade row has keytype 5 and a fee written
        // with two decimals, 120.00.
        assertEquals(500, balance(me), 0.001);
        JsonObject refund = Server.ok("trade_list", "token", me, "page", "0").getAsJsonArray("listItems").get(0).getAsJsonObject();
        assertEquals("5 120.00", refund.get("keytype").getAsString() + " " + refund.get("tradefee").getAsString());
        phone.back();
        // Back on the to-consume list nothing remains, because the order has left that state.
        assertEquals(List.of(), rows(phone));
    }

    @Test
    public void deleteARefundedOrderFromMyAppointments() {
        String[] service = service(tel(), "100");
        String tel = tel();
        String me = customer(tel, "500");
        JsonObject kept = paid(me, service[1]);
        JsonObject refunded = cancelled(me, paid(me, service[1]), "有事");
        Phone phone = mine(tel, R.id.btn_appointment);
        // Only the refunded order has a 删除 button, so this click targets it and the paid order
        // stays.
        phone.clickText("删除");
        assertEquals("删除订单", message());
        phone.clickText("确定");
        assertEquals(List.of(sn(kept), "已付款待确认"), rows(phone));
        assertEquals(null, find(me, id(refunded)));
    }

    @Test
    public void rateAndCommentAConsumedOrderWithTwoPhotos() throws IOException {
        String[] service = service(tel(), "100");
        String tel = tel();
        String me = customer(tel, "500");
        String id = id(verified(me, service[0], paid(me, service[1])));
        Phone phone = mine(tel, R.id.btn_pre_comment);
        phone.clickText("评价");
        Activity comment = phone.top(AppointmentCommentActivity.class);
        // Registers Media under the media store's authority before the camera path runs.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // slot 1 from the camera, slot 2 from the album; each is cropped by the system's crop screen
        phone.click(R.id.imgv_work1);
        phone.clickText("拍照");
        // phone.outside holds the intents sent out of the app, and the last one is the camera's.
        // Its EXTRA_OUTPUT file is written before the result is returned.
        Intent camera = phone.outside.get(phone.outside.size() - 1);
        write(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(comment).receiveResult(camera, Activity.RESULT_OK, null);
        crop(phone, comment);
        phone.click(R.id.imgv_work2);
        phone.clickText("从相册选择");
        // The album's answer is a file in the cache directory, written first and returned as the
        // result's data.
        Uri picked = Uri.fromFile(new File(comment.getCacheDir(), "picked.png"));
        write(picked);
        shadowOf(comment).receiveResult(phone.outside.get(phone.outside.size() - 1), Activity.RESULT_OK, new Intent().setData(picked));
        crop(phone, comment);
        // slot 2 again: the new photo replaces the album one
        phone.click(R.id.imgv_work2);
        phone.photo("拍照");

        ((RatingBar) phone.find(R.id.con_score)).setRating(4);
        phone.clickText("提交");
        assertEquals("请填写评论", ShadowToast.getTextOfLatestToast());
        phone.type(R.id.et_comment, "拍得很好");
        phone.clickText("提交");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertTrue(comment.isFinishing());
        // After commenting the order is at tradetype 4, and this single rating makes the blog's
        // starscore 4.0.
        assertEquals(4, find(me, id).get("tradetype").getAsInt());
        assertEquals(4.0, Server.ok("blog_get", "token", me, "id", service[1]).get("starscore").getAsDouble(), 0.001);
        // the photos go up after the comment, from background tasks
        JsonObject reply = null;
        // Polls for up to ten seconds until the blog's first reply has two images.
        long deadline = System.currentTimeMillis() + 10000;
        do {
            phone.settle();
            reply = Server.ok("reply_list", "token", me, "keytype", "2", "keyid", service[1], "page", "0")
                    .getAsJsonArray("listItems").get(0).getAsJsonObject();
        } while (reply.getAsJsonArray("imgItems").size() < 2 && System.currentTimeMillis() < deadline);
        assertEquals("拍得很好 2", reply.get("content").getAsString() + " " + reply.getAsJsonArray("imgItems").size());
    }

    /** The phone's media store, as far as a camera intent with a file: output needs it (scan_file). */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Every other operation does nothing and returns no rows, no type and no changes.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /** The system's crop screen crops into the file it was given. */
    private static void crop(Phone phone, Activity screen) throws IOException {
        // Settling first ensures the crop intent has been sent. The output file is then written
        // and RESULT_OK returned, and the second settle lets the screen handle the result.
        phone.settle();
        Intent crop = phone.outside.get(phone.outside.size() - 1);
        // The last intent sent out must be the crop action.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        write(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        phone.settle();
    }

    private static void write(Uri uri) throws IOException {
        // Only the Uri's path is used, so it must be a file Uri. Missing parent directories are
        // created first.
        File file = new File(uri.getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes eight fixed bytes, replacing any earlier content of the file.
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        }
    }

    @Test
    public void followARefundsProgress() {
        String[] service = service(tel(), "100");
        String tel = tel();
        String me = customer(tel, "500");
        JsonObject bill = cancelled(me, paid(me, service[1]), "改期了");
        Phone phone = mine(tel, R.id.btn_refund);
        phone.top(RefundOrderListActivity.class);
        phone.clickItem(sn(bill));
        phone.top(OrderDetailActivity.class);
        // The cancel reason 改期了 reappears on the order's detail screen.
        assertEquals("改期了 订单状态：退款成功", phone.text(R.id.tv_reason) + " " + phone.text(R.id.tv_tradetype));
        phone.clickText("查看进度");
        phone.top(RefundProgressActivity.class);
        List<String> texts = phone.visibleTexts();
        // A missing 申请退款 gives -1 and fails the check, so both steps must be present, with the
        // refunded step listed before the request.
        assertTrue(texts.toString(), texts.indexOf("退款成功") >= 0 && texts.indexOf("退款成功") < texts.indexOf("申请退款"));
    }
}
