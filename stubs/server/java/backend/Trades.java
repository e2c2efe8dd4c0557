// The backend replacement for the app's web service, written from the client's calls alone: orders
// (bills) and their states with consumption codes, ratings, refunds and their progress, balances and
// trades, Alipay and bank accounts, withdrawals, and the payment plugin scripts.
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.Blog;
import backend.Store.Order;
import backend.Store.Pay;
import backend.Store.User;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import static backend.Backend.list;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.one;
import static backend.Users.newestFirst;

final class Trades {
    // Order.tradetype
    static final int PRE_PAY = 0, PRE_INSURE = 1, PRE_CONSUME = 2, PRE_COMMENT = 3, SUCCESS = 4;
    // TradeItem.keytype
    static final int BUY = 1, COMMISSION = 2, ALIPAY_RECHARGE = 3, UNION_RECHARGE = 4, REFUND = 5, WITHDRAW = 6;
    private static final SecureRandom RANDOM = new SecureRandom();

    private Trades() {
    }

    // ---- orders ----

    /** Books a service: one unpaid order; payflag is the chosen method (1 Alipay, 2 UnionPay, 3 balance, 4 WeChat). */
    static JsonObject billSave(Req r) {
        User me = r.user();
        Blog b = Store.blogs.get(r.id("blog_id"));
        if (b == null || !b.blog_type.startsWith("1")) throw new Fail("404", "服务不存在");
        if (b.client_id == me.id) throw new Fail("403", "不能预约自己的服务");
        int count = (int) r.id("buycount");
        if (count < 1) throw new Fail("101", "参数错误：buycount");
        Order o = new Order();
        o.id = Store.nextId();
        o.blog_id = b.id;
        o.client_id = me.id;
        o.seller = b.client_id;
        o.name = b.name;
        o.imgurl = b.imgs.isEmpty() ? "" : b.imgs.get(0).imgurl;
        o.bill_sn = Store.now().replaceAll("\\D", "") + o.id;
        o.costcode = costcode();
        o.consignee = r.need("name");
        o.phone = r.need("phone");
        o.memo = r.opt("memo", "");
        o.buycount = count;
        o.payflag = Integer.parseInt(r.opt("payflag", "0"));
        o.goodsfee = Math.round(b.price * count * 100) / 100.0;
        Store.orders.put(o.id, o);
        return one(obj("bill_ids", "" + o.id, "bill_sns", o.bill_sn, "total_fee", Store.money(o.goodsfee)));
    }

    private static String costcode() {
        String code = String.format("%08d", RANDOM.nextInt(100_000_000));
        boolean taken = Store.orders.values().stream().anyMatch(o -> o.costcode.equals(code));
        return taken ? costcode() : code;
    }

    /** The buyer's orders. keytype 1 all, 2 to pay, 3 to consume, 4 to comment, 5 refunds. */
    static JsonObject billList(Req r) {
        User me = r.user();
        Predicate<Order> filter;
        switch (r.opt("keytype", "1")) {
            case "2": filter = o -> o.tradetype == PRE_PAY && o.statetype == 1; break;
            case "3": filter = o -> (o.tradetype == PRE_INSURE || o.tradetype == PRE_CONSUME) && o.returnflag == 0; break;
            case "4": filter = o -> o.tradetype == PRE_COMMENT; break;
            case "5": filter = o -> o.returnflag == 1 || o.statetype == 2; break;
            default: filter = o -> true;
        }
        return list(r, newestFirst(Store.orders.values().stream().filter(o -> o.client_id == me.id && !o.buyerDeleted).filter(filter)),
                Store.GSON::toJsonTree);
    }

    /** The orders on my services. keytype 1 all, 2 to consume. */
    static JsonObject artistBillList(Req r) {
        User me = r.user();
        boolean toConsume = "2".equals(r.opt("keytype", "1"));
        return list(r, newestFirst(Store.orders.values().stream().filter(o -> o.seller == me.id && !o.sellerDeleted)
                        .filter(o -> !toConsume || (o.tradetype == PRE_INSURE || o.tradetype == PRE_CONSUME) && o.returnflag == 0)),
                Store.GSON::toJsonTree);
    }

    static JsonObject billGet(Req r) {
        return one(Store.GSON.toJsonTree(order(r.user(), r.id("id"))).getAsJsonObject());
    }

