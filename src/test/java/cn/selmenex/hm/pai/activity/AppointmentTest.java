package cn.selmenex.hm.pai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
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

    static final String PAY_PASSWORD = "654321";
    private static int last;

    static String tel() {
        return String.format("112000%05d", ++last);
    }

    /** A verified artist's service at this price: {artist token, blog id, service name}. */
    static String[] service(String tel, String price) {
        String artist = Server.artist(tel, "secret12", "小拍" + tel.substring(6), "1");
        String name = "跟拍" + tel;
        String blog = Server.ok("blog_add", "token", artist, "id", "无", "blog_type", "11", "price", price, "name", name,
                "nearbytype", "无", "videourl", "无", "products", "相册", "tel", "无", "company_address", "无",
                "lat", "0.0", "lng", "0.0", "content", "全天跟拍").get("blog_id").getAsString();
        return new String[] {artist, blog, name};
    }

    /** A registered customer with a pay password and this balance; returns the token. */
    static String customer(String tel, String balance) {
        String token = Server.register(tel, "secret12");
        Server.ok("password_save", "token", token, "keytype", "2", "old_password", "无", "new_password", PAY_PASSWORD);
        if (Double.parseDouble(balance) > 0) {
            Server.recharge(token, balance);
        }
        return token;
    }

    /** An unpaid order of the service, as the booking screen makes it; returns its bill_save reply. */
    static JsonObject order(String token, String blog) {
        return Server.ok("bill_save", "token", token, "blog_id", blog, "name", "张三", "phone", "13912345678",
                "memo", "无", "buycount", "1", "payflag", "3");
    }

    static JsonObject paid(String token, String blog) {
        JsonObject bill = order(token, blog);
        Server.ok("feeaccount_remove", "token", token, "keytype", "1", "keyid", bill.get("bill_ids").getAsString(),
                "paypassword", PAY_PASSWORD, "total_fee", bill.get("total_fee").getAsString());
        return bill;
    }

    static JsonObject find(String token, String billId) {
        for (JsonElement e : Server.ok("bill_list", "token", token, "keytype", "1", "page", "0").getAsJsonArray("listItems")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(billId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static double balance(String token) {
        return Server.ok("account_get", "token", token).get("feeaccount").getAsDouble();
    }

    static String sn(JsonObject bill) {
        return bill.get("bill_sns").getAsString();
    }

    /** Opens the service from the home tab's search, as a customer finds it. */
    static void openService(Phone phone, String name) {
        phone.shown(IndexActivity.class);
        ViewGroup bar = (ViewGroup) phone.find(R.id.action_bar);
        phone.click(((ViewGroup) bar.getChildAt(1)).getChildAt(2));
        TextView search = (TextView) phone.top(SearchActivity.class).findViewById(R.id.actv_search_editer);
        search.requestFocus();
        shadowOf(phone.top()).setCurrentFocus(search);
        search.setText(name);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        phone.settle();
        phone.clickItem(name);
        phone.top(ServiceDetailActivity.class);
    }

    static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static void typeInDialog(int id, String text) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    static void clickInDialog(Phone phone, int id) {
        phone.click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** Waits for a toast posted from another thread. */
    static String toast(Phone phone, String expected) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!expected.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline) {
            phone.settle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in and opens 我的 → the given entry. */
    static Phone mine(String tel, int entry) {
        Phone phone = new Phone();
        phone.logIn(tel, "secret12");
        phone.click(R.id.rb_mine);
        phone.shown(MineActivity.class);
        phone.click(entry);
        return phone;
    }

    @Test
    public void bookAServiceAndPayFromTheBalanceWithThePayPassword() {
        String[] service = service(tel(), "200");
        String tel = tel();
        String me = customer(tel, "500");
        Phone phone = new Phone();
        phone.logIn(tel, "secret12");
        openService(phone, service[2]);
        phone.click(R.id.btn_appointment);
        typeInDialog(R.id.tv_nickname, "张三");
        typeInDialog(R.id.contract, "1391234567");
        phone.clickText("下一步");
        assertEquals("请填写正确的联系方式", ShadowToast.getTextOfLatestToast());
        typeInDialog(R.id.contract, "13912345678");
        typeInDialog(R.id.et_comment, "周末上午");
        phone.clickText("下一步");
        phone.top(AppointmentActivity_.class);
        assertEquals("（可用 500.0元）", phone.text(R.id.tv_balance));
        // the total follows the count, which never drops below one
        phone.click(R.id.imgb_minus);
        assertEquals("1", phone.text(R.id.tv_num));
        phone.click(R.id.imgb_add);
        phone.click(R.id.imgb_add);
        phone.click(R.id.imgb_minus);
        assertEquals("共2套", phone.text(R.id.tv_days));
        assertEquals("400.0", phone.text(R.id.tv_total_fee));

        phone.click(R.id.rb_balance_pay);
        phone.click(R.id.btn_pay);
        typeInDialog(R.id.et_costcode, "111111");
        clickInDialog(phone, R.id.btn_submit);
        assertTrue(dialogTexts().contains("密码错误！"));
        assertEquals(500, balance(me), 0.001);

        phone.click(R.id.btn_pay);
        typeInDialog(R.id.et_costcode, PAY_PASSWORD);
        clickInDialog(phone, R.id.btn_submit);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaySuccessDialog);
        assertEquals("（可用 100.0元）", phone.text(R.id.tv_balance));
        assertEquals(100, balance(me), 0.001);
        JsonObject order = Server.ok("bill_list", "token", me, "keytype", "3", "page", "0").getAsJsonArray("listItems").get(0).getAsJsonObject();
        assertEquals(service[2], order.get("name").getAsString());
        assertEquals("张三 13912345678 周末上午 400.0 1", order.get("consignee").getAsString() + " " + order.get("phone").getAsString()
                + " " + order.get("memo").getAsString() + " " + order.get("goodsfee").getAsString() + " " + order.get("tradetype").getAsString());
    }

    @Test
    public void payAnUnpaidOrderFromTheToPayTabWithTooSmallABalanceThenEnough() {
        String[] service = service(tel(), "200");
        String tel = tel();
        String me = customer(tel, "150");
        JsonObject bill = order(me, service[1]);
        Phone phone = mine(tel, R.id.btn_appointment);
        phone.click(R.id.btn_pre_payment);
        assertTrue(phone.visibleTexts().contains(sn(bill)));
        phone.clickText("支付");
        phone.top(AppointmentPayActivity_.class);
        assertEquals("（可用 150.0元）", phone.text(R.id.tv_feecount));
        phone.click(R.id.rb_yue_pay);
        phone.click(R.id.btn_pay);
        typeInDialog(R.id.et_costcode, PAY_PASSWORD);
        clickInDialog(phone, R.id.btn_submit);
        assertTrue(dialogTexts().contains("账户余额不足！"));
        assertEquals(0, find(me, bill.get("bill_ids").getAsString()).get("tradetype").getAsInt());

        Server.recharge(me, "100");
        phone.back();
        phone.clickText("支付");
        assertEquals("（可用 250.0元）", phone.text(R.id.tv_feecount));
        phone.click(R.id.rb_yue_pay);
        phone.click(R.id.btn_pay);
        typeInDialog(R.id.et_costcode, PAY_PASSWORD);
        clickInDialog(phone, R.id.btn_submit);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaySuccessDialog);
        assertEquals("（可用 50.0元）", phone.text(R.id.tv_feecount));
        assertEquals(1, find(me, bill.get("bill_ids").getAsString()).get("tradetype").getAsInt());
    }

    @Test
    public void payingThroughAlipayUnionPayOrWeChatLeavesTheOrderUnpaid() {
        String[] service = service(tel(), "200");
        String tel = tel();
        String me = customer(tel, "0");
        Phone phone = new Phone();
        phone.logIn(tel, "secret12");
        openService(phone, service[2]);
        phone.click(R.id.btn_appointment);
        typeInDialog(R.id.tv_nickname, "张三");
        typeInDialog(R.id.contract, "13912345678");
        phone.clickText("下一步");
        phone.click(R.id.rb_alipay);
        phone.click(R.id.btn_pay);
        assertEquals("支付失败", toast(phone, "支付失败"));
        for (int i = 0; i < 4; i++) {
            phone.back();
        }

        phone.click(R.id.rb_mine);
        phone.click(R.id.btn_appointment);
        phone.click(R.id.btn_pre_payment);
        List<String> texts = phone.visibleTexts();
        assertTrue(texts.contains("未付款") && texts.contains("支付"));
        phone.clickText("支付");
        phone.click(R.id.rb_unionpay);
        phone.click(R.id.btn_pay);
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        phone.click(R.id.rb_weixin);
        phone.click(R.id.btn_pay);
        phone.top(WXPayEntryActivity.class);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PaySuccessDialog);
        phone.back();
        WXAPIFactory.setPaidForTest(true);
        try {
            // the entry screen hands WeChat's answer on: a paid one shows the success dialog
            phone.click(R.id.btn_pay);
            phone.top(WXPayEntryActivity.class);
            assertTrue(ShadowDialog.getLatestDialog() instanceof PaySuccessDialog);
        } finally {
            WXAPIFactory.setPaidForTest(false);
        }
        JsonArray unpaid = Server.ok("bill_list", "token", me, "keytype", "2", "page", "0").getAsJsonArray("listItems");
        assertEquals(1, unpaid.size());
        assertEquals(0, unpaid.get(0).getAsJsonObject().get("tradetype").getAsInt());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void myAppointmentsByStateWithTheButtonOfEach() {
        String[] service = service(tel(), "100");
        String tel = tel();
        String me = customer(tel, "500");
        JsonObject unpaid = order(me, service[1]);
        JsonObject toConsume = paid(me, service[1]);
        JsonObject toComment = paid(me, service[1]);
        Server.ok("bill_saveoperate", "token", service[0], "keytype", "2", "keyid", toComment.get("bill_ids").getAsString(),
                "costcode", find(me, toComment.get("bill_ids").getAsString()).get("costcode").getAsString(), "reason", "无", "handleret", "无");
        JsonObject refunded = paid(me, service[1]);
        Server.ok("bill_saveoperate", "token", me, "keytype", "4", "keyid", refunded.get("bill_ids").getAsString(),
                "costcode", "无", "reason", "有事", "handleret", "无");

        Phone phone = mine(tel, R.id.btn_appointment);
        // newest first: refunded, to comment, to consume, unpaid
        assertEquals(List.of(sn(refunded), "退款成功", "删除", sn(toComment), "已消费待评价", "评价",
                sn(toConsume), "已付款待确认", sn(unpaid), "未付款", "支付"), rows(phone));
        phone.click(R.id.btn_pre_payment);
        assertEquals(List.of(sn(unpaid), "未付款", "支付"), rows(phone));
        phone.back();
        phone.click(R.id.btn_pre_customer);
        assertEquals(List.of(sn(toConsume), "已付款待确认"), rows(phone));
        phone.back();
        phone.click(R.id.btn_pre_comment);
        assertEquals(List.of(sn(toComment), "已消费待评价", "评价"), rows(phone));
    }

    @Test
    public void oneAppointmentShowsItsStateCodeAndTheButtonOfItsState() {
        String[] service = service(tel(), "100");
        String tel = tel();
        String me = customer(tel, "500");
        JsonObject unpaid = order(me, service[1]);
        JsonObject toConsume = paid(me, service[1]);
        String code = find(me, toConsume.get("bill_ids").getAsString()).get("costcode").getAsString();
        Phone phone = mine(tel, R.id.btn_appointment);
        phone.clickItem(sn(unpaid));
        phone.top(AppointmentDetailActivity_.class);
        assertEquals("订单状态：未付款 支付", phone.text(R.id.tv_tradetype) + " " + phone.text(R.id.btn_submit));
        phone.click(R.id.btn_submit);
        phone.top(AppointmentPayActivity_.class);
        phone.back();
        phone.back();
        phone.clickItem(sn(toConsume));
        assertEquals("订单状态：已付款待确认 取消预约 消费码 " + code,
                phone.text(R.id.tv_tradetype) + " " + phone.text(R.id.btn_submit) + " " + phone.text(R.id.tv_costcode));
        assertEquals("订单号：" + sn(toConsume), phone.text(R.id.tv_bill_sn));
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
        assertEquals(380, balance(me), 0.001);
        Phone phone = mine(tel, R.id.btn_pre_customer);
        phone.clickItem(sn(bill));
        phone.clickText("取消预约");
        clickInDialog(phone, R.id.btn_submit);
        assertEquals("请填写取消原因", ShadowToast.getTextOfLatestToast());
        typeInDialog(R.id.et_costcode, "临时有事");
        clickInDialog(phone, R.id.btn_submit);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.find(R.id.btn_submit).isClickable());
        JsonObject order = find(me, bill.get("bill_ids").getAsString());
        assertEquals("1 2 临时有事", order.get("returnflag").getAsString() + " " + order.get("statetype").getAsString()
                + " " + order.get("reason").getAsString());
        assertEquals(500, balance(me), 0.001);
        JsonObject refund = Server.ok("trade_list", "token", me, "page", "0").getAsJsonArray("listItems").get(0).getAsJsonObject();
        assertEquals("5 120.00", refund.get("keytype").getAsString() + " " + refund.get("tradefee").getAsString());
        phone.back();
        assertFalse(phone.visibleTexts().contains(sn(bill)));
    }

    @Test
    public void deleteARefundedOrderFromMyAppointments() {
        String[] service = service(tel(), "100");
        String tel = tel();
        String me = customer(tel, "500");
        JsonObject kept = paid(me, service[1]);
        JsonObject refunded = paid(me, service[1]);
        Server.ok("bill_saveoperate", "token", me, "keytype", "4", "keyid", refunded.get("bill_ids").getAsString(),
                "costcode", "无", "reason", "有事", "handleret", "无");
        Phone phone = mine(tel, R.id.btn_appointment);
        phone.clickText("删除");
        assertTrue(dialogTexts().contains("删除订单"));
        phone.clickText("确定");
        List<String> texts = phone.visibleTexts();
        assertFalse(texts.contains(sn(refunded)));
        assertTrue(texts.contains(sn(kept)));
        assertEquals(null, find(me, refunded.get("bill_ids").getAsString()));
    }

    @Test
    public void rateAndCommentAConsumedOrderWithTwoPhotos() throws IOException {
        String[] service = service(tel(), "100");
        String tel = tel();
        String me = customer(tel, "500");
        JsonObject bill = paid(me, service[1]);
        String id = bill.get("bill_ids").getAsString();
        Server.ok("bill_saveoperate", "token", service[0], "keytype", "2", "keyid", id,
                "costcode", find(me, id).get("costcode").getAsString(), "reason", "无", "handleret", "无");
        Phone phone = mine(tel, R.id.btn_pre_comment);
        phone.clickText("评价");
        Activity comment = phone.top(AppointmentCommentActivity.class);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // slot 1 from the camera, slot 2 from the album; each is cropped by the system's crop screen
        phone.click(R.id.imgv_work1);
        phone.clickText("拍照");
        Intent camera = phone.outside.get(phone.outside.size() - 1);
        write(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(comment).receiveResult(camera, Activity.RESULT_OK, null);
        crop(phone, comment);
        phone.click(R.id.imgv_work2);
        phone.clickText("从相册选择");
        File picked = new File(comment.getCacheDir(), "picked.png");
        write(Uri.fromFile(picked));
        shadowOf(comment).receiveResult(phone.outside.get(phone.outside.size() - 1), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        crop(phone, comment);

        ((RatingBar) phone.find(R.id.con_score)).setRating(4);
        phone.clickText("提交");
        assertEquals("请填写评论", ShadowToast.getTextOfLatestToast());
        phone.type(R.id.et_comment, "拍得很好");
        phone.clickText("提交");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertTrue(comment.isFinishing());
        assertEquals(4, find(me, id).get("tradetype").getAsInt());
        assertEquals(4.0, Server.ok("blog_get", "token", me, "id", service[1]).get("starscore").getAsDouble(), 0.001);
        JsonObject reply = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            reply = Server.ok("reply_list", "token", me, "keytype", "2", "keyid", service[1], "page", "0")
                    .getAsJsonArray("listItems").get(0).getAsJsonObject();
            if (reply.getAsJsonArray("imgItems").size() == 2) {
                break;
            }
            phone.settle();
        }
        assertEquals("拍得很好", reply.get("content").getAsString());
        assertEquals(2, reply.getAsJsonArray("imgItems").size());
    }

    /** The phone's media store, as far as a camera intent with a file: output needs it (scan_file). */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void crop(Phone phone, Activity screen) throws IOException {
        phone.settle();
        Intent crop = phone.outside.get(phone.outside.size() - 1);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        write(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        phone.settle();
    }

    private static void write(Uri uri) throws IOException {
        File file = new File(uri.getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        }
    }

    @Test
    public void followARefundsProgress() {
        String[] service = service(tel(), "100");
        String tel = tel();
        String me = customer(tel, "500");
        JsonObject bill = paid(me, service[1]);
        Server.ok("bill_saveoperate", "token", me, "keytype", "4", "keyid", bill.get("bill_ids").getAsString(),
                "costcode", "无", "reason", "改期了", "handleret", "无");
        Phone phone = mine(tel, R.id.btn_refund);
        phone.top(RefundOrderListActivity.class);
        phone.clickItem(sn(bill));
        phone.top(OrderDetailActivity.class);
        assertEquals("改期了 订单状态：退款成功", phone.text(R.id.tv_reason) + " " + phone.text(R.id.tv_tradetype));
        phone.clickText("查看进度");
        phone.top(RefundProgressActivity.class);
        List<String> texts = phone.visibleTexts();
        assertTrue(texts.toString(), texts.indexOf("退款成功") >= 0 && texts.indexOf("退款成功") < texts.indexOf("申请退款"));
    }

    /** Each row's bill number, state and button, as shown. */
    static List<String> rows(Phone phone) {
        List<String> rows = new ArrayList<>();
        for (String text : phone.visibleTexts()) {
            if (text.matches("\\d{10,}") || text.matches("[\\u4e00-\\u9fa5]+") && !text.matches("预约管理|全部|待付款|待消费|待评价|跟拍")) {
                rows.add(text);
            }
        }
        return rows;
    }
}
