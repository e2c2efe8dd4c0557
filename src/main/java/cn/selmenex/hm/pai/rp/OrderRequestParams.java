/*
 * Order list query. keytype filters by state through the KeyType codes: 1 all, 2 awaiting payment,
 * 3 awaiting use, 4 awaiting review, 5 refunds.
 */
package cn.selmenex.hm.pai.rp;

/**
 * 我的订单请求参数
 */
public class OrderRequestParams extends RequestParams {
    public String token;
    public String client_id;
    //"类型 1-全部  2-待付款  3-待消费  4-待评论  5-退款"
    public String keytype;
    public String page;

    public static class KeyType {
        public static String ALL = "1";
        public static String PRE_PAY = "2";
        public static String PRE_CONSUME = "3";
        public static String PRE_COMMENT = "4";
        public static String PRE_REFUND = "5";
    }
}