    /** The buyer's or the seller's order. */
    private static Order order(User me, long id) {
        Order o = Store.orders.get(id);
        if (o == null) throw new Fail("404", "订单不存在");
        if (o.client_id != me.id && o.seller != me.id) throw new Fail("403");
        return o;
    }

    /**
     * keytype 1: delete for my side (finished or refunded); 2: the seller verifies the consumption code; 4: the buyer cancels and is refunded.
     * An operation the order's state does not allow answers 109 with the reason: the client shows a failure's msg, except a 101's.
     */
    static JsonObject billSaveoperate(Req r) {
        User me = r.user();
        Order o = order(me, r.id("keyid"));
        boolean open = (o.tradetype == PRE_INSURE || o.tradetype == PRE_CONSUME) && o.returnflag == 0;
        switch (r.need("keytype")) {
            case "1":
                if (o.tradetype != SUCCESS && o.returnflag != 1) throw new Fail("109", "订单未完成，不能删除");
                if (o.client_id == me.id) o.buyerDeleted = true;
                else o.sellerDeleted = true;
                return ok("删除成功");
            case "2":
                if (o.seller != me.id) throw new Fail("403");
                if (!open) throw new Fail("109", "订单当前状态不能验证");
                if (!o.costcode.equals(r.need("costcode"))) throw new Fail("103", "消费码错误");
                o.tradetype = PRE_COMMENT;
                o.recvdate = o.handledate = Store.now();
                me.feeaccount += o.goodsfee;
                Store.trade(me, COMMISSION, o.goodsfee);
                return ok("验证成功");
            case "4":
                if (o.client_id != me.id) throw new Fail("403");
                if (!open) throw new Fail("109", "订单当前状态不能取消");
                o.reason = r.need("reason");
                o.statetype = 2;
                o.returnflag = 1;
                o.returndate = Store.now();
                me.feeaccount += o.goodsfee;
                Store.trade(me, REFUND, o.goodsfee);
                Store.progress(me.id, o.id, false, "申请退款", o.reason);
                Store.progress(me.id, o.id, false, "退款成功", Store.money(o.goodsfee) + "元已退回账户余额");
                return ok("已取消预约，款项已退回余额");
            default:
                throw new Fail("101", "参数错误：keytype");
        }
    }

    /**
     * The buyer rates a consumed order (0-5 stars); that completes it. The app sends the rating on
     * each tap of 提交, before it checks the comment, so a rated order takes a new rating.
     */
    static JsonObject starSaveoperate(Req r) {
        User me = r.user();
        Order o = order(me, r.id("keyid"));
        double stars = r.num("stars");
        if (o.client_id != me.id) throw new Fail("403");
        if (o.tradetype != PRE_COMMENT && o.tradetype != SUCCESS) throw new Fail("109");
        if (stars < 0 || stars > 5) throw new Fail("101", "参数错误：stars");
        o.stars = stars;
        o.tradetype = SUCCESS;
        return ok("评价成功");
    }

    static JsonObject refundProgressList(Req r) {
        Order o = order(r.user(), r.id("bill_id"));
        return list(r, newestFirst(Store.progress.stream().filter(p -> !p.auth && p.keyid == o.id)), Store.GSON::toJsonTree);
    }

    // ---- money ----

    static JsonObject accountGet(Req r) {
        User me = r.user();
        return one(obj("feeaccount", Math.round(me.feeaccount * 100) / 100.0, "score", (double) Store.score(me)));
    }

    static JsonObject tradeList(Req r) {
        User me = r.user();
        return list(r, newestFirst(Store.trades.stream().filter(t -> t.owner == me.id)), Store.GSON::toJsonTree);
    }

    /** Pays the bills keyid (a comma list of ids) from the balance, with the pay password. */
    static JsonObject feeaccountRemove(Req r) {
        User me = r.user();
        if (!"1".equals(r.opt("keytype", "1"))) throw new Fail("101", "参数错误：keytype");
        List<Order> bills = new ArrayList<>();
        for (String id : r.need("keyid").replace("\"", "").split(",")) {
            Order o = Store.orders.get(Long.parseLong(id.trim()));
            if (o == null || o.client_id != me.id) throw new Fail("404", "订单不存在");
            if (o.tradetype != PRE_PAY || o.statetype != 1) throw new Fail("109");
            bills.add(o);
        }
        checkPayPassword(me, r.need("paypassword"));
        double total = bills.stream().mapToDouble(o -> o.goodsfee).sum();
        if (me.feeaccount + 1e-9 < total) throw new Fail("107");
        me.feeaccount -= total;
        for (Order o : bills) markPaid(o, 3);
        Store.trade(me, BUY, total);
        return ok("支付成功");
    }

