/*
 * Cash record that extends PCItem, so it also carries regdate, and keeps bank card, alipay, bank
 * name, user, status and fee, all as strings.
 */
package cn.selmenex.hm.pai.entity;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class CashItem extends PCItem {
    public long id;
    public long client_id;
    public String keytype;
    public String bankcard;
    public String alipay;
    public String bankname;
    public String bankuser;
    public String statustype;
    public String applyfee;
    public ImgItem[] imgItems;

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * KeyType values are the string codes "1" and "2", meant to be compared as text against the
     * keytype field.
     */
    public static class KeyType {
        public static String BANKCARD = "1";
        public static String ALIPASS = "2";
    }
}
