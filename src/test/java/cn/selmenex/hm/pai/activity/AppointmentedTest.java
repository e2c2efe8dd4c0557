/*
 * Drives the artist's booking management through the app against the test server. Each test makes
 * a service for a fresh artist and bookings by a fresh customer through AppointmentTest helpers,
 * then opens the booking list with bookings(). It checks rows, detail screens, toasts and the
 * server's record. Rows read as each booking's number followed by its state and action labels, so
 * every list assertion is one ordered flat list of those texts. tel() hands out numbers from a
 * counter shared by all tests in the class, so no two accounts share a number.
 */
package cn.selmenex.hm.pai.activity;

import static cn.selmenex.hm.pai.activity.AppointmentTest.balance;
import static cn.selmenex.hm.pai.activity.AppointmentTest.cancelled;
import static cn.selmenex.hm.pai.activity.AppointmentTest.clickInDialog;
import static cn.selmenex.hm.pai.activity.AppointmentTest.customer;
import static cn.selmenex.hm.pai.activity.AppointmentTest.message;
import static cn.selmenex.hm.pai.activity.AppointmentTest.find;
import static cn.selmenex.hm.pai.activity.AppointmentTest.id;
import static cn.selmenex.hm.pai.activity.AppointmentTest.order;
import static cn.selmenex.hm.pai.activity.AppointmentTest.paid;
import static cn.selmenex.hm.pai.activity.AppointmentTest.sn;
import static cn.selmenex.hm.pai.activity.AppointmentTest.state;
import static cn.selmenex.hm.pai.activity.AppointmentTest.typeInDialog;
import static cn.selmenex.hm.pai.activity.AppointmentTest.verified;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.Phone;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.Server;

/** The artist's side: the bookings on my services by state, verifying a consumption code, finding a booking by its code. */
@RunWith(AppTestRunner.class)
public class AppointmentedTest {

    /**
     * Counter behind tel(); it is incremented before use, so the first number handed out ends in
     * 00001.
     */
    private static int last;

    static String tel() {
        // Six fixed digits plus the counter padded to five give an 11-digit number: 11200100001,
        // then 11200100002.
        return String.format("112001%05d", ++last);
    }

    /** Logs the artist in and opens 我的 → 我的主页 → 预约管理. */
    static Phone bookings(String tel) {
        Phone phone = new Phone();
        phone.logIn(tel, "secret12");
        phone.click(R.id.rb_mine);
        phone.click(R.id.btn_home);
        // The artist's home page must be on top before its booking tab is clicked; the management
        // screen is checked as shown before the phone is returned.
        phone.top(HomePageArtistActivity.class);
        phone.click(R.id.rb_appoint);
        phone.shown(AppointmentedManagerActivity_.class);
        return phone;
    }

    static String code(String token, JsonObject bill) {
        // Reads the consumption code from the server's copy of the booking, as the given token
        // sees it, without going through the app.
        return find(token, id(bill)).get("costcode").getAsString();
    }