    private static void checkPayPassword(User me, String password) {
        if (me.paypassword == null) throw new Fail("102", "请先设置支付密码");
        if (!me.paypassword.equals(Store.hash(password))) throw new Fail("102");
    }

    private static void markPaid(Order o, int payflag) {
        o.tradetype = PRE_INSURE;
        o.payflag = payflag;
        o.buydate = Store.now();
    }

    static JsonObject alipaySave(Req r) {
        r.user().alipay = r.need("alipay");
        return ok("保存成功");
    }

    static JsonObject bankSave(Req r) {
        User me = r.user();
        me.bankuser = r.need("bankuser");
        me.bankname = r.need("bankname");
        me.bankcard = r.need("bankcard");
        me.bankaddress = r.opt("bankaddress", "");
        return ok("保存成功");
    }

    static JsonObject bankList(Req r) {
        r.user();
        int[] order = {0};
        return list(r, StreamSupport.stream(Backend.data.getAsJsonArray("banks").spliterator(), false), e -> {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("orderby", ++order[0]);
            b.add("imgItems", new com.google.gson.JsonArray());
            return b;
        });
    }

    /** A withdrawal of applyfee to the bank card (keytype 1) or Alipay (2), with the pay password. */
    static JsonObject cashAdd(Req r) {
        User me = r.user();
        String type = r.need("keytype");
        double fee = r.num("applyfee");
        if ("1".equals(type) && me.bankcard.isEmpty()) throw new Fail("101", "请先绑定银行卡");
        if ("2".equals(type) && me.alipay.isEmpty()) throw new Fail("101", "请先绑定支付宝账号");
        if (!type.matches("[12]") || fee <= 0) throw new Fail("101", "参数错误：keytype/applyfee");
        checkPayPassword(me, r.need("password"));
        if (me.feeaccount + 1e-9 < fee) throw new Fail("107");
        me.feeaccount -= fee;
        Store.Cash c = new Store.Cash();
        c.id = Store.nextId();
        c.client_id = me.id;
        c.keytype = type;
        c.applyfee = Store.money(fee);
        c.bankcard = me.bankcard;
        c.bankname = me.bankname;
        c.bankuser = me.bankuser;
        c.alipay = me.alipay;
        Store.cashes.add(c);
        Store.trade(me, WITHDRAW, fee);
        return ok("提现申请已提交");
    }

    static JsonObject cashList(Req r) {
        User me = r.user();
        return list(r, newestFirst(Store.cashes.stream().filter(c -> c.client_id == me.id)), Store.GSON::toJsonTree);
    }

    static JsonObject payList(Req r) {
        User me = r.user();
        return list(r, newestFirst(Store.pays.stream().filter(p -> p.client_id == me.id)), Store.GSON::toJsonTree);
    }

    // ---- payment plugin scripts ----

    /** Alipay: the signed order string for the SDK. */
    static JsonObject alipaysignGet(Req r) {
        Pay p = payment(r, "1");
        p.trade_no = p.out_trade_no;
        JsonObject cfg = Backend.data.getAsJsonObject("pay");
        String order = "partner=\"" + cfg.get("alipay_partner").getAsString() + "\"&seller_id=\"" + cfg.get("alipay_seller").getAsString()
                + "\"&out_trade_no=\"" + p.out_trade_no + "\"&subject=\"" + p.content + "\"&body=\"" + p.content
                + "\"&total_fee=\"" + p.total_fee + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        String sign = md5(order + cfg.get("alipay_key").getAsString());
        return one(obj("alipaysign", order + "&sign=\"" + sign + "\"&sign_type=\"MD5\""));
    }

