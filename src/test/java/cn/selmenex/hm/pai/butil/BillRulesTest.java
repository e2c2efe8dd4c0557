/*
 * Checks, through direct server calls, which order operations the server accepts in each state of
 * an order and who may perform them. It sets up an artist's service, a funded buyer and an order
 * with the service, customer, order and find helpers of AppointmentTest. The op, star and pay
 * helpers return the server's error_code instead of failing, so each step asserts the exact code,
 * "0" when accepted.
 */
package cn.selmenex.hm.pai.butil;

import static cn.selmenex.hm.pai.activity.AppointmentTest.PAY_PASSWORD;
import static cn.selmenex.hm.pai.activity.AppointmentTest.customer;
import static cn.selmenex.hm.pai.activity.AppointmentTest.find;
import static cn.selmenex.hm.pai.activity.AppointmentTest.order;
import static cn.selmenex.hm.pai.activity.AppointmentTest.service;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.Server;

/**
 * The order rules that BillUtil, OrderUtil and PayUtil rest on, as the server keeps them: each
 * operation only in the states whose button offers it, and what it does to the balances.
 */
@RunWith(AppTestRunner.class)
public class BillRulesTest {

    /**
     * Always sends every field, with 无 as filler for those the given keytype does not use.
     */
    private static String op(String token, String keytype, String id, String costcode, String reason) {
        return Server.call("bill_saveoperate", "token", token, "keytype", keytype, "keyid", id, "costcode", costcode,
                "reason", reason, "handleret", "无").get("error_code").getAsString();
    }

    private static String star(String token, String id, String stars) {
        return Server.call("star_saveoperate", "token", token, "keyid", id, "stars", stars).get("error_code").getAsString();
    }

    private static String pay(String token, String id, String fee) {
        return Server.call("feeaccount_remove", "token", token, "keytype", "1", "keyid", id, "paypassword", PAY_PASSWORD,
                "total_fee", fee).get("error_code").getAsString();
    }

    @Test
    public void eachOperationOnlyInTheStatesWhoseButtonOffersIt() {
        String[] service = service("11200200001", "80");
        String artist = service[0];
        String me = customer("11200200002", "1000");
        // bill_ids of a one-item order serves as the order id; find returns that order, and null
        // once it is gone.
        String id = order(me, service[1]).get("bill_ids").getAsString();
        String code = find(me, id).get("costcode").getAsString();

        // unpaid: only paying
        assertEquals("109", op(artist, "2", id, code, "无"));
        assertEquals("109", op(me, "4", id, "无", "有事"));
        assertEquals("109", op(me, "1", id, "无", "无"));
        assertEquals("109", star(me, id, "5.0"));
        assertEquals("0", pay(me, id, "80.00"));
        // paid: the buyer may cancel, the artist verify; each only on their own side, and once
        assertEquals("109", pay(me, id, "80.00"));
        assertEquals("403", op(artist, "4", id, "无", "有事"));
        assertEquals("403", op(me, "2", id, code, "无"));
        assertEquals("0", op(artist, "2", id, code, "无"));
        assertEquals("109", op(artist, "2", id, code, "无"));
        assertEquals("109", op(me, "4", id, "无", "有事"));
        // consumed: rated, and rated again as each 提交 sends the rating; then deleted by the buyer only
        assertEquals("0", star(me, id, "2.0"));
        assertEquals("0", star(me, id, "4.0"));
        // starscore is 4.0, not the 3.0 average of both ratings, so a later rating of the same
        // order replaces the earlier one.
        assertEquals(4.0, Server.ok("blog_get", "token", me, "id", service[1]).get("starscore").getAsDouble(), 0.001);
        assertEquals("0", op(me, "1", id, "无", "无"));
        assertEquals(null, find(me, id));
        // Deleting removes the order for the buyer only: the artist's list still holds it.
        assertEquals(1, Server.ok("artist_bill_list", "token", artist, "keytype", "1", "page", "0").getAsJsonArray("listItems").size());

        // a cancelled order is refunded and can't be rated
        String other = order(me, service[1]).get("bill_ids").getAsString();
        assertEquals("0", pay(me, other, "80.00"));
        assertEquals("0", op(me, "4", other, "无", "有事"));
        assertEquals("109", star(me, other, "5.0"));
    }
}
