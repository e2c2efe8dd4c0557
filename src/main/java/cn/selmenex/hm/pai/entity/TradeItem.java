/*
 * Trade record whose id, keytype, tradefee and regdate are all kept as strings.
 */
package cn.selmenex.hm.pai.entity;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class TradeItem {
    public String id;
    public String keytype;
    public String tradefee;
    public String regdate;

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