    /** UnionPay: the transaction number (tn) for the plugin. */
    static JsonObject unionpayGet(Req r) {
        Pay p = payment(r, "2");
        // The tn here is built from the current time and the payment id, while the real UnionPay
        // plugin only accepts a tn that UnionPay's own server has issued for the order.
        p.trade_no = Store.now().replaceAll("\\D", "") + String.format("%07d", p.id);
        return one(obj("tn", p.trade_no));
    }

    /** WeChat: the signed PayReq fields. */
    static JsonObject weixinpayGet(Req r) {
        Pay p = payment(r, "3");
        JsonObject cfg = Backend.data.getAsJsonObject("pay");
        // This prepayid is made up from the time and the payment id, while in WeChat Pay a
        // prepayid comes from WeChat's unified order interface and the SDK will not pay with any
        // other.
        p.trade_no = "wx" + Store.now().replaceAll("\\D", "") + p.id;
        Map<String, String> req = new TreeMap<>(Map.of("appid", cfg.get("weixin_appid").getAsString(),
                "partnerid", cfg.get("weixin_partnerid").getAsString(), "prepayid", p.trade_no, "package", "Sign=WXPay",
                "noncestr", new BigInteger(128, RANDOM).toString(16), "timestamp", "" + System.currentTimeMillis() / 1000));
        String signed = req.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        JsonObject o = new JsonObject();
        req.forEach(o::addProperty);
        o.addProperty("sign", md5(signed + "&key=" + cfg.get("weixin_key").getAsString()).toUpperCase());
        return one(o);
    }

    /**
     * The payment a script hands out, recorded unpaid: keytype 1 (keyid "0") recharges total_fee;
     * keytype 2 pays the bills whose bill_sn are in keyid (a comma list, maybe in quotes).
     */
    private static Pay payment(Req r, String paytype) {
        User me = r.user();
        Pay p = new Pay();
        p.id = Store.nextId();
        p.client_id = me.id;
        p.out_trade_no = "P" + Store.now().replaceAll("\\D", "") + p.id;
        p.paytype = paytype;
        p.keytype = r.need("keytype");
        if ("1".equals(p.keytype)) {
            double fee = r.num("total_fee");
            if (fee <= 0) throw new Fail("101", "参数错误：total_fee");
            p.keyid = "0";
            p.content = "账户充值";
            p.total_fee = Store.money(fee);
        } else if ("2".equals(p.keytype)) {
            p.keyid = r.need("keyid").replace("\"", "");
            List<Order> bills = bills(me, p.keyid);
            p.content = bills.stream().map(o -> o.name).collect(Collectors.joining(","));
            p.total_fee = Store.money(bills.stream().mapToDouble(o -> o.goodsfee).sum());
        } else {
            throw new Fail("101", "参数错误：keytype");
        }
        Store.pays.add(p);
        return p;
    }

    /** The caller's unpaid bills of a comma list of bill_sn. */
    private static List<Order> bills(User me, String sns) {
        List<Order> bills = new ArrayList<>();
        for (String sn : sns.split(",")) {
            Order o = Store.orders.values().stream().filter(x -> x.bill_sn.equals(sn.trim())).findFirst().orElse(null);
            if (o == null || o.client_id != me.id) throw new Fail("404", "订单不存在");
            if (o.tradetype != PRE_PAY || o.statetype != 1) throw new Fail("109");
            bills.add(o);
        }
        return bills;
    }

    /** The gateway's paid notification (see Backend.paymentNotify). */
    static boolean paid(String tradeNo) {
        Pay p = Store.pays.stream().filter(x -> x.payflag == 0 && (tradeNo.equals(x.out_trade_no) || tradeNo.equals(x.trade_no)))
                .findFirst().orElse(null);
        if (p == null) return false;
        p.payflag = 1;
        User u = Store.users.get(p.client_id);
        double fee = Double.parseDouble(p.total_fee);
        if ("1".equals(p.keytype)) {
            u.feeaccount += fee;
            Store.trade(u, "1".equals(p.paytype) ? ALIPAY_RECHARGE : UNION_RECHARGE, fee);
        } else {
            for (String sn : p.keyid.split(",")) {
                Store.orders.values().stream().filter(o -> o.bill_sn.equals(sn) && o.tradetype == PRE_PAY)
                        .forEach(o -> markPaid(o, "3".equals(p.paytype) ? 4 : Integer.parseInt(p.paytype)));
            }
            Store.trade(u, BUY, fee);
        }
        return true;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
