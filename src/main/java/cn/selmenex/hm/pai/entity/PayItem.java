/*
 * Payment record that extends PCItem. Apart from the long id and client_id, it keeps its trade
 * numbers, key pair, fee, score and flags as strings.
 */
package cn.selmenex.hm.pai.entity;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class PayItem extends PCItem {
    public long id;
    public long client_id;
    public String out_trade_no;
    public String keytype;
    public String keyid;
    public String content;
    public String paytype;
    public String total_fee;
    public String score;
    public String payflag;
    public String trade_no;
    public ImgItem[] imgItems;

    /**
     * paytype codes as text, "1", "2" and "3", compared against the string paytype field.
     */
    public static class PayType {
        public static String APLPASS = "1";
        public static String UNIONPAY = "2";
        public static String WEIXIN = "3";
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
