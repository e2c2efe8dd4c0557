/*
 * Serializable order record that is passed between screens in intent bundles under "data". The
 * order list reads tradetype against the TRADE_TYPE constants, and uses returnflag to choose the
 * status label and action button.
 */
package cn.selmenex.hm.pai.entity;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Order implements Serializable {
    public long id;
    public long blog_id;
    public long client_id;
    public String name;
    public String bill_sn;
    public int statetype;
    public int tradetype;
    public int returnflag;
    public String reason;
    public String buydate;
    public String handlecontent;
    public String handledate;
    public String returndate;
    public String recvdate;
    public String phone;
    public String memo;
    public String consignee;
    public int handleret;
    public String costcode;
    public int sendflag;
    private String senddate;
    public int payflag;
    public double goodsfee;
    public String imgurl;
    public String regdate;

    /**
     * Values for tradetype, 0 to 4 in order. The order list compares tradetype with these to
     * decide which button a row shows.
     */
    public static int TRADE_TYPE_PRE_PAY = 0;
    public static int TRADE_TYPE_PRE_INSURE = 1;
    public static int TRADE_TYPE_PRE_CONSUME = 2;
    public static int TRADE_TYPE_PRE_COMMENT = 3;
    public static int TRADE_TYPE_SUCCESS = 4;

    /**
     * Builds a partial Blog with only id, name and imgurl taken from this order; every other Blog
     * field keeps its default.
     */
    public Blog getService() {
        Blog service = new Blog();
        service.id = blog_id;
        service.name = name;
        service.imgurl = imgurl;
        return service;
    }

    @Override
    public String toString() { return ToStringBuilder.reflectionToString(this); }
}