    static List<String> rows(Phone phone) {
        // Only texts matching these state and action labels are kept after each booking's number,
        // so each booking yields its number and then its labels.
        return AppointmentTest.rows(phone, "待付款|待验证|验证|问题订单|删除|交易完成待评价|交易完成已评价");
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void theBookingsOnMyServicesByStateAndDeletingARefundedOne() {
        String artistTel = tel();
        String[] service = AppointmentTest.service(artistTel, "150");
        String me = customer(tel(), "1000");
        // Four bookings on one service, one per state, created oldest first; the list below shows
        // them newest first.
        JsonObject rated = verified(me, service[0], paid(me, service[1]));
        // Rating the verified booking moves it to 交易完成已评价 in the artist's list.
        Server.ok("star_saveoperate", "token", me, "keyid", id(rated), "stars", "5.0");
        JsonObject refunded = cancelled(me, paid(me, service[1]), "下雨");
        JsonObject toVerify = paid(me, service[1]);
        JsonObject unpaid = order(me, service[1]);

        Phone phone = bookings(artistTel);
        // A booking awaiting verification offers 验证 but no 删除, while the refunded and rated ones
        // offer 删除.
        assertEquals(List.of(sn(unpaid), "待付款", sn(toVerify), "待验证", "验证", sn(refunded), "问题订单", "删除",
                sn(rated), "交易完成已评价", "删除"), rows(phone));
        // This filter leaves only the booking that awaits verification.
        phone.click(R.id.btn_pre_customer);
        assertEquals(List.of(sn(toVerify), "待验证", "验证"), rows(phone));
        phone.click(R.id.btn_all);

        // The refunded booking's detail shows the refund section with the reason given at
        // cancellation.
        phone.clickItem(sn(refunded));
        phone.top(AppointmentedDetailActivity_.class);
        assertTrue(phone.visibleTexts().containsAll(List.of("退款详情", "下雨")));
        phone.back();
        // The first 删除 in the list belongs to the refunded booking, since the rated one lies below
        // it.
        phone.clickText("删除");
        phone.clickText("确定");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(rows(phone).contains(sn(refunded)));
        // deleted for the artist only
        assertEquals(1, find(me, id(refunded)).get("returnflag").getAsInt());
    }

    @Test
    public void verifyACustomersConsumptionCodeAWrongOneRefused() {
        String artistTel = tel();
        String[] service = AppointmentTest.service(artistTel, "150");
        String me = customer(tel(), "500");
        // The unpaid booking is made first, so the paid one sits above it in the newest-first
        // list.
        JsonObject unpaid = order(me, service[1]);
        JsonObject bill = paid(me, service[1]);
        String code = code(me, bill);
        Phone phone = bookings(artistTel);
        // an unpaid booking's screen offers 验证 too; the server says why it can't be verified
        phone.clickItem(sn(unpaid));
        phone.click(R.id.btn_submit);
        // Even the unpaid booking's own code is refused, by its state rather than by the code.
        typeInDialog(R.id.et_costcode, code(me, unpaid));
        clickInDialog(phone, R.id.btn_submit);
        assertEquals("订单当前状态不能验证", message());
        phone.back();
        // Only the paid booking's row offers 验证, so this opens its detail.
        phone.clickText("验证");
        phone.top(AppointmentedDetailActivity_.class);
        assertEquals("消费码 " + code, phone.text(R.id.tv_costcode));
        phone.click(R.id.btn_submit);
        // Picks a code that always differs from the real one, whatever the real one is.
        typeInDialog(R.id.et_costcode, code.equals("00000000") ? "11111111" : "00000000");
        clickInDialog(phone, R.id.btn_submit);
        assertEquals("消费码错误", message());
        // The refused code leaves the booking in the state it had right after payment.
        assertEquals(1, state(me, bill));

        phone.click(R.id.btn_submit);
        typeInDialog(R.id.et_costcode, code);
        clickInDialog(phone, R.id.btn_submit);
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        // After a successful verification the submit button no longer accepts clicks.
        assertFalse(phone.find(R.id.btn_submit).isClickable());
        assertEquals(3, state(me, bill));
        // The artist's balance now holds the service's price of 150.
        assertEquals(150, balance(service[0]), 0.001);
    }

    @Test
    public void findABookingByItsConsumptionCode() {
        String artistTel = tel();
        String[] service = AppointmentTest.service(artistTel, "150");
        String me = customer(tel(), "500");
        // Three paid bookings, the third then refunded; before any code is typed the search screen
        // lists all three newest first.
        JsonObject first = paid(me, service[1]);
        JsonObject second = paid(me, service[1]);
        JsonObject refunded = cancelled(me, paid(me, service[1]), "下雨");
        Phone phone = bookings(artistTel);
        ViewGroup bar = (ViewGroup) phone.find(R.id.action_bar);
        // Taps the third child of the action bar's second child, which opens the search screen.
        phone.click(((ViewGroup) bar.getChildAt(1)).getChildAt(2));
        phone.top(AppointmentOrderSearchActivity_.class);
        assertEquals(List.of(sn(refunded), "问题订单", "删除", sn(second), "待验证", "验证", sn(first), "待验证", "验证"), rows(phone));
        // a deleted booking is not found again by its code
        phone.clickText("删除");
        phone.clickText("确定");
        // Searching the deleted booking's code yields no rows.
        phone.type(R.id.search_code, code(me, refunded));
        assertEquals(List.of(), rows(phone));
        phone.type(R.id.search_code, code(me, first));
        // Lets the typed search finish before its rows are read.
        phone.settle();
        assertEquals(List.of(sn(first), "待验证", "验证"), rows(phone));
        // verified meanwhile: a pull shows its new state under the search
        verified(me, service[0], first);
        // Pulling down reloads the results for the same code.
        phone.pull(false);
        assertEquals(List.of(sn(first), "交易完成待评价"), rows(phone));
        phone.clickItem(sn(first));
        phone.top(AppointmentedDetailActivity_.class);
        assertEquals("订单号：" + sn(first), phone.text(R.id.tv_bill_sn));
    }
}
